package com.alvavex.svenbenny.serviceplus;

/**
 * Only the outcome reaches the listener. The response body and error detail are dropped.
 */
final class DownloadResponseHandler extends com.f.a.a.d_2 {

    final ServicePlusManager manager;
    final DownloadCompleteListener listener;

    DownloadResponseHandler(final ServicePlusManager servicePlusManager, final DownloadCompleteListener listener) {
        super();
        this.manager = servicePlusManager;
        this.listener = listener;
    }

    @Override
    public final void a(final String response) {
        this.listener.onSuccess();
    }

    @Override
    public final void a(final Throwable throwable, final String message) {
        this.listener.onFailure();
    }
}
