/*
 * Shows a horizontal progress dialog titled for compression that the user cannot dismiss. Its
 * maximum comes from an optional "max" int argument, and the caller advances progress on the
 * returned dialog.
 */
package com.alvavex.svenbenny.applib.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.alvavex.svenbenny.applib.StringIds;

public final class CompressProgressFragment extends DialogFragment {

    public CompressProgressFragment() {
        // The fragment-level flag is what DialogFragment applies to its dialog, so back presses
        // cannot close it.
        setCancelable(false);
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        Bundle arguments = getArguments();
        if (arguments != null) {
            // If there are no arguments, setMax is skipped and the dialog keeps ProgressDialog's
            // own maximum.
            progressDialog.setMax(arguments.getInt("max"));
        }
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle(StringIds.compressProgressBarTitle);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        return progressDialog;
    }
}
