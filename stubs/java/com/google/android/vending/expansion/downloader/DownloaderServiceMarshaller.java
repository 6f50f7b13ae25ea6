/*
 * Stand-in for com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller of the
 * APK expansion downloader library, written from the app's calls (SingleIssueActivity). The proxy
 * sends the client's requests to the service's messenger.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

public class DownloaderServiceMarshaller {

    /** Client to service: here is my messenger (replyTo), send me the state. */
    public static final int MSG_REQUEST_CLIENT_UPDATE = 20;

    private DownloaderServiceMarshaller() {
    }

    public static IDownloaderService CreateProxy(final Messenger serviceMessenger) {
        return new IDownloaderService() {
            @Override
            public void onClientUpdated(Messenger clientMessenger) {
                final Message msg = Message.obtain(null, MSG_REQUEST_CLIENT_UPDATE);
                msg.replyTo = clientMessenger;
                try {
                    serviceMessenger.send(msg);
                } catch (RemoteException e) {
                    Log.e("DownloaderServiceMarshaller", "Cannot reach the downloader service", e);
                }
            }
        };
    }
}
