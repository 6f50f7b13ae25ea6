/*
 * Runs as a frame callback on a ZoomImageView. Each frame recomputes the eased zoom and focus
 * position from the elapsed time, applies the change since the last frame to the view's matrix,
 * and posts itself again until the time is up. The view's state is ANIMATE_ZOOM from construction
 * until the last frame.
 */
package com.alvavex.svenbenny.mibkit.views;

import android.os.SystemClock;
import android.view.animation.AccelerateDecelerateInterpolator;

/**
 * Animates a ZoomImageView from its zoom to targetZoom around the tapped point, which moves
 * towards the middle of the view as the zoom grows.
 */
final class DoubleTapZoom implements Runnable {
    /**
     * Duration of the zoom, in milliseconds.
     */
    private static final float ZOOM_TIME = 300.f;

    private final ZoomImageView view;
    private final long startTime;
    private final float startZoom;
    private final float targetZoom;
    private final float focusX;
    private final float focusY;
    private final boolean stretchToView;
    private final AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
    private float lastX;
    private float lastY;

    /**
     * stretchToView lets the image leave the view's edges during the animation; false keeps it
     * fixed to them every frame.
     */
    DoubleTapZoom(ZoomImageView view, float targetZoom, float focusX, float focusY, boolean stretchToView) {
        this.view = view;
        this.view.state = ZoomState.ANIMATE_ZOOM;
        this.startTime = SystemClock.uptimeMillis();
        this.startZoom = view.currentZoom;
        this.targetZoom = targetZoom;
        this.focusX = focusX;
        this.focusY = focusY;
        this.stretchToView = stretchToView;
        this.lastX = focusX;
        this.lastY = focusY;
    }

    @Override
    public void run() {
        // Time is clamped at 1, so the last frame lands exactly on targetZoom. Example: start 1,
        // target 3 and an eased t of 0.5 give a zoom of 2.
        float t = interpolator.getInterpolation(Math.min(1.f, (SystemClock.uptimeMillis() - startTime) / ZOOM_TIME));
        float zoom = startZoom + t * (targetZoom - startZoom);
        // zoomBy takes a factor, so this frame's zoom is divided by the present one; the pivot is
        // where the tapped point sits now.
        view.zoomBy(zoom / view.currentZoom, lastX, lastY);
        // The tapped point goes from under the finger to the middle of the view.
        float x = focusX + t * (view.getWidth() / 2.f - focusX);
        float y = focusY + t * (view.getHeight() / 2.f - focusY);
        // Only the step since the last frame is added, because the matrix already holds the
        // earlier steps.
        view.matrix.postTranslate(x - lastX, y - lastY);
        lastX = x;
        lastY = y;
        if (!stretchToView) {
            view.fixTranslation();
        }
        view.setImageMatrix(view.matrix);
        if (t < 1.f) {
            view.postOnAnimation(this);
        } else {
            view.state = ZoomState.NONE;
        }
    }
}
