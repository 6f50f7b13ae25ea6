/*
 * Stand-in for com.google.android.vending.licensing.LicenseCheckerCallback of the Play Licensing
 * library (LVL), written from the app's calls (SingleIssueDownloadListener implements it).
 */
package com.google.android.vending.licensing;

/**
 * Lacks the library's applicationError code constants.
 */
public interface LicenseCheckerCallback {

    void allow(int reason);

    void dontAllow(int reason);

    void applicationError(int errorCode);
}
