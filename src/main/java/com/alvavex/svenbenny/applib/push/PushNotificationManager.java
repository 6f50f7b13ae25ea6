/*
 * Holds a process-wide singleton for push registration, plus static lifecycle hooks. getInstance
 * keeps the application context. cloudMessaging is a public field that must be assigned before
 * registerInBackground runs. The registration id is written to private preferences on a worker
 * thread and then logged, while getRegistrationId reads the stored copy rather than the field. The
 * start and pause hooks alone toggle the static refreshOnResume flag.
 */
package com.alvavex.svenbenny.applib.push;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.alvavex.svenbenny.mibkit.utils.Logger;

import java.io.IOException;

import woodland.exploremore.R;

/**
 * Push registration with Google Cloud Messaging, and the push hooks of the activity lifecycle.
 * The activity checks Play services, then registers when no registration id is stored yet; the id
 * GCM gives is kept in the preferences "PushNotifications".
 */
public final class PushNotificationManager {

    private static final String TAG = PushNotificationManager.class.getSimpleName();

    private static final String PREFERENCES_NAME = "PushNotifications";
    private static final String REGISTRATION_ID_KEY = "registration_id";

    /**
     * Created lazily under the class lock in getInstance and never replaced.
     */
    private static PushNotificationManager instance;

    /**
     * True from an activity start to the next pause: the activity then asks Appboy for new
     * slide-ups when it resumes.
     */
    public static boolean refreshOnResume = false;

    public GoogleCloudMessaging cloudMessaging;

    public Context context;

    /**
     * Set only by a successful registration; getRegistrationId reads the preferences instead, so
     * this field is null in a process that has not registered yet.
     */
    public String registrationId;

    public boolean initialized = false;

    private PushNotificationManager(Context context) {
        this.context = context;
    }

    public static synchronized PushNotificationManager getInstance(Context context) {
        if (instance == null) {
            // The application context outlives any activity, so holding it in a static keeps no
            // activity alive; later calls ignore their context argument.
            instance = new PushNotificationManager(context.getApplicationContext());
        }
        return instance;
    }

    public static void onActivityStarted(Activity activity) {
        // One flag serves all activities: a start in any activity sets it and a pause in any
        // activity clears it, so with two activities the last call wins.
        refreshOnResume = true;
    }

    public static void onActivityPaused(Activity activity) {
        refreshOnResume = false;
    }

    /**
     * Nothing is kept past a stop: the next start sets refreshOnResume again.
     */
    public static void onActivityStopped(Activity activity) {
    }

    /**
     * False, and logged, when Google Play services are missing on the device.
     */
    public boolean checkPlayServices(Activity activity) {
        // Any non-zero code, such as the services app being missing or needing an update, returns
        // false; the code is only logged here.
        final int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        // 0 is ConnectionResult.SUCCESS
        if (resultCode != 0) {
            Logger.info(TAG, "Google Play services not available: " + resultCode);
            return false;
        }
        return true;
    }

    /**
     * The stored registration id, or "" when there is none.
     */
    public String getRegistrationId() {
        // The id lives in preferences, so it survives restarts and is read back here on each call.
        return getPreferences().getString(REGISTRATION_ID_KEY, "");
    }

    /**
     * Registers with GCM on a new thread. The id GCM gives is stored and handled; a failure is
     * logged, and the next activity start tries again.
     */
    public void registerInBackground() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // register blocks on the network, so it runs off the main thread; the sender
                    // id comes from the brand_gcm_sender_id string resource.
                    registrationId = cloudMessaging.register(context.getString(R.string.brand_gcm_sender_id));
                    // The id is stored before handleRegistrationId runs, so a failure there does
                    // not lose it; apply writes to disk asynchronously.
                    getPreferences().edit().putString(REGISTRATION_ID_KEY, registrationId).apply();
                    handleRegistrationId();
                } catch (IOException e) {
                    // Only IOException is caught; the thread then ends and registrationId keeps
                    // its previous value.
                    Logger.error(TAG, "GCM registration failed", e);
                }
            }
        }).start();
    }

    /**
     * Logs the registration id: the ServicePlus back end has no call that takes it.
     */
    public void handleRegistrationId() {
        Logger.debug(TAG, "GCM registration id: " + registrationId);
    }

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
