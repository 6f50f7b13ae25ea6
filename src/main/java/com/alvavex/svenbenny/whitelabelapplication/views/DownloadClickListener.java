/*
 * Starts a product download when its button is clicked, after checking the network. With no
 * connection it only shows a long toast. On a metered network it asks first, in a dialog whose two
 * buttons go to a MeteredDialogListener. On an unmetered network it resets the stored progress and
 * size for the product and starts the download at once.
 */
package com.alvavex.svenbenny.whitelabelapplication.views;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.support.v4.net.ConnectivityManagerCompat;
import android.view.View;
import android.widget.Toast;

import com.alvavex.svenbenny.applib.network.NetworkUtils;
import com.alvavex.svenbenny.whitelabelapplication.WhiteLabelApplication;

import woodland.exploremore.R;

final class DownloadClickListener implements View.OnClickListener {

	final BaseProductItemView owner;

	DownloadClickListener(BaseProductItemView owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		if (!NetworkUtils.isConnected(owner.getContext())) {
			Toast.makeText(owner.getContext(), R.string.no_internet_connection, Toast.LENGTH_LONG).show();
		} else {
			final ConnectivityManager cm = (ConnectivityManager) owner.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			// API 16 and later ask ConnectivityManager directly; older versions go through
			// ConnectivityManagerCompat.isActiveNetworkMetered.
			final boolean isMetered = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? cm.isActiveNetworkMetered() : ConnectivityManagerCompat.isActiveNetworkMetered(cm);

			if (isMetered) {
				MeteredDialogListener listener = new MeteredDialogListener(this);
				WhiteLabelApplication app = (WhiteLabelApplication) owner.getContext().getApplicationContext();
				new AlertDialog.Builder(app.currentActivity).setTitle(R.string.metered_download_dialog_title).setMessage(R.string.metered_download_dialog_text)
						.setPositiveButton(R.string.metered_download_dialog_positive_button, listener).setNegativeButton(R.string.metered_download_dialog_negative_button, listener).show();
			} else {

				// Keys are built from the product id, e.g. id 42 gives "42_downloadProgress" and
				// "42_downloadSize". commit writes both zeros synchronously, before startDownload
				// runs, so anything reading them sees zero when the new download begins.
				owner.downloadPrefs.edit().putLong(owner.productId + "_downloadProgress", 0L).putLong(owner.productId + "_downloadSize", 0L).commit();

				owner.startDownload();
			}
		}
	}
}
