package com.alvavex.svenbenny.whitelabelapplication.expansion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * Every broadcast is passed to DownloaderService.startDownloadServiceIfRequired with
 * ExpansionService as the target class; a
 * NameNotFoundException is only printed, so onReceive always returns normally.
 */
public class ExpansionReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            DownloaderService.startDownloadServiceIfRequired(context, intent, ExpansionService.class);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
