/*
 * Asks for confirmation before cancelling a product item's download. A click does nothing unless
 * the owning view's state is 2 and its downloadId is not -1. Otherwise it shows a yes/no dialog,
 * and both buttons go to one CancelDialogListener.
 */
package com.alvavex.svenbenny.whitelabelapplication.views;

import android.app.AlertDialog;
import android.view.View;

import com.alvavex.svenbenny.whitelabelapplication.WhiteLabelApplication;

import woodland.exploremore.R;

final class CancelClickListener implements View.OnClickListener
{

	final BaseProductItemView owner;

	CancelClickListener(BaseProductItemView owner)
	{
		this.owner = owner;
	}

	@Override
	public void onClick(View v)
	{
		if (owner.state == 2 && owner.downloadId != -1L)
		{
			CancelDialogListener listener = new CancelDialogListener(this);
			WhiteLabelApplication app = (WhiteLabelApplication) owner.getContext().getApplicationContext();

			// An AlertDialog needs an activity window, so the dialog is built on the application's
			// currentActivity rather than on the application context.
			AlertDialog.Builder builder = new AlertDialog.Builder(app.currentActivity);
			builder.setTitle(R.string.cancel_dialog_title);
			builder.setMessage(owner.getContext().getString(R.string.cancel_dialog_text));
			builder.setPositiveButton(owner.getContext().getString(R.string.dialog_button_YES), listener);
			builder.setNegativeButton(owner.getContext().getString(R.string.dialog_button_NO), listener);
			builder.show();
		}
	}
}
