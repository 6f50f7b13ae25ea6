/*
 * Popup dialog fragment with no title bar, styled by LicensesPopup, whose content is a single
 * inflated layout. newInstance() only constructs it and passes no arguments, so the fragment needs
 * no state.
 */
package com.alvavex.svenbenny.applib.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvavex.svenbenny.applib.LayoutIds;
import com.alvavex.svenbenny.applib.StyleIds;

/**
 * Dialog fragment showing the licenses layout.
 */

public final class LicensesFragment extends DialogFragment {

    /**
     *
     * @return A new instance of fragment LicensesFragment.
     */
    public static LicensesFragment newInstance() {
        return new LicensesFragment();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStyle must run before DialogFragment builds its dialog in onCreateDialog. Called any
        // later, the no-title flag and the LicensesPopup theme would not apply.
        setStyle(STYLE_NO_TITLE, StyleIds.LicensesPopup);
    }

    /**
     * Inflates the license_dialog_fragment layout.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.license_dialog_fragment, container, false);
    }
}
