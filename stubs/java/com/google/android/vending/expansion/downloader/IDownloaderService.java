/*
 * Stand-in for com.google.android.vending.expansion.downloader.IDownloaderService of the APK
 * expansion downloader library, written from the app's calls (SingleIssueActivity).
 */
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderService {

    /** Gives the service the client's messenger; the service answers with its current state. */
    void onClientUpdated(Messenger clientMessenger);
}
