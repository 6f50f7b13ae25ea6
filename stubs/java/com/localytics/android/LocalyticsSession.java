/*
 * Stand-in for com.localytics.android.LocalyticsSession of the Localytics 2.x SDK, written from the
 * app's calls (AnalyticsTracker, ReaderActivity). There is no Localytics service here: the calls
 * are accepted and nothing is recorded or uploaded.
 */
package com.localytics.android;

import android.content.Context;

import java.util.Map;

public class LocalyticsSession {

    public LocalyticsSession(Context context, String key) {
    }

    public void open() {
    }

    public void close() {
    }

    public void upload() {
    }

    public void tagEvent(String event, Map<String, String> attributes) {
    }

    public void tagScreen(String screen) {
    }
}
