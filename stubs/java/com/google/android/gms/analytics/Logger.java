/*
 * Stand-in for com.google.android.gms.analytics.Logger of Google Play services (Analytics v4),
 * written from the app's call (AnalyticsTracker).
 */
package com.google.android.gms.analytics;

public interface Logger {

    void setLogLevel(int level);
}
