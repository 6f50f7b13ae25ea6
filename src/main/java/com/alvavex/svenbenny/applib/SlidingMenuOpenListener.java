/*
 * Implements the sliding menu's open callback for one ReaderActivity with an empty body, so
 * registering it changes no state in the menu or in the activity.
 */
package com.alvavex.svenbenny.applib;

import com.slidingmenu.lib.SlidingMenu;

/**
 * Told when the sliding menu has opened. The reader asks slidingMenu.isMenuShowing() where the
 * open menu matters (the chrome toggles and Back), so nothing more is done here.
 */
final class SlidingMenuOpenListener implements SlidingMenu.OnOpenListener {
    final ReaderActivity activity;

    SlidingMenuOpenListener(ReaderActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onOpen() {
    }
}
