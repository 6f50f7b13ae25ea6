/*
 * Stand-in for com.google.android.gms.analytics.Tracker of Google Play services (Analytics v4),
 * written from the app's calls (AnalyticsTracker). There is no analytics service here: nothing is
 * recorded or sent.
 */
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    Tracker() {
    }

    public void set(String key, String value) {
    }

    public void send(Map<String, String> params) {
    }
}
