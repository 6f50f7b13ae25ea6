/*
 * Stand-in for the SlidingMenu library (com.slidingmenu.lib), written from the app's calls
 * (ReaderActivity, WhiteLabelActivity). Only what those calls need: a left menu behind the
 * activity's content, opened and closed at once (no animation, no dragging).
 */
package com.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds the menu view and, above it, the content view taken from the activity window. Showing the
 * menu moves the content to the right, leaving the behind offset of it on screen.
 */
public class SlidingMenu extends ViewGroup {

    /** The menu is on the left of the content. */
    public static final int LEFT = 0;

    /** The content above the menu cannot be dragged to open the menu. */
    public static final int TOUCHMODE_NONE = 2;

    /** attachToActivity takes the whole window content, action bar included. */
    public static final int SLIDING_WINDOW = 0;

    public interface OnOpenListener {
        void onOpen();
    }

    public interface OnClosedListener {
        void onClosed();
    }

    // Holds the view inflated by setMenu.
    private final FrameLayout menuFrame;

    // The window content moved here by attachToActivity.
    private View content;

    private int mode = LEFT;
    private int touchModeAbove = TOUCHMODE_NONE;
    private int behindOffset;

    private Drawable shadowDrawable;
    private int shadowWidth;

    private boolean fadeEnabled;
    private float fadeDegree;
    private boolean contentFadeEnabled;
    private float contentFadeDegree;

    // 0 while the content covers the menu, 1 while the menu shows.
    private float percentOpen;

    private final Paint fadePaint = new Paint();

    private OnOpenListener onOpenListener;
    private OnClosedListener onClosedListener;

    public SlidingMenu(Context context) {
        super(context);
        menuFrame = new FrameLayout(context);
        addView(menuFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Moves the window's content (the decor view's child) into this view and puts this view in
     * its place. Only SLIDING_WINDOW is known.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        // slideStyle is read nowhere and a second call is not refused. The library instead throws
        // IllegalArgumentException for a style other than SLIDING_WINDOW or SLIDING_CONTENT,
        // throws IllegalStateException when already attached, and moves only the content view's
        // child for SLIDING_CONTENT.
        final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        final View decorChild = decor.getChildAt(0);
        decor.removeView(decorChild);

        // The window background stays on the decor, behind the menu; the content gets its own copy
        // so the menu does not show through it.
        final TypedArray a = activity.getTheme().obtainStyledAttributes(new int[] {
            android.R.attr.windowBackground
        });
        final int background = a.getResourceId(0, 0);
        a.recycle();
        if (decorChild.getBackground() == null && background != 0) {
            decorChild.setBackgroundResource(background);
        }

        setContent(decorChild);
        decor.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private void setContent(View view) {
        if (content != null) {
            removeView(content);
        }
        content = view;
        // Added after the menu frame, so it is drawn above it.
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Inflates the layout into the menu, in this view's tree, so the activity can find its views
     * (for example a fragment container).
     */
    public void setMenu(int layoutRes) {
        menuFrame.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutRes, menuFrame, true);
    }

    public void setMode(int mode) {
        // Stored and never read, so the menu is always on the left; the library also places it on
        // the right or on both sides, and throws IllegalStateException for other modes.
        this.mode = mode;
    }

    public void setTouchModeAbove(int touchMode) {
        // Stored and never read, so the content can never be dragged here; the library lets
        // TOUCHMODE_MARGIN and TOUCHMODE_FULLSCREEN drag it aside.
        this.touchModeAbove = touchMode;
    }

    /** The width of the content left on screen while the menu shows. */
    public void setBehindOffset(int offset) {
        this.behindOffset = offset;
        requestLayout();
    }

    public void setShadowDrawable(int drawableRes) {
        this.shadowDrawable = getContext().getResources().getDrawable(drawableRes);
        invalidate();
    }

    public void setShadowWidthRes(int dimenRes) {
        this.shadowWidth = getContext().getResources().getDimensionPixelSize(dimenRes);
        invalidate();
    }

    /** Dims the menu by fadeDegree while it is covered, and lifts it as the menu opens. */
    public void setFadeEnabled(boolean enabled) {
        this.fadeEnabled = enabled;
        invalidate();
    }

    public void setFadeDegree(float degree) {
        this.fadeDegree = degree;
        invalidate();
    }

    /** Dims the part of the content left on screen by contentFadeDegree while the menu shows. */
    public void setContentFadeEnabled(boolean enabled) {
        this.contentFadeEnabled = enabled;
        invalidate();
    }

    public void setContentFadeDegree(float degree) {
        this.contentFadeDegree = degree;
        invalidate();
    }

    public void setOnOpenListener(OnOpenListener listener) {
        this.onOpenListener = listener;
    }

    public void setOnClosedListener(OnClosedListener listener) {
        this.onClosedListener = listener;
    }

    public boolean isMenuShowing() {
        return percentOpen == 1;
    }

    /** Moves the content aside at once; animate is accepted but not used. */
    public void showMenu(boolean animate) {
        if (isMenuShowing()) {
            return;
        }
        percentOpen = 1;
        requestLayout();
        invalidate();
        if (onOpenListener != null) {
            onOpenListener.onOpen();
        }
    }

    /** Moves the content back over the menu at once; animate is accepted but not used. */
    public void showContent(boolean animate) {
        if (!isMenuShowing()) {
            return;
        }
        percentOpen = 0;
        requestLayout();
        invalidate();
        if (onClosedListener != null) {
            onClosedListener.onClosed();
        }
    }

    private int getMenuWidth() {
        return Math.max(0, getWidth() - behindOffset);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = getDefaultSize(0, widthMeasureSpec);
        final int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        final int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        menuFrame.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - behindOffset), MeasureSpec.EXACTLY), heightSpec);
        if (content != null) {
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int width = r - l;
        final int height = b - t;
        menuFrame.layout(0, 0, menuFrame.getMeasuredWidth(), height);
        if (content != null) {
            final int left = Math.round(percentOpen * getMenuWidth());
            content.layout(left, 0, left + width, height);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        final int contentLeft = content != null ? content.getLeft() : 0;
        if (fadeEnabled && contentLeft > 0) {
            drawFade(canvas, fadeDegree * (1 - percentOpen), 0, contentLeft);
        }
        if (content == null) {
            return;
        }
        if (contentFadeEnabled) {
            drawFade(canvas, contentFadeDegree * percentOpen, contentLeft, content.getRight());
        }
        if (shadowDrawable != null && shadowWidth > 0 && contentLeft > 0) {
            shadowDrawable.setBounds(contentLeft - shadowWidth, 0, contentLeft, getHeight());
            shadowDrawable.draw(canvas);
        }
    }

    private void drawFade(Canvas canvas, float degree, int left, int right) {
        final int alpha = (int) (255 * Math.max(0, Math.min(1, degree)));
        if (alpha == 0 || right <= left) {
            return;
        }
        fadePaint.setColor(Color.argb(alpha, 0, 0, 0));
        canvas.drawRect(left, 0, right, getHeight(), fadePaint);
    }

    /**
     * While the menu shows, a touch on the part of the content left on screen goes to no content
     * view; lifting it shows the content again. With TOUCHMODE_NONE nothing else is taken.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return isMenuShowing() && content != null && ev.getX() >= content.getLeft();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isMenuShowing() || content == null) {
            return false;
        }
        if (ev.getAction() == MotionEvent.ACTION_UP && ev.getX() >= content.getLeft()) {
            showContent(true);
        }
        return true;
    }
}
