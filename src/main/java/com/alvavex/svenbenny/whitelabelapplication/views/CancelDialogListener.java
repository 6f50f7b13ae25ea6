/*
 * Handles the cancel confirmation dialog, and only the positive button acts. It removes the
 * owner's download through the shared download manager. If at least one entry was removed, it
 * shows a toast and stores state 99 on the owning view.
 */
package com.alvavex.svenbenny.whitelabelapplication.views;

import android.content.DialogInterface;
import android.widget.Toast;

import com.alvavex.svenbenny.serviceplus.ServicePlusManager;

import woodland.exploremore.R;

final class CancelDialogListener implements DialogInterface.OnClickListener
{
	final CancelClickListener parent;

	CancelDialogListener(CancelClickListener parent)
	{
		this.parent = parent;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		if (which == DialogInterface.BUTTON_POSITIVE)
		{
			boolean success = ServicePlusManager.INSTANCE.downloadManager.remove(parent.owner.downloadId) > 0;
			if (success)
			{
				Toast.makeText(parent.owner.getContext(), R.string.cancel_toast_success, Toast.LENGTH_SHORT).show();
				parent.owner.setAndStoreState(99);
			}
		}
	}
}
