/*
 * Drives the launcher activity over the demo issue through Robolectric. start seeds the content
 * preference and brings the activity up; the tests use it to check push registration, connectivity
 * reporting via the default EventBus, and tap and Back handling. The test object subscribes to the
 * bus only in the connectivity test, and tearDown always unregisters it because the default bus
 * outlives each test.
 */
package com.alvavex.svenbenny.applib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.alvavex.svenbenny.applib.events.NetworkConnectivityEvent;
import com.alvavex.svenbenny.applib.push.PushNotificationManager;
import com.alvavex.svenbenny.mibkit.views.DrawerView;
import com.alvavex.svenbenny.mibkit.views.IssueViewPager;
import com.alvavex.svenbenny.whitelabelapplication.WhiteLabelActivity;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * The reader's start (push registration), its chrome and its connectivity watch, in the launcher
 * activity over the demo issue.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderActivityTest {

    /**
     * Last connectivity event the bus delivered to this test. It stays null until the test
     * registers.
     */
    private NetworkConnectivityEvent connectivity;

    /**
     * EventBus subscriber found by its onEvent name. It is called on the posting thread, here the
     * main looper.
     */
    public void onEvent(NetworkConnectivityEvent e) {
        connectivity = e;
    }

    @After
    public void tearDown() {
        // The default bus is process-wide, so a registered test instance would otherwise keep
        // receiving events.
        EventBus.getDefault().unregister(this);
    }

    /** The launcher activity over the demo issue, as after its first start. */
    public static ActivityController<WhiteLabelActivity> start(Intent intent) {
        // Written before the activity is built so that its content fragment opens the demo issue
        // from its first start.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.alvavex.svenbenny.mibkit.ContentFragment", Context.MODE_PRIVATE)
                .edit().putString("issue", new File("src/main/issues/demo").getAbsolutePath()).commit();
        // setup() runs create, start, resume and visible. The idle that follows runs work those
        // callbacks posted to the main looper.
        final ActivityController<WhiteLabelActivity> controller = Robolectric.buildActivity(WhiteLabelActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Issue 9, job 5: push registration runs at the start, except on an Amazon device. */
    @Test
    public void pushRegistrationRunsAtStartExceptOnAmazonDevices() {
        final PushNotificationManager push = PushNotificationManager.getInstance(RuntimeEnvironment.getApplication());
        // The manager is a singleton that may keep state from earlier starts, so the flag is
        // cleared before the first start.
        push.initialized = false;
        // Robolectric's Build is patched by reflection. The second start sets the value back
        // before asserting that registration happens.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Amazon");
        start(new Intent(Intent.ACTION_MAIN)).pause().stop().destroy();
        assertFalse(push.initialized);

        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "robolectric");
        final ActivityController<WhiteLabelActivity> reader = start(new Intent(Intent.ACTION_MAIN));
        assertTrue(push.initialized);
        assertNotNull(push.cloudMessaging);
        assertTrue(PushNotificationManager.refreshOnResume);
        reader.pause().stop().destroy();
    }

    /** Issue 11, job 6: offline, the connectivity receiver is registered and reports the connection. */
    @Test
    public void offlineTheConnectivityReceiverReportsTheConnection() {
        final Application app = RuntimeEnvironment.getApplication();
        final ActivityController<WhiteLabelActivity> reader = start(new Intent(Intent.ACTION_MAIN));
        // Posted before register, so connectivity can only hold an event that the broadcast
        // receiver sends in reply.
        final NetworkConnectivityEvent offline = new NetworkConnectivityEvent();
        offline.startBroadcastReceiver = true;
        EventBus.getDefault().post(offline);
        EventBus.getDefault().register(this);

        // If the receiver posts nothing, connectivity stays null and the assertion below fails
        // with a NullPointerException.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(connectivity.hasConnection);
        reader.pause().stop().destroy();
    }

    /** A tap on the page at x, once the double-tap time is over. */
    private static void tap(WhiteLabelActivity activity, float x) {
        // Taps land halfway down the decor. x alone selects between the middle and the edges.
        final float y = activity.getWindow().getDecorView().getHeight() / 2f;
        final long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // A single tap is confirmed only after the double-tap timeout has passed. Advancing 500 ms
        // lets that delayed callback run and keeps the next tap from pairing with this one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Issue 6, job 5: a tap in the middle of a page shows the chrome (action bar and scrubber) and
     * another hides it, a tap at an edge turns the page; Back closes the chrome before it ends the
     * reader.
     */
    @Test
    public void aTapTogglesTheChromeOrTurnsThePageAndBackClosesTheChromeFirst() {
        final ActivityController<WhiteLabelActivity> reader = start(new Intent(Intent.ACTION_MAIN));
        final WhiteLabelActivity activity = reader.get();
        final DrawerView scrubber = (DrawerView) activity.findViewById(ViewIds.scrubber_drawer);
        final IssueViewPager pager = (IssueViewPager) activity.findViewById(com.alvavex.svenbenny.mibkit.ViewIds.pager);
        // For example, a width of 600 puts the middle taps at x 300 and the edge taps at 598 and
        // 2.
        final int width = activity.getWindow().getDecorView().getWidth();
        assertFalse(activity.getActionBar().isShowing());

        tap(activity, width / 2f);
        assertTrue(activity.getActionBar().isShowing());
        assertTrue(scrubber.isOpen);
        tap(activity, width / 2f);
        assertFalse(activity.getActionBar().isShowing());
        assertFalse(scrubber.isOpen);

        // Starting with the chrome hidden on page 0, the right edge moves to page 1 and the left
        // edge back to page 0.
        tap(activity, width - 2);
        assertEquals(1, pager.getCurrentItem());
        tap(activity, 2);
        assertEquals(0, pager.getCurrentItem());

        // Reopens the chrome so that the first Back has something to close.
        tap(activity, width / 2f);
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.getActionBar().isShowing());
        assertFalse(scrubber.isOpen);
        assertFalse(activity.isFinishing());
        // With the chrome already closed, the second Back finishes the activity.
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        reader.pause().stop().destroy();
    }
}
