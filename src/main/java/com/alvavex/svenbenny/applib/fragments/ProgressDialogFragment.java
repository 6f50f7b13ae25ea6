/*
 * Non-cancellable progress dialog fragment backed by HorizontalProgressDialog. Its maximum comes
 * from the optional "max" argument, and unlike the compress and decompress dialogs it sets no
 * title.
 */
package com.alvavex.svenbenny.applib.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.alvavex.svenbenny.applib.views.HorizontalProgressDialog;

/**
 * Progress dialog fragment backed by a HorizontalProgressDialog.
 */
public class ProgressDialogFragment extends DialogFragment {
    public ProgressDialogFragment() {
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        HorizontalProgressDialog progressDialog = new HorizontalProgressDialog(getActivity());
        Bundle args = getArguments();
        if (args != null) {
            progressDialog.setMax(args.getInt("max"));
        }
        // The style is written straight to HorizontalProgressDialog's progressStyle field, not
        // through setProgressStyle().
        progressDialog.progressStyle = ProgressDialog.STYLE_HORIZONTAL;
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        // setCanceledOnTouchOutside blocks outside taps. Back presses are blocked by the
        // constructor's setCancelable(false), which DialogFragment copies onto the dialog.
        progressDialog.setCanceledOnTouchOutside(false);
        return progressDialog;
    }
}
