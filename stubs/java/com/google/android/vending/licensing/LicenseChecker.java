/*
 * Stand-in for com.google.android.vending.licensing.LicenseChecker of the Play Licensing library
 * (LVL), written from the app's calls (SingleIssueActivity). No licence service is reachable here,
 * so every check is refused: whatever the key, policy or date, the callback gets dontAllow.
 */
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LicenseChecker {

    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The library decodes the key here, throwing IllegalArgumentException if malformed; this stub
     * checks nothing.
     */
    public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
    }

    /** Answers on the main thread, after this call returns. */
    public void checkAccess(final LicenseCheckerCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.dontAllow(Policy.NOT_LICENSED);
            }
        });
    }
}
