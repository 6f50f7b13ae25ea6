/*
 * Stand-in for the Appboy 1.x SDK's check "is this intent one of Appboy's", written from the app's
 * call (WhiteLabelBroadcastReceiver), which then tests the actions
 * <package>.intent.APPBOY_NOTIFICATION_OPENED and <package>.intent.APPBOY_SLIDEUP_CLICKED.
 */
package com.appboy;

import android.content.Intent;

public final class AppboyIntentUtils {

    private AppboyIntentUtils() {
    }

    /** True for the <package>.intent.APPBOY_... actions. */
    public static boolean isAppboyIntent(Intent intent) {
        final String action = intent.getAction();
        return action != null && action.contains(".intent.APPBOY_");
    }
}
