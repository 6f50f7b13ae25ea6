/*
 * Applies the chosen style in onCreate, before the base class builds its layout, so changing
 * progressStyle after the dialog is first created has no effect.
 */
package com.alvavex.svenbenny.applib.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

/**
 * A ProgressDialog whose style is the public field progressStyle (horizontal unless changed before
 * the dialog is shown) and whose progress is set through updateProgress.
 */
public class HorizontalProgressDialog extends ProgressDialog {

    public int progressStyle = ProgressDialog.STYLE_HORIZONTAL;

    public HorizontalProgressDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setProgressStyle(this.progressStyle);
        super.onCreate(savedInstanceState);
    }

    /**
     * Values are on the dialog's max scale, which is 100 unless setMax is called.
     */
    public void updateProgress(int progress) {
        setProgress(progress);
    }
}
