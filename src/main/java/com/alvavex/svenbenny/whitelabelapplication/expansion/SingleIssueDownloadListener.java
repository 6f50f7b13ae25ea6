package com.alvavex.svenbenny.whitelabelapplication.expansion;

import android.content.SharedPreferences;

import com.google.android.vending.a.l;

/**
 * Reports codes to DownloadCallback: 0 from a(), 1 from a(int), 2 from b().
 */
public final class SingleIssueDownloadListener implements l {
    final com.google.android.vending.a.b_2 downloader;
    final SharedPreferences.Editor editor;
    final DownloadCallback callback;

    public SingleIssueDownloadListener(com.google.android.vending.a.b_2 downloader, SharedPreferences.Editor editor, DownloadCallback callback) {
        this.downloader = downloader;
        this.editor = editor;
        this.callback = callback;
    }

    @Override
    public final void a() {
        // Saves only when index 0 has both a name and a size other than -1.
        if (downloader.b(0) != null && downloader.c(0) != -1) {
            editor.putString("Single_issue_file_name", downloader.b(0));
            // getExpansionFileSize reads this key from the "Single_issue_file" preferences, so the
            // editor has to come from that file.
            editor.putLong("Single_issue_file_size", downloader.c(0));
            System.out.println("Set: " + downloader.b(0) + " size: " + downloader.c(0));
            // apply() writes asynchronously.
            editor.apply();
        }
        // Runs whether or not anything was saved.
        callback.onResult(0);
    }

    @Override
    public final void a(int msg) {
        // msg is not passed on; every such call reports 1.
        callback.onResult(1);
    }

    @Override
    public final void b() {
        callback.onResult(2);
    }
}
