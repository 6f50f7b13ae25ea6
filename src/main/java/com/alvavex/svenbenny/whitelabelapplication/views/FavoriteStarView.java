/*
 * Checkbox drawn as a five-pointed star: the outline is always stroked and the fill is added only
 * while checked. Ten corner points, stored as fractions of the area inside the padding, are scaled
 * to pixel positions whenever the size changes and joined into one closed path that onDraw reuses.
 * Colours come from FavoriteStarColor attributes with resource defaults, or fixed grey and blue in
 * the layout editor.
 */
package com.alvavex.svenbenny.whitelabelapplication.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.alvavex.svenbenny.whitelabelapplication.Styleable;

import woodland.exploremore.R;

public class FavoriteStarView extends CheckBox {
    private static final String TAG = FavoriteStarView.class.getSimpleName();

    /**
     * Star points relative to view bounds
     */
    private final PointF[] starPoints = {
            new PointF(0.5f, 0),
            new PointF(0.63f, 0.36f),
            new PointF(1, 0.4f),
            new PointF(0.71f, 0.65f),
            new PointF(0.79f, 1),
            new PointF(0.5f, 0.76f),
            new PointF(0.22f, 1),
            new PointF(0.32f, 0.65f),
            new PointF(0, 0.4f),
            new PointF(0.36f, 0.36f)
    };

    /**
     * Star points scaled to view size
     */
    private final PointF[] scaledPoints = new PointF[starPoints.length];

    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Rebuilt in onSizeChanged; before the first size change it is empty, so nothing is drawn.
     */
    private final Path starPath = new Path();

    public FavoriteStarView(Context context) {
        this(context, null, 0);
    }

    public FavoriteStarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FavoriteStarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (isInEditMode()) {
            outlinePaint.setColor(Color.LTGRAY);
            fillPaint.setColor(Color.BLUE);
        } else {
            int defaultFillColor = getResources().getColor(R.color.default_favoritestarcolor_fillColor);
            int defaultOutlineColor = getResources().getColor(R.color.default_favoritestarcolor_outlineColor);
            TypedArray styledAttrs = context.obtainStyledAttributes(attrs, Styleable.FavoriteStarColor, defStyle, 0);
            // Index 0 of the FavoriteStarColor array is the fill colour and index 1 the outline;
            // an unset attribute falls back to the resource default.
            fillPaint.setColor(styledAttrs.getColor(0, defaultFillColor));
            outlinePaint.setColor(styledAttrs.getColor(1, defaultOutlineColor));
            // Recycling releases the TypedArray, so it must follow both colour reads.
            styledAttrs.recycle();
        }
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(1);
        fillPaint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < starPoints.length; i++) {
            // The PointF objects are created once here and only updated in onSizeChanged, so
            // resizing allocates no new points.
            scaledPoints[i] = new PointF();
        }

        // Required to get onDraw called
        setWillNotDraw(false);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        for (int i = 0; i < starPoints.length; i++) {
            // Each fraction maps into the area inside the padding; e.g. width 100 with 10 padding
            // per side gives 80 * 0.63 + 10 = 60.4 for point 1's x.
            scaledPoints[i].set((w - getPaddingLeft() - getPaddingRight()) * starPoints[i].x + getPaddingLeft(), (h - getPaddingTop() - getPaddingBottom()) * starPoints[i].y + getPaddingTop());
        }
        starPath.reset();
        starPath.moveTo(scaledPoints[0].x, scaledPoints[0].y);
        // The points are listed in drawing order, alternating outer tips and inner corners, so
        // joining them in sequence traces the star outline.
        for (int i = 1; i < scaledPoints.length; i++) {
            starPath.lineTo(scaledPoints[i].x, scaledPoints[i].y);
        }
        starPath.close();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(starPath, outlinePaint);
        if (isChecked()) {
            canvas.drawPath(starPath, fillPaint);
        }
    }

    @Override
    public void toggle() {
        super.toggle();
        // onDraw reads isChecked, so each state change asks for a redraw; postInvalidate also
        // works off the UI thread.
        postInvalidate();
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        postInvalidate();
    }
}
