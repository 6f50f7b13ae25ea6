package com.alvavex.svenbenny.whitelabelapplication.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.alvavex.svenbenny.applib.gcm.BaseGcmIntentService;
import com.alvavex.svenbenny.mibkit.utils.Logger;
import com.alvavex.svenbenny.whitelabelapplication.WhiteLabelActivity;

import woodland.exploremore.R;

/**
 * Handle an intent sent by GCM, parse the payload, and display notification to the user
 */
public class WhiteLabelIntentService extends BaseGcmIntentService {

    private static final String TAG = WhiteLabelIntentService.class.getSimpleName();

    /**
     * Default constructor, names the service after this class
     */
    public WhiteLabelIntentService() {
        super(WhiteLabelIntentService.class.getSimpleName());
    }

    /**
     * Calls parent constructor
     *
     * @param name Name of the service
     */
    public WhiteLabelIntentService(String name) {
        super(name);
    }

    /**
     * Process a pushed message from google.
     * Parse the message to determine which action to take
     *
     * @param intent Intent with GMS payload to be processed
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // Every path ends in super.onHandleIntent, including empty extras and unknown types.
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // Get the message type. Only the RECEIVE action has a type; any other action gives null, so
        // none of the branches below match.
        String messageType = gcm.getMessageType(intent);
        // Log for debugging
        Log.i(TAG, "onHandleIntent:\nintent: " + intent.toString() + "\n\ttype: " + messageType + "\n\textras: " + extras.toString());
        if (!extras.isEmpty()) {
            // These are the message received from google
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                // Error sending
                Logger.warn(TAG, "Send error: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                // Messages were deleted on the server
                Logger.warn(TAG, "Deleted messages on server: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                // Received a push message
                // Parse the JSON payload from the extras
                ObjectMapper pushPayloadMapper = new ObjectMapper();
                // Extra fields in the payload are ignored instead of failing the whole parse.
                pushPayloadMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                PushPayload payload = null;
                try {
                    payload = pushPayloadMapper.readValue(extras.getString("payload"), PushPayload.class);
                } catch (Exception e) {
                    // On failure payload stays null: no notification is shown, but the message is
                    // still logged below.
                    Logger.error(TAG, "Unable to parse GCM message", e);
                }
                if (payload != null) {
                    // Create the notification
                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    Uri data = null;
                    String msg = null;

                    // If the issueID is -1, we should intent to the library and have the user choose
                    // Otherwise, intent directly to that issue
                    if (payload == null || payload.getIssueId() == -1) {
                        data = Uri.parse("internal://library/open");
                    } else {
                        data = Uri.parse("internal://issue/" + payload.getIssueId());
                    }

                    // Show the specific alert, otherwise show a generic new issue message
                    if (payload != null && payload.alert != null) {
                        msg = payload.alert;
                    } else {
                        msg = getResources().getString(R.string.push_new_issue_message);
                        // "%&" in the resource string is the placeholder for the issue name; with
                        // no issue it becomes empty.
                        msg = msg.replace("%&", payload.issue != null ? payload.issue.name : "");
                    }

                    // Opens WhiteLabelActivity with ACTION_VIEW and the internal URI built above.
                    PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(Intent.ACTION_VIEW, data, this, WhiteLabelActivity.class), 0);
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.app_icon);
                    builder.setContentTitle(getResources().getString(R.string.brand_app_name));
                    NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle().bigText(msg);
                    builder = builder.setStyle(style);
                    builder.setContentText(msg);
                    builder = builder.setAutoCancel(true);
                    builder.setContentIntent(contentIntent);
                    // Post the notification
                    notificationManager.notify(1, builder.build());
                }
                // Log for debugging
                Logger.info(TAG, "Received message: " + extras.toString());
            }
        }
        super.onHandleIntent(intent);
    }
}
