package com.alvavex.svenbenny.applib;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Looper;
import android.view.KeyEvent;

import com.alvavex.svenbenny.applib.events.NetworkConnectivityEvent;
import com.alvavex.svenbenny.applib.events.SlidingMenuEvent;
import com.alvavex.svenbenny.applib.push.PushNotificationManager;
import com.alvavex.svenbenny.mibkit.events.SingleTapEvent;
import com.alvavex.svenbenny.mibkit.views.DrawerView;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * The reader's start (push registration), its chrome and its connectivity watch, in a
 * ReaderActivity that only adds the sliding-menu handler.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReaderActivityTest {

    public static class Reader extends ReaderActivity {
        @Override
        public void onEvent(SlidingMenuEvent e) {
        }
    }

    private NetworkConnectivityEvent connectivity;

    public void onEvent(NetworkConnectivityEvent e) {
        connectivity = e;
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    private static ActivityController<Reader> start() {
        final ActivityController<Reader> controller = Robolectric.buildActivity(Reader.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Issue 9, job 5: push registration runs at the start, except on an Amazon device. */
    @Test
    public void pushRegistrationRunsAtStartExceptOnAmazonDevices() {
        final PushNotificationManager push = PushNotificationManager.getInstance(RuntimeEnvironment.getApplication());
        push.initialized = false;
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Amazon");
        start().pause().stop().destroy();
        assertFalse(push.initialized);

        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "robolectric");
        final ActivityController<Reader> reader = start();
        assertTrue(push.initialized);
        assertNotNull(push.cloudMessaging);
        assertTrue(PushNotificationManager.refreshOnResume);
        reader.pause().stop().destroy();
    }

    /** Issue 11, job 6: offline, the connectivity receiver is registered and reports the connection. */
    @Test
    public void offlineTheConnectivityReceiverReportsTheConnection() {
        final Application app = RuntimeEnvironment.getApplication();
        final ActivityController<Reader> reader = start();
        final NetworkConnectivityEvent offline = new NetworkConnectivityEvent();
        offline.startBroadcastReceiver = true;
        EventBus.getDefault().post(offline);
        EventBus.getDefault().register(this);

        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(connectivity.hasConnection);
        reader.pause().stop().destroy();
    }

    /** Issue 6, job 5: a tap shows the chrome (action bar and scrubber), Back closes it before it ends the reader. */
    @Test
    public void aTapTogglesTheChromeAndBackClosesItFirst() throws Exception {
        final ActivityController<Reader> reader = start();
        for (int i = 0; i < 100 && reader.get().getSupportFragmentManager().findFragmentByTag("content") == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        final Reader activity = reader.get();
        final DrawerView scrubber = (DrawerView) activity.findViewById(ViewIds.scrubber_drawer);
        assertFalse(activity.getActionBar().isShowing());

        EventBus.getDefault().post(new SingleTapEvent());
        assertTrue(activity.getActionBar().isShowing());
        assertTrue(scrubber.isOpen);

        activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.getActionBar().isShowing());
        assertFalse(scrubber.isOpen);
        assertFalse(activity.isFinishing());
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        reader.pause().stop().destroy();
    }
}
