/*
 * Tests on the launcher activity as start() opens it. They cover the sliding menu's screens and
 * badge, the activity's configuration handling, the inclusive issue offer and the analytics
 * sessions built from the app config. configArrives plays the manager's part: it sets appConfig
 * from JSON and posts a successful completion event, then idles. tearDown restores the static
 * flags, sticky events, tracker registration and config that these tests change, so none carries
 * into the next test.
 */
package com.alvavex.svenbenny.whitelabelapplication.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.alvavex.svenbenny.applib.ReaderActivityTest;
import com.alvavex.svenbenny.applib.analytics.AnalyticsSession;
import com.alvavex.svenbenny.applib.analytics.AnalyticsTracker;
import com.alvavex.svenbenny.serviceplus.ServicePlusManager;
import com.alvavex.svenbenny.serviceplus.events.ServicePlusGetAppConfigCompleteEvent;
import com.alvavex.svenbenny.serviceplus.pojos.AppConfig;
import com.alvavex.svenbenny.whitelabelapplication.AppSession;
import com.alvavex.svenbenny.whitelabelapplication.WhiteLabelActivity;
import com.alvavex.svenbenny.whitelabelapplication.events.DownloadMIBEvent;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import woodland.exploremore.R;

/**
 * Issue 11: the sliding menu's screens (job 2), the inclusive issue offer (job 3) and the
 * analytics sessions of the app config (job 5), in the launcher activity over the demo issue.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {

    private WhiteLabelActivity activity;

    @After
    public void tearDown() {
        // A config with subscription_api_enabled turns this static flag on; it is turned off again
        // for the next test.
        WhiteLabelActivity.subscriptionApiEnabled = false;
        EventBus.getDefault().removeAllStickyEvents();
        // The tracker singleton stays registered on the default bus otherwise, and its enabled
        // flag is static.
        EventBus.getDefault().unregister(AnalyticsTracker.getInstance());
        AnalyticsTracker.enabled = false;
        ServicePlusManager.INSTANCE.appConfig = null;
    }

    /** The launcher activity over the demo issue, as after its first start. */
    static WhiteLabelActivity start() {
        // The session keeps the context of the process's first application; each test has its own.
        AppSession.getInstance().currentActivity = RuntimeEnvironment.getApplication();
        // ReaderActivityTest.start drives the activity through its start with a launcher intent.
        return ReaderActivityTest.start(new Intent(Intent.ACTION_MAIN)).get();
    }

    /** The sliding menu's row with this title. */
    private View item(String title) {
        final ArrayList<View> found = new ArrayList<View>();
        activity.findViewById(R.id.menu_fragment).findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        // The matched view is the row's text; its parent is the clickable row. get(0) fails if no
        // row has that title.
        return (View) found.get(0).getParent();
    }

    private void configArrives(String json) throws Exception {
        // Unknown properties are ignored, so a test's JSON can hold only the keys it needs.
        ServicePlusManager.INSTANCE.appConfig = new ObjectMapper()
                .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false).readValue(json, AppConfig.class);
        final ServicePlusGetAppConfigCompleteEvent e = new ServicePlusGetAppConfigCompleteEvent();
        // Marked as a request that succeeded, as the manager would after a finished fetch.
        e.success = true;
        EventBus.getDefault().post(e);
        // Idling runs the work the subscribers post in response.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Job 2: each item opens its screen with its title; Back returns to the issue; the badge. */
    @Test
    public void menuItemsOpenTheirScreensAndBackReturnsToTheIssue() {
        activity = start();
        // Each pair is a menu title and the fragment tag its screen is added under.
        final String[][] screens = {
            { "About", "about" }, { "Favorites", "favorites" }, { "Import/Export", "importexport" },
            { "Live", "live" }, { "Alerts", "alerts" }, { "Feedback", "feedback" } };
        for (String[] screen : screens) {
            item(screen[0]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertNotNull(screen[1], activity.getSupportFragmentManager().findFragmentByTag(screen[1]));
            final TextView title = (TextView) activity.getActionBar().getCustomView().findViewById(R.id.action_bar_title);
            assertEquals(screen[0], title.getText().toString());
        }
        // Back is sent through onKeyUp. Afterwards the feedback screen must be gone and one back
        // stack entry must remain.
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("feedback"));
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());

        // The badge counts true entries in the "Badge New" preferences: keys 1 and 2 are true and
        // 3 is false, so it reads "2". commit writes synchronously.
        activity.getSharedPreferences("Badge New", Context.MODE_PRIVATE).edit()
                .putBoolean("1", true).putBoolean("2", true).putBoolean("3", false).commit();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", ((TextView) item("Issues").findViewById(R.id.sliding_menu_new_items)).getText().toString());
    }

    /** A configuration change the activity handles itself reaches Activity's own handling, as the system checks. */
    @Test
    public void aConfigurationChangeReachesTheActivityBase() {
        activity = start();
        // Activity's own onConfigurationChanged sets mCalled. The framework throws
        // SuperNotCalledException when it is still false after the call, so it is cleared first
        // and checked after.
        ReflectionHelpers.setField(activity, "mCalled", false);
        activity.onConfigurationChanged(new Configuration(activity.getResources().getConfiguration()));
        assertTrue(ReflectionHelpers.<Boolean>getField(activity, "mCalled"));
    }

    /** Job 3: a config naming an inclusive issue offers it once; YES asks for its download. */
    @Test
    public void theInclusiveIssueIsOfferedAndYesDownloadsIt() throws Exception {
        activity = start();
        // Issue 42 is offered in a dialog; its positive button posts a sticky DownloadMIBEvent
        // with id "42" as a string and shows the store library.
        configArrives("{\"inclusive_issue_id\":42}");
        final AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("42", EventBus.getDefault().getStickyEvent(DownloadMIBEvent.class).mMIBId);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("storelibrary"));
    }

    /**
     * Job 5: the config's analytics keys become the tracker's sessions, Omniture's server included.
     * The config comes twice (cached, then from the network), and the second one is applied too:
     * here it enables My Account.
     */
    @Test
    public void theConfigsAnalyticsKeysBecomeSessions() throws Exception {
        activity = start();
        // Four analytics keys plus Omniture's tracking server; each key makes one session.
        final String keys = "\"localytics_key\":\"l\",\"omniture_key\":\"o\",\"omniture_tracking_server\":\"metrics.example.com\","
                + "\"flurry_key\":\"f\",\"google_analytics_key\":\"g\"";
        configArrives("{" + keys + "}");
        // The same keys arrive again with subscription_api_enabled added; the My Account click
        // below depends on this second config being applied.
        configArrives("{" + keys + ",\"subscription_api_enabled\":true}");
        // Still 4 after two configs, so the second one replaces the sessions instead of adding to
        // them.
        assertEquals(4, AnalyticsTracker.getInstance().targets.size());
        // Omniture is second in the tracker's list, index 1, with type 4 and the tracking server
        // from its config.
        final AnalyticsSession omniture = AnalyticsTracker.getInstance().targets.get(1);
        assertEquals(4, omniture.type);
        assertEquals("metrics.example.com", omniture.trackingServer);
        item("My Account").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("myaccount"));
    }
}
