package com.alvavex.svenbenny.whitelabelapplication.expansion;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

import woodland.exploremore.R;

public class ExpansionService extends DownloaderService {
    // Publisher public key, kept in resources
    @Override
    public final String getPublicKey() {
        return getResources().getString(R.string.brand_google_public_key);
    }

    // Salt handed to the downloader
    public static final byte[] SALT = new byte[]{
            1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20
    };
    @Override
    public final byte[] getSALT() {
        // The same array instance is returned on every call.
        return SALT;
    }

    // Fully qualified name of the alarm receiver class
    @Override
    public final String getAlarmReceiverClassName() {
        // Taken from getName(), so renaming or moving ExpansionReceiver changes this string.
        return ExpansionReceiver.class.getName();
    }
}
