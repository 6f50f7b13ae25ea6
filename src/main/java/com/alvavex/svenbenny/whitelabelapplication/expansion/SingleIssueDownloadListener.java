/*
 * Takes the license check verdict and, when the check allows, stores the first expansion file's
 * name and size from the APKExpansionPolicy through the given preferences editor before reporting
 * a code to the callback.
 */
package com.alvavex.svenbenny.whitelabelapplication.expansion;

import android.content.SharedPreferences;

import com.google.android.vending.licensing.APKExpansionPolicy;
import com.google.android.vending.licensing.LicenseCheckerCallback;

/**
 * Reports codes to DownloadCallback: 0 from allow, 1 from applicationError, 2 from dontAllow.
 */
public final class SingleIssueDownloadListener implements LicenseCheckerCallback {
    final APKExpansionPolicy downloader;
    final SharedPreferences.Editor editor;
    final DownloadCallback callback;

    public SingleIssueDownloadListener(APKExpansionPolicy downloader, SharedPreferences.Editor editor, DownloadCallback callback) {
        this.downloader = downloader;
        this.editor = editor;
        this.callback = callback;
    }

    @Override
    public final void allow(int reason) {
        // Saving is skipped when index 0 has no name or its size is -1, yet allow still reports 0.
        if (downloader.getExpansionFileName(0) != null && downloader.getExpansionFileSize(0) != -1) {
            editor.putString("Single_issue_file_name", downloader.getExpansionFileName(0));
            editor.putLong("Single_issue_file_size", downloader.getExpansionFileSize(0));
            System.out.println("Set: " + downloader.getExpansionFileName(0) + " size: " + downloader.getExpansionFileSize(0));
            // apply commits the pair without blocking; SingleIssueFiles.getExpansionFileSize reads
            // the size back under the same key name with -1 as its default.
            editor.apply();
        }
        callback.onResult(0);
    }

    @Override
    public final void applicationError(int msg) {
        callback.onResult(1);
    }

    @Override
    public final void dontAllow(int reason) {
        callback.onResult(2);
    }
}
