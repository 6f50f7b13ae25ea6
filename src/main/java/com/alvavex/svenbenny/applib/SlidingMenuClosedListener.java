/*
 * Implements the sliding menu's closed callback for one ReaderActivity with an empty body, so
 * registering it changes no state in the menu or in the activity.
 */
package com.alvavex.svenbenny.applib;

import com.slidingmenu.lib.SlidingMenu;

/**
 * Told when the sliding menu has closed. As with SlidingMenuOpenListener, the reader reads the
 * menu's state when it needs it, so nothing more is done here.
 */
final class SlidingMenuClosedListener implements SlidingMenu.OnClosedListener {
    final ReaderActivity activity;

    SlidingMenuClosedListener(ReaderActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onClosed() {
    }
}
