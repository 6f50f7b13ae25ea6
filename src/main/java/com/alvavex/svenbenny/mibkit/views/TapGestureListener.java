/*
 * A gesture listener that claims double taps, so a GestureDetector reports them as consumed. Every
 * other callback keeps SimpleOnGestureListener's default of false.
 */
package com.alvavex.svenbenny.mibkit.views;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Recognises double taps on the tower, so a double tap is not passed on to a slide show under it.
 * Only the double tap counts as handled.
 */
final class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
    final TowerScrollView scrollView;

    TapGestureListener(final TowerScrollView scrollView) {
        super();
        this.scrollView = scrollView;
    }

    @Override
    public final boolean onDoubleTap(final MotionEvent event) {
        // Returning true marks the event as consumed; the event itself is not inspected.
        return true;
    }
}
