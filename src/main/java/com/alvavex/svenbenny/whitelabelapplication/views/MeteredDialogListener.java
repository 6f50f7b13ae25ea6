/*
 * Handles the metered-connection dialog. Only the positive button acts: it zeroes the product's
 * stored download progress and size, then starts the download on the owning view.
 */
package com.alvavex.svenbenny.whitelabelapplication.views;

import android.content.DialogInterface;

/**
 * Answers the metered-connection dialog: the positive button starts the download as
 * DownloadClickListener does on an unmetered network; the negative button does nothing.
 */
final class MeteredDialogListener implements DialogInterface.OnClickListener {
	final DownloadClickListener parent;

	MeteredDialogListener(DownloadClickListener parent) {
		this.parent = parent;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			BaseProductItemView owner = parent.owner;
			// Keys are the product id plus a suffix, e.g. p1_downloadProgress. commit() writes
			// synchronously, so both zeros are stored before startDownload runs.
			owner.downloadPrefs.edit().putLong(owner.productId + "_downloadProgress", 0L).putLong(owner.productId + "_downloadSize", 0L).commit();
			owner.startDownload();
		}
	}
}
