package com.alvavex.svenbenny.whitelabelapplication.expansion;

import com.google.android.vending.expansion.downloader.a.n;

import woodland.exploremore.R;

public class ExpansionService extends n {
    // Publisher public key, kept in resources
    @Override
    public final String g() {
        return getResources().getString(R.string.brand_google_public_key);
    }

    // Salt handed to the downloader
    public static final byte[] SALT = new byte[]{
            1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20
    };
    @Override
    public final byte[] h() {
        // The same array instance is returned on every call.
        return SALT;
    }

    // Fully qualified name of the alarm receiver class
    @Override
    public final String i() {
        // Taken from getName(), so renaming or moving ExpansionReceiver changes this string.
        return ExpansionReceiver.class.getName();
    }
}
