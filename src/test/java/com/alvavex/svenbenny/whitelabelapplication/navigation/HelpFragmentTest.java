/*
 * Adds a HelpFragment built with a help issue path to a plain FragmentActivity, under the plain
 * Application rather than the app's own. It checks that the fragment posts a LoadNewMIBEvent
 * carrying that path and vertical start 0.
 */
package com.alvavex.svenbenny.whitelabelapplication.navigation;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.support.v4.app.FragmentActivity;

import com.alvavex.svenbenny.applib.events.LoadNewMIBEvent;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HelpFragmentTest {

    private LoadNewMIBEvent received;

    public void onEvent(LoadNewMIBEvent e) {
        received = e;
    }

    @After
    public void tearDown() {
        // The test subscribes on the process-wide default bus, so it leaves it after each run.
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void helpOpensTheHelpIssueInTheReader() {
        final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Registered after the activity is set up, so the only event expected is the one caused by
        // adding the fragment.
        EventBus.getDefault().register(this);

        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, HelpFragment.newInstance("/data/files/demo/help_1280_800_160"), "help").commit();
        // Running the commit now puts the fragment through its lifecycle, and posts the event,
        // before the assertions.
        activity.getSupportFragmentManager().executePendingTransactions();

        assertEquals("/data/files/demo/help_1280_800_160", received.mMIBPath);
        assertEquals(0, received.mStartVertical);
    }
}
