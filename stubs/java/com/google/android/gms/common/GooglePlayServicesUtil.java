/*
 * Stand-in for com.google.android.gms.common.GooglePlayServicesUtil of Google Play services,
 * written from the app's call (PushNotificationManager). Play services count as available here
 * (ConnectionResult.SUCCESS, 0), so the app goes on to the GCM stand-in, whose registration fails.
 */
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    /** Always 0, ConnectionResult.SUCCESS. */
    public static int isGooglePlayServicesAvailable(Context context) {
        return 0;
    }
}
