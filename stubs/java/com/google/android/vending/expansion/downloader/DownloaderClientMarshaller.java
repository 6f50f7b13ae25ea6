/*
 * Stand-in for com.google.android.vending.expansion.downloader.DownloaderClientMarshaller of the
 * APK expansion downloader library, written from the app's calls (SingleIssueActivity). The stub
 * binds to the downloader service and passes the service's state messages to the client.
 */
package com.google.android.vending.expansion.downloader;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

public class DownloaderClientMarshaller {

    /** Service to client: the download state changed, the new state in arg1. */
    public static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;

    private DownloaderClientMarshaller() {
    }

    public static IStub CreateStub(final IDownloaderClient itf, final Class<?> downloaderService) {
        return new IStub() {

            private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == MSG_ONDOWNLOADSTATE_CHANGED) {
                        itf.onDownloadStateChanged(msg.arg1);
                    }
                }
            });

            private boolean bound;

            private final ServiceConnection connection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName className, IBinder service) {
                    // A host with no such service running may connect without a binder.
                    if (service != null) {
                        itf.onServiceConnected(new Messenger(service));
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName className) {
                }
            };

            @Override
            public Messenger getMessenger() {
                return messenger;
            }

            /** Binds without creating the service: the connection comes once it is started. */
            @Override
            public void connect(Context c) {
                if (!bound) {
                    bound = c.bindService(new Intent(c, downloaderService), connection, 0);
                }
            }

            @Override
            public void disconnect(Context c) {
                if (bound) {
                    c.unbindService(connection);
                    bound = false;
                }
            }
        };
    }
}
