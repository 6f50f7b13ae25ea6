/*
 * Checks that WebFragment's back, forward and reload menu items report the click as not handled
 * while there is no web page for them to act on.
 */
package com.alvavex.svenbenny.applib.fragments;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.alvavex.svenbenny.applib.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Job 28, the in-app browser: WebFragment's menu in a plain FragmentActivity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebFragmentTest {

    @Test
    public void beforeTheWebViewExistsBackForwardAndReloadDoNothing() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = controller.get();
        // The fragment is added by tag only, with no container id. Idling runs the commit so its
        // menu items are in place.
        activity.getSupportFragmentManager().beginTransaction().add(new WebFragment(), "web").commit();
        shadowOf(Looper.getMainLooper()).idle();

        // clickMenuItem returns the handler's result, so false means the item did nothing and
        // declined the click.
        assertFalse(shadowOf(activity).clickMenuItem(ViewIds.back));
        assertFalse(shadowOf(activity).clickMenuItem(ViewIds.forward));
        assertFalse(shadowOf(activity).clickMenuItem(ViewIds.reload));
        controller.pause().stop().destroy();
    }
}
