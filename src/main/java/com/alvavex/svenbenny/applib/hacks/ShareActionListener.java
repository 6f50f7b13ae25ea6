/*
 * Bridges ShareHelper's choice callback to the provider's shareTargetListener, reading that field
 * on each call, so a listener set or cleared later takes effect.
 */
package com.alvavex.svenbenny.applib.hacks;

import android.content.Intent;

/**
 * Passes a chosen share target on to the provider's listener.
 */
public class ShareActionListener {

    final AlvaVexShareActionProvider provider;

    public ShareActionListener(final AlvaVexShareActionProvider provider) {
        this.provider = provider;
    }

    /**
     * @return true if the intent must not be started
     */
    public boolean onChooseActivity(final ShareHelper host, final Intent intent) {
        // With no listener the answer is false, so ShareHelper returns the intent for the caller
        // to start.
        if (provider.shareTargetListener != null) {
            return provider.shareTargetListener.onShareTargetSelected(intent);
        }
        return false;
    }
}
