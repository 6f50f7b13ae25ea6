/*
 * Passes a confirmed single tap on a VerticalView to its DeckViewPager, only when the pager is
 * found and visible and the vertical view's tapPending flag is set.
 */
package com.alvavex.svenbenny.mibkit.views;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.alvavex.svenbenny.mibkit.ViewIds;
import com.alvavex.svenbenny.mibkit.utils.Logger;

final class VerticalTapListener extends GestureDetector.SimpleOnGestureListener {
    final VerticalView verticalView;

    VerticalTapListener(final VerticalView view) {
        verticalView = view;
    }

    @Override
    public final boolean onSingleTapConfirmed(final MotionEvent event) {
        Logger.debug("VerticalView", "SingleTap detected!");
        final DeckViewPager deckViewPager = (DeckViewPager) verticalView.findViewById(ViewIds.deckViewPager);
        if (deckViewPager != null && deckViewPager.getVisibility() == View.VISIBLE && verticalView.tapPending)
            deckViewPager.onSingleTap(event);
        // The tap is reported handled even when it was not forwarded.
        return true;
    }
}
