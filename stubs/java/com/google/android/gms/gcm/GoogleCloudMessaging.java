/*
 * Stand-in for com.google.android.gms.gcm.GoogleCloudMessaging of Google Play services, written
 * from the app's calls (ReaderActivity, WhiteLabelIntentService). There is no GCM service here:
 * registration fails; message types are read from the intent.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    private static GoogleCloudMessaging instance;

    private GoogleCloudMessaging() {
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }

    /** Always fails: no GCM service is reachable here. */
    public String register(String... senderIds) throws IOException {
        throw new IOException("SERVICE_NOT_AVAILABLE: no GCM service here");
    }

    /**
     * The type of a received GCM intent: its "message_type" extra, or MESSAGE_TYPE_MESSAGE when
     * that is absent. Null for an intent that is not a GCM receive.
     */
    public String getMessageType(Intent intent) {
        if (!"com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
            return null;
        }
        final String messageType = intent.getStringExtra("message_type");
        return messageType != null ? messageType : MESSAGE_TYPE_MESSAGE;
    }
}
