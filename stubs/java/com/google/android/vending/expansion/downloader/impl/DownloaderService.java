/*
 * Stand-in for com.google.android.vending.expansion.downloader.impl.DownloaderService of the APK
 * expansion downloader library, written from the app's calls (ExpansionService extends it;
 * ExpansionReceiver and SingleIssueActivity start it). Once started it checks the licence; the
 * licence checker here always refuses, so it reports STATE_FAILED_UNLICENSED to the connected
 * client and downloads nothing.
 */
package com.google.android.vending.expansion.downloader.impl;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.APKExpansionPolicy;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;

import java.io.File;

public abstract class DownloaderService extends Service {

    private static final String TAG = "DownloaderService";

    public static final int NO_DOWNLOAD_REQUIRED = 0;
    public static final int LVL_CHECK_REQUIRED = 1;
    public static final int DOWNLOAD_REQUIRED = 2;

    // 0 until the licence check has answered.
    private int state;
    private boolean checking;
    private Messenger clientMessenger;

    private final Messenger serviceMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE) {
                clientMessenger = msg.replyTo;
                if (state != 0) {
                    sendState();
                }
            }
        }
    });

    /** The app's public licence key. */
    public abstract String getPublicKey();

    /** The salt for the licence policy's obfuscator. */
    public abstract byte[] getSALT();

    /** The receiver for retry alarms; none are set here. */
    public abstract String getAlarmReceiverClassName();

    /**
     * Starts the service and returns DOWNLOAD_REQUIRED while the main expansion file of this
     * version is not in Helpers.getSaveFilePath; returns NO_DOWNLOAD_REQUIRED once it is.
     */
    public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient,
            Class<?> serviceClass) throws PackageManager.NameNotFoundException {
        return startIfRequired(context, serviceClass);
    }

    /** As above, from a broadcast (for example an alarm). */
    public static int startDownloadServiceIfRequired(Context context, Intent notificationClient,
            Class<?> serviceClass) throws PackageManager.NameNotFoundException {
        return startIfRequired(context, serviceClass);
    }

    private static int startIfRequired(Context context, Class<?> serviceClass)
            throws PackageManager.NameNotFoundException {
        final PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        final String fileName = Helpers.getExpansionAPKFileName(context, true, pi.versionCode);
        if (new File(Helpers.getSaveFilePath(context), fileName).exists()) {
            return NO_DOWNLOAD_REQUIRED;
        }
        context.startService(new Intent(context, serviceClass));
        return DOWNLOAD_REQUIRED;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return serviceMessenger.getBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!checking) {
            checking = true;
            final String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            final APKExpansionPolicy policy = new APKExpansionPolicy(this,
                    new AESObfuscator(getSALT(), getPackageName(), deviceId));
            new LicenseChecker(this, policy, getPublicKey()).checkAccess(new LicenseCheckerCallback() {
                @Override
                public void allow(int reason) {
                    // The policy names no file here, so there is nothing to fetch.
                    finish(IDownloaderClient.STATE_FAILED_FETCHING_URL);
                }

                @Override
                public void dontAllow(int reason) {
                    finish(IDownloaderClient.STATE_FAILED_UNLICENSED);
                }

                @Override
                public void applicationError(int errorCode) {
                    finish(IDownloaderClient.STATE_FAILED);
                }
            });
        }
        return START_NOT_STICKY;
    }

    // Reports the final state; the service stays only while a client is bound.
    private void finish(int newState) {
        state = newState;
        checking = false;
        sendState();
        stopSelf();
    }

    private void sendState() {
        if (clientMessenger == null) {
            return;
        }
        try {
            clientMessenger.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, state, 0));
        } catch (RemoteException e) {
            Log.e(TAG, "Cannot reach the downloader client", e);
        }
    }
}
