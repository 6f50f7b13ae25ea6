/*
 * Stand-in for com.adobe.adms.measurement.ADMS_Measurement of the Adobe ADMS 3.x (Omniture) SDK,
 * written from the app's calls (AnalyticsTracker, ReaderActivity). There is no measurement
 * service here: the settings are accepted and no hit is recorded or sent.
 */
package com.adobe.adms.measurement;

import android.app.Activity;
import android.content.Context;

import java.util.Hashtable;

public class ADMS_Measurement {

    private static final ADMS_Measurement instance = new ADMS_Measurement();

    private ADMS_Measurement() {
    }

    public static ADMS_Measurement sharedInstance() {
        return instance;
    }

    public static ADMS_Measurement sharedInstance(Activity activity) {
        return instance;
    }

    public void setReportSuiteIDs(String reportSuiteIDs) {
    }

    public void setTrackingServer(String trackingServer) {
    }

    public void setOfflineTrackingEnabled(boolean enabled) {
    }

    public void setOfflineHitLimit(int limit) {
    }

    public void setSSL(boolean ssl) {
    }

    public void startActivity(Context context) {
    }

    public void stopActivity() {
    }

    public void track(Hashtable<String, Object> contextData, Hashtable<String, Object> variables) {
    }

    public void trackLink(String linkURL, String linkType, String linkName,
            Hashtable<String, Object> contextData, Hashtable<String, Object> variables) {
    }

    public void trackEvents(String events, Hashtable<String, Object> contextData) {
    }
}
