/*
 * Pages through a vertical's slides and shares touch with the views on them. The VerticalView
 * calls wantsTouch on a down and then keepsTouch for each event. On the down the deck picks a
 * touch target; later events then go to that target in its own coordinates, feed the pager's own
 * swipe, or are handed back when the gesture is vertical. onSingleTap handles taps, and
 * transitionTo moves between slides either by a fade or by a scroll with swapped-in easing.
 */
package com.alvavex.svenbenny.mibkit.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Scroller;

import de.greenrobot.event.EventBus;

import com.alvavex.svenbenny.mibkit.adapters.SlideAdapter;
import com.alvavex.svenbenny.mibkit.events.HotZoneEvent;
import com.alvavex.svenbenny.mibkit.model.DeckTransition;
import com.alvavex.svenbenny.mibkit.model.ClickableView;
import com.alvavex.svenbenny.mibkit.model.Slide;
import com.alvavex.svenbenny.mibkit.utils.Utils;
import com.alvavex.svenbenny.mibkit.utils.IssueBorder;
import com.alvavex.svenbenny.mibkit.utils.Logger;

import java.lang.reflect.Field;

/**
 * The deck of a vertical: one page per slide, under the tower. The VerticalView hands it the
 * gestures that start on the tower's empty space; it keeps those that go sideways, passes a zoom
 * image, a slide show or a web view under the finger the whole gesture, and moves to the slide a
 * tower transition names.
 */
public class DeckViewPager extends BaseViewPager {
    public static final String TAG = DeckViewPager.class.getSimpleName();

    /**
     * Duration of a fade transition, in milliseconds.
     */
    private static final long FADE_TIME = 500;

    /**
     * ViewPager's own scroller, replaced by transitionTo with one that eases as the transition
     * asks.
     */
    private static final Field scrollerField;
    static {
        // Looked up once, when the class loads; setAccessible opens the private field. If the
        // lookup fails, the error is logged and scrollerField stays null.
        Field f = null;
        try {
            f = ViewPager.class.getDeclaredField("mScroller");
            f.setAccessible(true);
        } catch (NoSuchFieldException e) {
            Logger.error(TAG, "Error getting mScroller field", e);
        }
        scrollerField = f;
    }

    /**
     * The scroller of the last transition; null until one has run.
     */
    public Scroller scroller;
    /**
     * True from the start of an eased scroll until computeScroll sees its scroller finished.
     */
    public boolean transitioning;
    public boolean gesturesLocked;
    /**
     * The view under the finger that gets the current gesture, or null while the pager keeps it.
     */
    public View touchTarget;
    /**
     * Position of the vertical this deck belongs to.
     */
    public int position;

    /**
     * Set on each down to whether a touch target was found; it then decides where every event of
     * that gesture goes.
     */
    boolean targetTouch;
    /**
     * True while the pager sits between two pages, as onPageScrolled reports it.
     */
    private boolean swiping;
    private boolean compact;
    private float hotZoneMargin;
    private IssueBorder issueBorder;
    private GestureDetector gestureDetector;

    public DeckViewPager(Context context) {
        this(context, null);
    }

    public DeckViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.gestureDetector = new GestureDetector(context, new DeckGestureListener(this));
        this.position = -1;
    }

    /**
     * In the table of contents the deck takes no gestures of its own; taps still reach its
     * clickable areas.
     */
    public void setTOC(boolean newTocMode) {
        this.gesturesLocked = newTocMode;
    }

    public void setAdapter(SlideAdapter adapter) {
        super.setAdapter(adapter);
    }

    public void setVerticalPosition(int newPosition) {
        this.position = newPosition;
    }

    public void setHotZoneMargin(float margin) {
        this.hotZoneMargin = margin;
    }

    public void setIssueBorder(IssueBorder border) {
        this.issueBorder = border;
    }

    public void setCompact(boolean newCompact) {
        this.compact = newCompact;
    }

    public int getCount() {
        return getAdapter() == null ? 0 : getAdapter().getCount();
    }

    public Slide getCurrentSlide() {
        // With no adapter or no slides there is no current slide; otherwise the adapter's slides
        // list is indexed by the current item.
        if (getCount() == 0) {
            return null;
        }
        return ((SlideAdapter) getAdapter()).slides.get(getCurrentItem());
    }

    /**
     * Moves to the slide at item: a fade shows it at once and fades it in, any other effect
     * scrolls to it with the transition's easing.
     */
    public void transitionTo(int item, DeckTransition transition) {
        // The deck is already on that slide, so there is no fade and no scroll.
        if (item == getCurrentItem()) {
            return;
        }
        // Effect 1 is the fade: the slide is set without scrolling, and then the whole deck fades
        // in over FADE_TIME.
        if (transition.effect == 1) {
            setCurrentItem(item, false);
            Animation fade = new AlphaAnimation(0.f, 1.f);
            fade.setDuration(FADE_TIME);
            startAnimation(fade);
            return;
        }
        // The new scroller must be in ViewPager before setCurrentItem starts the smooth scroll,
        // because that scroll runs on whatever mScroller holds. A null interpolator leaves
        // Scroller's default easing.
        scroller = new Scroller(getContext(), getInterpolator(transition.easing));
        try {
            scrollerField.set(this, scroller);
        } catch (IllegalAccessException e) {
            Logger.error(TAG, "Error setting mScroller field", e);
        }
        transitioning = true;
        setCurrentItem(item, true);
    }

    /**
     * null leaves the Scroller's own easing.
     */
    private static Interpolator getInterpolator(int easing) {
        switch (easing) {
            case 0:
                return new LinearInterpolator();
            case 1:
                return new AccelerateInterpolator();
            case 2:
                return new DecelerateInterpolator();
            case 3:
                return new AccelerateDecelerateInterpolator();
            default:
                return null;
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // computeScroll runs on each frame of the scroll. transitioning only becomes true after
        // transitionTo has assigned scroller, so scroller is set whenever it is read here.
        if (transitioning && scroller.isFinished()) {
            transitioning = false;
        }
    }

    @Override
    protected void onPageScrolled(int position, float offset, int offsetPixels) {
        super.onPageScrolled(position, offset, offsetPixels);
        // Any nonzero pixel offset means a page is partly off screen; keepsTouch uses this to keep
        // a gesture that has already started moving the pages.
        this.swiping = offsetPixels != 0;
    }

    /**
     * Asked on the down of a gesture over the tower's empty space: the deck takes it when it has
     * slides to show and its gestures are not locked.
     */
    public boolean wantsTouch(MotionEvent event) {
        return getVisibility() == VISIBLE && getCount() > 0 && !gesturesLocked;
    }

    /**
     * Gets each event of a gesture the deck took and says whether it keeps the gesture. A zoom
     * image, slide show or web view under the down gets the whole gesture; otherwise the deck
     * swipes, and gives the gesture up while it goes more up or down than sideways.
     */
    public boolean keepsTouch(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The types are tried in this order, so a zoom image anywhere under the finger wins
            // over a slide show or web view drawn above it.
            View target = Utils.findViewUnderTouch(this, event, ZoomImageView.class);
            if (target == null) {
                target = Utils.findViewUnderTouch(this, event, SlideShowViewPager.class);
            }
            if (target == null) {
                target = Utils.findViewUnderTouch(this, event, WebView.class);
            }
            touchTarget = target;
            targetTouch = target != null;
        }
        // The detector sees every event, even those passed on to a target, so its gesture state
        // stays whole. Its result is read as a sign that the move is vertical.
        boolean vertical = gestureDetector.onTouchEvent(event);
        if (targetTouch) {
            dispatchToTarget(event);
            return true;
        }
        // A vertical move goes back to the caller unless the deck is already between pages, so a
        // swipe that has started is not dropped halfway.
        if (vertical && !swiping) {
            return false;
        }
        // Feeds ViewPager's own touch handling so it drags and settles the pages.
        onTouchEvent(event);
        return true;
    }

    /**
     * Passes the event to the touch target, in the target's own coordinates.
     */
    private void dispatchToTarget(MotionEvent event) {
        int[] location = new int[2];
        touchTarget.getLocationOnScreen(location);
        // A copy is shifted and then recycled, so the caller's event keeps its own coordinates.
        MotionEvent targetEvent = MotionEvent.obtain(event);
        // The event is in deck coordinates, so rawX - x is the deck's screen left. Example: deck
        // at screen x 0, target at 200, touch at raw 350 gives an offset of 350 - 350 - 200 =
        // -200, and the target sees x 150.
        targetEvent.offsetLocation(event.getRawX() - event.getX() - location[0], event.getRawY() - event.getY() - location[1]);
        touchTarget.dispatchTouchEvent(targetEvent);
        targetEvent.recycle();
    }

    /**
     * A tap on the deck: a clickable area under it is clicked. Otherwise a tap on an image posts
     * the hot zone it fell in, as on the tower.
     */
    public boolean onSingleTap(MotionEvent event) {
        // The topmost ClickableView under the tap gets performClick, and its result becomes the
        // tap's result.
        View clickable = Utils.findViewUnderTouch(this, event, ClickableView.class);
        if (clickable != null) {
            return clickable.performClick();
        }
        ImageView imageView = Utils.findViewUnderTouch(this, event, ImageView.class);
        // A tap on an image view's empty margin, outside its picture, does not count as a hot-zone
        // tap.
        if (gesturesLocked || imageView == null || !Utils.isTouchWithin(imageView, event)) {
            return false;
        }
        HotZoneEvent hotZoneEvent = new HotZoneEvent();
        hotZoneEvent.mZone = Utils.computeHotZone(event, getResources().getDisplayMetrics(), hotZoneMargin, issueBorder, compact);
        EventBus.getDefault().post(hotZoneEvent);
        return true;
    }
}
