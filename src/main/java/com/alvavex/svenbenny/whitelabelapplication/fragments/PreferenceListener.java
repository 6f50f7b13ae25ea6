/*
 * Calls checkAttached() on the UnreadIssuesFragment it was built with for every shared preference
 * change, ignoring which key changed.
 */
package com.alvavex.svenbenny.whitelabelapplication.fragments;

import android.content.SharedPreferences;

final class PreferenceListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    final UnreadIssuesFragment fragment;

    PreferenceListener(UnreadIssuesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        this.fragment.checkAttached();
    }
}
