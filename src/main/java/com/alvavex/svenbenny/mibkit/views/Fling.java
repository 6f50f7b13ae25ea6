/*
 * Runs as a frame callback that turns an OverScroller fling from the origin into per-frame
 * translateBy steps on a ZoomImageView. The view is marked FLING until the scroller ends or
 * cancelFling stops it.
 */
package com.alvavex.svenbenny.mibkit.views;

import android.widget.OverScroller;

/**
 * Keeps a zoomed image moving after a fling, slowing down, until it stops or is cancelled. Each
 * frame moves the image by what the scroller moved since the last one.
 */
final class Fling implements Runnable {
    private final ZoomImageView view;
    private final OverScroller scroller;
    private int currX;
    private int currY;

    Fling(ZoomImageView view, int velocityX, int velocityY) {
        this.view = view;
        this.view.state = ZoomState.FLING;
        this.scroller = new OverScroller(view.getContext());
        // The image may travel as far as it is larger than the view, in both directions.
        int range = Math.max(view.getWidth(), view.getHeight()) * Math.max(1, (int) Math.ceil(view.currentZoom));
        this.scroller.fling(0, 0, velocityX, velocityY, -range, range, -range, range);
    }

    public void cancelFling() {
        scroller.forceFinished(true);
        view.state = ZoomState.NONE;
    }

    @Override
    public void run() {
        if (scroller.isFinished()) {
            return;
        }
        if (scroller.computeScrollOffset()) {
            int newX = scroller.getCurrX();
            int newY = scroller.getCurrY();
            // The fling starts at 0,0, so the scroller's position is the total travel; the
            // difference from the last frame is this frame's move.
            view.translateBy(newX - currX, newY - currY);
            currX = newX;
            currY = newY;
            view.postOnAnimation(this);
        } else {
            view.state = ZoomState.NONE;
        }
    }
}
