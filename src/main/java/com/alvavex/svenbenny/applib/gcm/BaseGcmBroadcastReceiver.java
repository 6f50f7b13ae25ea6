/*
 * Filters incoming broadcasts by action prefix and forwards GCM ones to the subclass's service,
 * keeping the device awake until that service finishes.
 */
package com.alvavex.svenbenny.applib.gcm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives GCM intents and hands them, with a wake lock, to the service that
 * getServiceComponent names; that service releases the lock when it is done
 * (BaseGcmIntentService). Other intents are left to the subclass.
 */
public abstract class BaseGcmBroadcastReceiver extends WakefulBroadcastReceiver {

    private static final String GCM_ACTION_PREFIX = "com.google.android.c2dm.intent.";

    /**
     * The service that handles the GCM intents.
     */
    protected abstract ComponentName getServiceComponent(Context context);

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null action, or one without the prefix, leaves the broadcast untouched: no service is
        // started and no result code is set.
        if (intent.getAction() != null && intent.getAction().startsWith(GCM_ACTION_PREFIX)) {
            // The intent is re-aimed at the service's component and started under a wake lock that
            // BaseGcmIntentService releases; RESULT_OK is then set as the broadcast's result code.
            startWakefulService(context, intent.setComponent(getServiceComponent(context)));
            setResultCode(Activity.RESULT_OK);
        }
    }
}
