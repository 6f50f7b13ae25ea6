/*
 * Gesture callbacks for a ZoomImageView. Single taps and double-tap events go to the view's
 * doubleTapListener when one is set, a fling restarts the view's Fling animation, and a double tap
 * while the zoom state is NONE animates to the other zoom extreme.
 */
package com.alvavex.svenbenny.mibkit.views;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class ZoomGestureListener extends GestureDetector.SimpleOnGestureListener {
    final ZoomImageView view;

    ZoomGestureListener(final ZoomImageView view) {
        this.view = view;
    }

    @Override
    public final boolean onSingleTapConfirmed(final MotionEvent event) {
        return view.doubleTapListener != null ? view.doubleTapListener.onSingleTapConfirmed(event) : view.performClick();
    }

    @Override
    public final void onLongPress(final MotionEvent event) {
        view.performLongClick();
    }

    @Override
    public final boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
        if (view.fling != null)
            view.fling.cancelFling();
        // A running fling is cancelled and replaced; velocities are truncated to whole pixels per
        // second.
        view.fling = new Fling(view, (int) velocityX, (int) velocityY);
        view.postOnAnimation(view.fling);
        return super.onFling(e1, e2, velocityX, velocityY);
    }

    @Override
    public final boolean onDoubleTap(final MotionEvent event) {
        boolean handled = false;
        // The external listener's answer is kept unless a zoom animation starts, which forces
        // true.
        if (view.doubleTapListener != null)
            handled = view.doubleTapListener.onDoubleTap(event);
        if (view.state == ZoomState.NONE) {
            // toggle between the minimum and the maximum zoom
            float targetZoom;
            // Exact float comparison: only a zoom exactly at minZoom goes to maxZoom, so with min
            // 1 and max 3 a zoom of 1.5 returns to 1.
            if (view.currentZoom == view.minZoom)
                targetZoom = view.maxZoom;
            else
                targetZoom = view.minZoom;
            DoubleTapZoom zoom = new DoubleTapZoom(view, targetZoom, event.getX(), event.getY(), false);
            view.postOnAnimation(zoom);
            handled = true;
        }
        return handled;
    }

    @Override
    public final boolean onDoubleTapEvent(final MotionEvent event) {
        return view.doubleTapListener != null ? view.doubleTapListener.onDoubleTapEvent(event) : false;
    }
}
