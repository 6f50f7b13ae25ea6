/*
 * An ImageView that always draws through its own Matrix, so that it can zoom and pan. fitImage
 * rebuilds the matrix at zoom 1 whenever the drawable, size or fit type changes, and then applies
 * any pending setFocus. zoomBy scales the matrix and tracks currentZoom, clamped to the zoom
 * limits. translateBy and fixTranslation move the image and pull it back so it never leaves a gap
 * inside the view. onTouchEvent feeds a scale detector and a gesture detector, and uses the state
 * field to decide whether a move pans the image.
 */
package com.alvavex.svenbenny.mibkit.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image that zooms between minZoom and maxZoom by pinch or double tap and pans by drag or
 * fling. Zoom 1 shows the image as its scale type fits it (CENTER_CROP fills the view, the others
 * fit it inside); the view draws through its own matrix.
 */
public class ZoomImageView extends ImageView implements ScaleGestureDetector.OnScaleGestureListener {

    /**
     * Public and not read by the code here; it is left for a caller to set.
     */
    public GestureDetector.OnDoubleTapListener doubleTapListener;
    /**
     * Cancelled on every ACTION_DOWN when non-null, so a new touch stops a fling in progress.
     */
    Fling fling;
    /**
     * onScaleBegin and onScaleEnd move it between ZOOM and NONE; onTouchEvent moves it between
     * DRAG and NONE.
     */
    ZoomState state = ZoomState.NONE;
    /**
     * Relative to the fitted image: 1 means the fit from fitImage, and 2 means twice that size.
     */
    float currentZoom = 1.f;
    float minZoom = 1.f;
    float maxZoom = 3.f;

    Matrix matrix;
    /**
     * A scratch buffer reused by fixTranslation and getImageOffset so that no array is allocated
     * on each touch.
     */
    private final float[] values = new float[9];
    private ScaleType fitType = ScaleType.FIT_CENTER;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;
    /**
     * The last pointer position seen during a drag; each move pans by the difference from it.
     */
    private PointF last = new PointF();
    /**
     * Zoom and focus given by setFocus, applied once the view and its image have a size.
     */
    private float focusZoom = -1.f;
    private float focusX;
    private float focusY;

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.matrix = new Matrix();
        this.gestureDetector = new GestureDetector(context, new ZoomGestureListener(this));
        this.scaleDetector = new ScaleGestureDetector(context, this);
        // Calls super directly so that the override below does not store MATRIX as the fit type.
        super.setScaleType(ScaleType.MATRIX);
    }

    public void setMaxZoom(float max) {
        // The current zoom is not re-clamped here; the new limit applies from the next zoomBy.
        this.maxZoom = max;
    }

    public void setMinZoom(float min) {
        this.minZoom = min;
    }

    /**
     * Shows the image at the given zoom with the point (x, y) of the unzoomed view in the middle.
     */
    public void setFocus(float scale, float x, float y) {
        this.focusZoom = scale;
        this.focusX = x;
        this.focusY = y;
        // If the view or drawable has no size yet, fitImage returns early and the focus stays
        // pending until onSizeChanged or setImageDrawable.
        fitImage();
    }

    public float getCurrentZoom() {
        return currentZoom;
    }

    /**
     * The scale type chooses the fit at zoom 1; the view itself always draws through its matrix.
     */
    @Override
    public void setScaleType(ScaleType type) {
        if (type == ScaleType.MATRIX) {
            super.setScaleType(type);
        } else {
            // The view stays in MATRIX mode; the requested type only changes how fitImage scales
            // at zoom 1.
            this.fitType = type;
            fitImage();
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new drawable throws away the current zoom and pan.
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A resize also resets the zoom to 1.
        fitImage();
    }

    /**
     * Puts the image back to zoom 1 for the current size, then applies a pending setFocus.
     */
    private void fitImage() {
        Drawable drawable = getDrawable();
        // Runs from the ImageView constructor too, before this class has set its fields.
        if (this.matrix == null || drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        float scaleX = (float) getWidth() / drawable.getIntrinsicWidth();
        float scaleY = (float) getHeight() / drawable.getIntrinsicHeight();
        // For a 1000x500 view and a 2000x2000 image, scaleX is 0.5 and scaleY is 0.25. CENTER_CROP
        // uses 0.5, giving a 1000x1000 image that overflows vertically; other types use 0.25,
        // giving a 500x500 image inside the view.
        float scale = fitType == ScaleType.CENTER_CROP ? Math.max(scaleX, scaleY) : Math.min(scaleX, scaleY);
        matrix.reset();
        matrix.setScale(scale, scale);
        // Centres the scaled image: for the 500x500 case this shifts it by (250, 0), and for the
        // 1000x1000 case by (0, -250).
        matrix.postTranslate((getWidth() - scale * drawable.getIntrinsicWidth()) / 2,
                (getHeight() - scale * drawable.getIntrinsicHeight()) / 2);
        currentZoom = 1.f;
        if (focusZoom > 0) {
            // zoomBy clamps the zoom, so a focus of 5 with maxZoom 3 ends at 3. Scaling about
            // (focusX, focusY) leaves that point where it was.
            zoomBy(focusZoom, focusX, focusY);
            // Moves the focus point to the centre: in a 1000x500 view, focus (100, 100) is shifted
            // by (400, 150).
            matrix.postTranslate(getWidth() / 2.f - focusX, getHeight() / 2.f - focusY);
            // Cleared so that later refits, such as a resize, do not apply the focus again.
            focusZoom = -1.f;
        }
        // Runs after the focus shift, so a focus near an edge is pulled back until the image
        // covers that edge.
        fixTranslation();
        setImageMatrix(matrix);
    }

    /**
     * Multiplies the zoom by factor around (x, y), kept between minZoom and maxZoom.
     */
    void zoomBy(float factor, float x, float y) {
        // If currentZoom is 2.5, factor is 1.5 and maxZoom is 3, the target is 3.75, so factor
        // becomes 1.2 and the zoom ends at exactly 3.
        float target = currentZoom * factor;
        if (target > maxZoom) {
            factor = maxZoom / currentZoom;
        } else if (target < minZoom) {
            factor = minZoom / currentZoom;
        }
        currentZoom *= factor;
        // Changes the matrix only; callers must call fixTranslation and setImageMatrix for the
        // result to show.
        matrix.postScale(factor, factor, x, y);
    }

    /**
     * Moves the image by (dx, dy) and keeps it over the view: no gap at an edge while it is larger
     * than the view, centred while it is smaller.
     */
    void translateBy(float dx, float dy) {
        matrix.postTranslate(dx, dy);
        // Fixing before setImageMatrix means a drag past an edge is never drawn, not even for one
        // frame.
        fixTranslation();
        setImageMatrix(matrix);
    }

    void fixTranslation() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        matrix.getValues(values);
        // Reads only the scale and translate entries, which is enough because the matrix gets
        // nothing else here.
        float imageWidth = drawable.getIntrinsicWidth() * values[Matrix.MSCALE_X];
        float imageHeight = drawable.getIntrinsicHeight() * values[Matrix.MSCALE_Y];
        float dx = fixDelta(values[Matrix.MTRANS_X], getWidth(), imageWidth);
        float dy = fixDelta(values[Matrix.MTRANS_Y], getHeight(), imageHeight);
        matrix.postTranslate(dx, dy);
    }

    /**
     * Returns how far to move along one axis, not the new position.
     */
    private static float fixDelta(float trans, float viewSize, float imageSize) {
        if (imageSize <= viewSize) {
            // If the image is 400 wide in a 1000-wide view at trans 100, the result is 200, so it
            // ends at 300 and is centred.
            return (viewSize - imageSize) / 2 - trans;
        }
        if (trans > 0) {
            // A 2000-wide image at trans 50 would show a 50 px gap on the left, so it moves by
            // -50.
            return -trans;
        }
        if (trans + imageSize < viewSize) {
            // At trans -1200 the right edge sits at 800, inside a 1000-wide view, so it moves by
            // 200 to -1000 and the right edge lines up.
            return viewSize - imageSize - trans;
        }
        return 0;
    }

    /**
     * The image's left and top edges in view coordinates, as the matrix places them.
     */
    public PointF getImageOffset() {
        // Returns a new PointF, so callers may keep it; the buffer itself is overwritten on each
        // call.
        matrix.getValues(values);
        return new PointF(values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event before the switch, so any state set by onScaleBegin for
        // this event is already visible below.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // While zoomed in the drag pans the image, so the parents must not take it for a scroll.
        if (currentZoom > minZoom && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Reset on each down so the first move pans by its distance from the touch point,
                // not from an old gesture.
                last.set(event.getX(), event.getY());
                if (fling != null) {
                    fling.cancelFling();
                }
                // A down while in another state, such as ZOOM, leaves that state unchanged.
                if (state == ZoomState.NONE) {
                    state = ZoomState.DRAG;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // During a pinch the state is ZOOM, so finger movement does not also pan the
                // image.
                if (state == ZoomState.DRAG) {
                    translateBy(event.getX() - last.x, event.getY() - last.y);
                    last.set(event.getX(), event.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
            // Lifting one finger also ends a drag. After a pinch, onScaleEnd leaves NONE, so the
            // remaining finger does not pan until a new down.
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
                if (state == ZoomState.DRAG) {
                    state = ZoomState.NONE;
                }
                break;
            default:
                break;
        }
        // Always consuming the event keeps the rest of the gesture coming to this view.
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Switching to ZOOM stops ACTION_MOVE from panning while two fingers are down.
        state = ZoomState.ZOOM;
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // The scale factor is taken from the previous scale event, so the zoom builds up step by
        // step around the fingers' midpoint.
        zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
        fixTranslation();
        setImageMatrix(matrix);
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        state = ZoomState.NONE;
    }
}
