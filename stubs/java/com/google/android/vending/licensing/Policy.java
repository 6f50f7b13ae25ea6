/*
 * Stand-in for com.google.android.vending.licensing.Policy of the Play Licensing library (LVL),
 * written from the app's calls (SingleIssueActivity hands an APKExpansionPolicy to
 * LicenseChecker). Only the reason LicenseChecker reports.
 */
package com.google.android.vending.licensing;

/**
 * Lacks the library's allowAccess and LICENSED.
 */
public interface Policy {

    /** The reason given to LicenseCheckerCallback.dontAllow. */
    int NOT_LICENSED = 0x0231;
}
