/*
 * Keeps a download report that failed to send so it can be retried. onFailure writes mibId under
 * downloadKey into the private preferences file named by
 * WhiteLabelActivity.downloadCompletePreferencesName, and onSuccess does nothing.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import android.content.Context;

import com.alvavex.svenbenny.serviceplus.DownloadCompleteListener;

/**
 * Listener for reports sent from handleFinishedDownloads. Nothing happens on success, because the
 * entry was already removed. On failure the pair is saved for the next app-config event.
 */
final class DownloadReportListener implements DownloadCompleteListener {
    final WhiteLabelActivity activity;
    final String downloadKey;
    final int mibId;
    
    DownloadReportListener(WhiteLabelActivity activity, String downloadKey, int mibId) {
        super();
        this.activity = activity;
        this.downloadKey = downloadKey;
        this.mibId = mibId;
    }
    
    @Override
    public final void onSuccess() {
        
    }
    
    /**
     * apply writes in the background. A later failure with the same key overwrites the stored id.
     */
    @Override
    public final void onFailure() {
        // Save so the report can be sent later
        this.activity.getSharedPreferences(WhiteLabelActivity.downloadCompletePreferencesName, Context.MODE_PRIVATE).edit().putInt(this.downloadKey, this.mibId).apply();
    }
}
