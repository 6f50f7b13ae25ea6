/*
 * Runs each handed-over GCM intent on the IntentService worker thread. The base onHandleIntent
 * only releases the receiver's wake lock, so a subclass that skips the super call leaves that lock
 * held.
 */
package com.alvavex.svenbenny.applib.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Base of the service that handles the GCM intents BaseGcmBroadcastReceiver hands over.
 * Subclasses handle the message and then call super.onHandleIntent, which releases the wake lock
 * the receiver took.
 */
public abstract class BaseGcmIntentService extends IntentService {

    public BaseGcmIntentService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        WakefulBroadcastReceiver.completeWakefulIntent(intent);
    }
}
