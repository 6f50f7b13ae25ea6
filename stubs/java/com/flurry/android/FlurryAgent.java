/*
 * Stand-in for com.flurry.android.FlurryAgent of the older Flurry Analytics jar, written from the
 * app's calls (AnalyticsTracker, ReaderActivity). There is no Flurry service here: the calls are
 * accepted and nothing is recorded or sent.
 */
package com.flurry.android;

import android.content.Context;

import java.util.Map;

public final class FlurryAgent {

    private FlurryAgent() {
    }

    public static void onStartSession(Context context, String apiKey) {
    }

    public static void onEndSession(Context context) {
    }

    public static void setUseHttps(boolean useHttps) {
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
    }

    public static void logEvent(String eventId, Map<String, String> parameters, boolean timed) {
    }

    public static void endTimedEvent(String eventId) {
    }
}
