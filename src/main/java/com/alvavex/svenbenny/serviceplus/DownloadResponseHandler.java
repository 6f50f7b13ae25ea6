/*
 * Relays the outcome of a download request to its DownloadCompleteListener: onSuccess for a
 * successful response, onFailure for a failed one. Status code, headers and body are not examined,
 * so any response the HTTP client reports as successful counts.
 */
package com.alvavex.svenbenny.serviceplus;

import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

final class DownloadResponseHandler extends TextHttpResponseHandler {

    final ServicePlusManager manager;
    final DownloadCompleteListener listener;

    DownloadResponseHandler(final ServicePlusManager servicePlusManager, final DownloadCompleteListener listener) {
        super();
        this.manager = servicePlusManager;
        this.listener = listener;
    }

    @Override
    public final void onSuccess(final int statusCode, final Header[] headers, final String response) {
        this.listener.onSuccess();
    }

    @Override
    public final void onFailure(final int statusCode, final Header[] headers, final String message, final Throwable throwable) {
        this.listener.onFailure();
    }
}
