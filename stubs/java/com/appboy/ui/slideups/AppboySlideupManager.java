/*
 * Stand-in for com.appboy.ui.slideups.AppboySlideupManager of the Appboy 1.x SDK, written from the
 * app's calls (ReaderActivity). No slideups come from anywhere here, so none is ever shown.
 */
package com.appboy.ui.slideups;

import android.app.Activity;

public class AppboySlideupManager {

    private static final AppboySlideupManager instance = new AppboySlideupManager();

    private AppboySlideupManager() {
    }

    public static AppboySlideupManager getInstance() {
        return instance;
    }

    public void registerSlideupManager(Activity activity) {
    }
}
