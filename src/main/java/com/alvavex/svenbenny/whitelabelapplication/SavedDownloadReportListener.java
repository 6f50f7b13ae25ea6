/*
 * Resends saved download reports, keyed in the preferences file named by
 * WhiteLabelActivity.downloadCompletePreferencesName. Success removes the entry by its key.
 * Failure leaves the file untouched, so the entry is tried again next time.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import android.content.Context;

import com.alvavex.svenbenny.serviceplus.DownloadCompleteListener;

/**
 * Listener for reports resent from saved entries. Success removes the entry, and failure keeps it
 * for the next app-config event.
 */
final class SavedDownloadReportListener implements DownloadCompleteListener { 
    final WhiteLabelActivity activity;
    final String downloadKey;

    SavedDownloadReportListener(WhiteLabelActivity activity, String downloadKey) {
        super();
        this.activity = activity;
        this.downloadKey = downloadKey;
    }

    @Override
    public final void onSuccess() {
        this.activity.getSharedPreferences(WhiteLabelActivity.downloadCompletePreferencesName, Context.MODE_PRIVATE).edit().remove(this.downloadKey).apply();
    }

    @Override
    public final void onFailure() {

    }
}
