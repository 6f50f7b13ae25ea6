/*
 * Receives an integer result code; SingleIssueDownloadListener sends 0, 1 or 2.
 */
package com.alvavex.svenbenny.whitelabelapplication.expansion;

public interface DownloadCallback {
    void onResult(int result);
}
