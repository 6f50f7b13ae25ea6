/*
 * Plain holder of one analytics service's settings; type decides how key and trackingServer are
 * read, and fields left unset stay null or 0.
 */
package com.alvavex.svenbenny.applib.analytics;

/**
 * One analytics service the app config enables: type 1 Google Analytics, 2 Localytics, 3 Flurry,
 * 4 Omniture. key is the service's key (the report suites for Omniture); trackingServer is used by
 * Omniture only.
 */
public class AnalyticsSession {

    public int type;

    public String key;

    public String trackingServer;
}
