/*
 * Progress dialog fragment that keeps the dialog built by ProgressDialogFragment and only sets its
 * title from the single issue download string resource.
 */
package com.alvavex.svenbenny.whitelabelapplication.expansion;

import android.app.Dialog;
import android.os.Bundle;

import com.alvavex.svenbenny.applib.fragments.ProgressDialogFragment;

import woodland.exploremore.R;

public final class SingleIssueDownloadDialog extends ProgressDialogFragment {
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog toReturn = super.onCreateDialog(savedInstanceState);
        toReturn.setTitle(R.string.single_issue_download_title);
        return toReturn;
    }
}
