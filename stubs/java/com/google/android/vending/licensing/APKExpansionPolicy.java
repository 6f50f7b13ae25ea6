/*
 * Stand-in for com.google.android.vending.licensing.APKExpansionPolicy of the Play Licensing
 * library (LVL), written from the app's calls (SingleIssueActivity, SingleIssueDownloadListener).
 * No licence server answers here, so no expansion file is ever known.
 */
package com.google.android.vending.licensing;

import android.content.Context;

public class APKExpansionPolicy implements Policy {

    public APKExpansionPolicy(Context context, Obfuscator obfuscator) {
    }

    /** The name of expansion file index; null, since none is known. */
    public String getExpansionFileName(int index) {
        return null;
    }

    /** The size of expansion file index; -1, since none is known. */
    public long getExpansionFileSize(int index) {
        return -1;
    }
}
