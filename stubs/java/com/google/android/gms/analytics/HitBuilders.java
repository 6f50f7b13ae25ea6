/*
 * Stand-in for com.google.android.gms.analytics.HitBuilders of Google Play services (Analytics
 * v4), written from the app's calls (AnalyticsTracker): builders that collect parameters into the
 * map a Tracker sends.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class HitBuilder<T extends HitBuilder> {

        private final Map<String, String> params = new HashMap<String, String>();

        @SuppressWarnings("unchecked")
        public final T set(String paramName, String paramValue) {
            params.put(paramName, paramValue);
            return (T) this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(params);
        }
    }

    public static class AppViewBuilder extends HitBuilder<AppViewBuilder> {
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {
    }

    public static class ItemBuilder extends HitBuilder<ItemBuilder> {
    }
}
