/*
 * Stand-in for com.crashlytics.android.Crashlytics of the Crashlytics 1.x SDK, written from the
 * app's call (WhiteLabelActivity). There is no crash reporting here: start does nothing.
 */
package com.crashlytics.android;

import android.content.Context;

public final class Crashlytics {

    private Crashlytics() {
    }

    public static void start(Context context) {
    }
}
