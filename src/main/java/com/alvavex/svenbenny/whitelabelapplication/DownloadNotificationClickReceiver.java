/*
 * Turns a tap on the download notification into a SlidingMenuEvent for the store library, posted
 * on the default EventBus. The stored activity is never read, and the intent's contents are
 * ignored.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.greenrobot.event.EventBus;
import com.alvavex.svenbenny.applib.events.SlidingMenuEvent;

/**
 * Receives taps on the DownloadManager notification of an issue download and opens the library,
 * where the download's progress shows.
 */
final class DownloadNotificationClickReceiver extends BroadcastReceiver {
    final WhiteLabelActivity activity;

    DownloadNotificationClickReceiver(WhiteLabelActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        EventBus.getDefault().post(new SlidingMenuEvent(SlidingMenuEvent.EVENT.STORELIBRARY));
    }
}
