/*
 * Bridges an HTTP request to a ListCallback: failure calls onFailure and success calls onSuccess
 * with no arguments.
 */
package com.alvavex.svenbenny.serviceplus;

import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

/**
 * Notifies the listener of the outcome.
 */
public final class ListResponseHandler extends TextHttpResponseHandler {
    
    final ServicePlusManager manager;
    final ListCallback listener;

    public ListResponseHandler(final ServicePlusManager servicePlusManager, final ListCallback listener) {
        super();
        this.manager = servicePlusManager;
        this.listener = listener;
    }

    @Override
    public final void onFailure(final int statusCode, final Header[] headers, final String s, final Throwable throwable) {
        this.listener.onFailure();
    }

    @Override
    public final void onSuccess(final int statusCode, final Header[] headers, final String s) {
        // Status code, headers and body never reach the callback.
        this.listener.onSuccess();
    }
}
