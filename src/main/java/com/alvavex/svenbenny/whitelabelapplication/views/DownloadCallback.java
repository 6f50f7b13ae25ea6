/*
 * Receives the outcome of one download-status query: one method for a download still under way,
 * one for a failed download.
 */
package com.alvavex.svenbenny.whitelabelapplication.views;

/**
 * Told by DownloadProgressTask how a download stands after each query.
 */
public interface DownloadCallback {
    /**
     * Pending, running or paused: the next query is due.
     */
    void onDownloadInProgress();

    void onDownloadFailed();
}
