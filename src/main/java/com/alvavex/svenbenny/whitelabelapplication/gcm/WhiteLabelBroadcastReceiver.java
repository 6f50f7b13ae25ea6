/*
 * Lets the base receiver handle each broadcast first, then sets the broadcast result: Appboy
 * intents and GCM RECEIVE intents get RESULT_OK, anything else RESULT_CANCELED. An opened Appboy
 * notification starts WhiteLabelActivity with destination home and the notification's cid; a
 * clicked slideup posts an ALERTS SlidingMenuEvent on the default EventBus.
 */
package com.alvavex.svenbenny.whitelabelapplication.gcm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.appboy.AppboyIntentUtils;

import de.greenrobot.event.EventBus;

import com.alvavex.svenbenny.applib.events.SlidingMenuEvent;
import com.alvavex.svenbenny.applib.gcm.BaseGcmBroadcastReceiver;
import com.alvavex.svenbenny.whitelabelapplication.WhiteLabelActivity;

/**
 * {@link BaseGcmBroadcastReceiver} implementation that handles Appboy intents;
 * GCM messages are processed by {@link WhiteLabelIntentService}.
 */
public class WhiteLabelBroadcastReceiver extends BaseGcmBroadcastReceiver {

    @Override
    protected final ComponentName getServiceComponent(Context context) {
        // Names WhiteLabelIntentService in this app's own package as the service component.
        return new ComponentName(context.getPackageName(), WhiteLabelIntentService.class.getName());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        Bundle data = null;
        if (AppboyIntentUtils.isAppboyIntent(intent)) {
            // Appboy action names carry the app's package as prefix, e.g.
            // "<package>.intent.APPBOY_NOTIFICATION_OPENED", so both comparisons are built from
            // it.
            String packageName = context.getPackageName();

            // Intent 1: An Appboy Push gets clicked
            // Intent 2: An Appboy slideup gets clicked
            if (intent.getAction().equals(packageName + ".intent.APPBOY_NOTIFICATION_OPENED")) {
                data = new Bundle();
                data.putString("destination", "home");
                data.putString("cid", intent.getStringExtra("cid"));


                // Launch the main activity
                Intent startActivity = new Intent(context, WhiteLabelActivity.class);
                // NEW_TASK is needed to start an activity from a receiver context; CLEAR_TOP with
                // SINGLE_TOP reuses a running WhiteLabelActivity on top, handing it the extras
                // instead of stacking another copy.
                startActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity.putExtra("source", "Appboy");
                startActivity.putExtras(data);
                context.startActivity(startActivity);
            } else if (intent.getAction().equals(packageName + ".intent.APPBOY_SLIDEUP_CLICKED")) {
                // Switch to alerts fragment
                EventBus.getDefault().post(new SlidingMenuEvent(SlidingMenuEvent.EVENT.ALERTS));
            }
            // Appboy intents that match neither action still get RESULT_OK.
            setResultCode(Activity.RESULT_OK);
        } else if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) {
            setResultCode(Activity.RESULT_OK);
        } else {
            setResultCode(Activity.RESULT_CANCELED);
        }
    }
}
