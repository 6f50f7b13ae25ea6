/*
 * Stand-in for com.google.android.vending.expansion.downloader.DownloadProgressInfo of the APK
 * expansion downloader library, written from the app's calls (SingleIssueActivity reads
 * mOverallProgress). The service here downloads nothing, so none is ever sent.
 */
package com.google.android.vending.expansion.downloader;

public class DownloadProgressInfo {

    public long mOverallTotal;
    public long mOverallProgress;
    public long mTimeRemaining;
    public float mCurrentSpeed;
}
