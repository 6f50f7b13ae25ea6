/*
 * Builds the decompression counterpart of the compression dialog: a horizontal, non-dismissable
 * progress bar whose maximum is read from the "max" argument.
 */
package com.alvavex.svenbenny.applib.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.alvavex.svenbenny.applib.StringIds;

public final class DecompressProgressFragment extends DialogFragment {

    public DecompressProgressFragment() {
        setCancelable(false);
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        Bundle args = getArguments();
        if (args != null) {
            // If there are no arguments, this step is skipped. A Bundle without "max" gives
            // getInt's default of 0, so the bar has nothing to fill.
            progressDialog.setMax(args.getInt("max"));
        }
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle(StringIds.decompressProgressBarTitle);
        // Determinate mode makes the bar show progress out of max rather than an endless
        // animation.
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        return progressDialog;
    }

}
