package com.alvavex.svenbenny.applib.analytics;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.alvavex.svenbenny.mibkit.events.AnalyticsEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AnalyticsTrackerTest {

    private static AnalyticsSession session(int type, String key) {
        final AnalyticsSession s = new AnalyticsSession();
        s.type = type;
        s.key = key;
        return s;
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(AnalyticsTracker.getInstance());
        AnalyticsTracker.enabled = false;
    }

    /** The app config arrives twice (cached, then from the network): both set the tracker up. */
    @Test
    public void eachConfigEventSetsTheSessionsUp() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final AnalyticsTracker tracker = AnalyticsTracker.getInstance();
        final ArrayList<AnalyticsSession> sessions = new ArrayList<AnalyticsSession>();
        sessions.add(session(3, "flurry-key"));
        final AnalyticsSession omniture = session(4, "suite");
        omniture.trackingServer = "metrics.example.com";
        sessions.add(omniture);

        tracker.initialize(activity, sessions);
        tracker.initialize(activity, sessions);

        assertTrue(EventBus.getDefault().isRegistered(tracker));
        assertSame(sessions, tracker.targets);
        final AnalyticsEvent screen = new AnalyticsEvent();
        screen.mScreenTag = "about";
        tracker.onEventBackgroundThread(screen);
    }
}
