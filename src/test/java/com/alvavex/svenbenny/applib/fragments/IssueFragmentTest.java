/*
 * Opens the demo issue in a plain FragmentActivity with IssueFragment and checks reading
 * behaviour. It checks that the issue opens at the saved page, that a swipe selects the next
 * vertical and posts selection and analytics events, and that the scrubber drawer jumps to a page
 * and saves its open state. The static open helper and DEMO are also used by other tests to get a
 * laid-out reader. Recorder turns EventBus events into strings so tests can match them with
 * contains.
 */
package com.alvavex.svenbenny.applib.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.alvavex.svenbenny.mibkit.ViewIds;
import com.alvavex.svenbenny.mibkit.adapters.IssuePagerAdapter;
import com.alvavex.svenbenny.mibkit.events.AnalyticsEvent;
import com.alvavex.svenbenny.mibkit.events.VerticalSelectedEvent;
import com.alvavex.svenbenny.mibkit.views.IssueViewPager;
import com.alvavex.svenbenny.mibkit.views.ScrubberDrawer;
import com.alvavex.svenbenny.mibkit.views.ScrubberView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Reading the demo issue through IssueFragment and PagerFactory, in a plain FragmentActivity:
 * job 1 (open at the remembered page), job 2 (paging) and job 5 (the scrubber).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IssueFragmentTest {
    /**
     * An absolute path to the demo issue in the source tree, resolved from the working directory.
     */
    static final String DEMO = new File("src/main/issues/demo").getAbsolutePath();

    /**
     * The activity showing IssueFragment.newInstance(path) as the reader adds it, laid out.
     */
    public static ActivityController<FragmentActivity> open(String path) {
        // setup takes the activity to resumed before the fragment is added.
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        // The image loader singleton is initialised here because the fragment's pages load images
        // through it.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(controller.get()));
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, IssueFragment.newInstance(path), "content").commit();
        // Idling runs the commit and the layout, so the pager and its pages exist when the
        // controller is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * Records each event as one string, in arrival order, for example "selected 1 of demo" or
     * "Article Viewed cover".
     */
    public static class Recorder {
        public final List<Object> events = new ArrayList<Object>();

        public void onEvent(VerticalSelectedEvent e) {
            events.add("selected " + e.mPosition + " of " + e.mIssueGUID);
        }

        public void onEvent(AnalyticsEvent e) {
            // Only the "article" parameter is kept; other analytics parameters are ignored.
            events.add(e.mEventDescription + " " + e.mParameters.get("article"));
        }
    }

    @Test
    public void opensTheIssueAtTheRememberedPage() {
        ActivityController<FragmentActivity> controller = open(DEMO);
        IssueViewPager pager = (IssueViewPager) controller.get().findViewById(ViewIds.pager);
        IssuePagerAdapter adapter = (IssuePagerAdapter) pager.getAdapter();
        // The demo has three verticals, and with no saved page yet it opens at the cover, position
        // 0.
        assertEquals(3, adapter.getCount());
        assertEquals(0, pager.getCurrentItem());
        assertEquals("cover", adapter.getVerticalFragment(0).verticalModel.verticalId);
        assertTrue(adapter.getVerticalFragment(0).selected);

        // The page moves to 2 before the lifecycle ends, so the stored state reflects page 2. The
        // issue path must be in the preference file by the time destroy returns.
        pager.setCurrentItem(2);
        controller.pause().stop().destroy();
        assertEquals(DEMO, RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.alvavex.svenbenny.mibkit.ContentFragment", 0).getString("issue", null));

        // A fresh open of the same path must restore page 2 and mark that vertical's fragment
        // selected.
        controller = open(DEMO);
        pager = (IssueViewPager) controller.get().findViewById(ViewIds.pager);
        assertEquals(2, pager.getCurrentItem());
        assertTrue(((IssuePagerAdapter) pager.getAdapter()).getVerticalFragment(2).selected);
        controller.pause().stop().destroy();
    }

    @Test
    public void aSwipeSelectsTheNextVerticalAndReportsBoth() {
        ActivityController<FragmentActivity> controller = open(DEMO);
        IssueViewPager pager = (IssueViewPager) controller.get().findViewById(ViewIds.pager);
        Recorder recorder = new Recorder();
        EventBus.getDefault().register(recorder);

        // A fake drag leftward by 70% of the pager width (for a width w, −0.7w pixels) goes past
        // the paging threshold, so endFakeDrag settles on the next page.
        pager.beginFakeDrag();
        pager.fakeDragBy(-pager.getWidth() * 0.7f);
        pager.endFakeDrag();
        // Idling lets the settle scroll finish and delivers the selection and analytics events.
        shadowOf(Looper.getMainLooper()).idle();
        // Unregisters before asserting, so the recorder stops collecting events from the default
        // bus.
        EventBus.getDefault().unregister(recorder);

        assertEquals(1, pager.getCurrentItem());
        assertTrue(recorder.events.contains("selected 1 of demo"));
        // Leaving the cover reports it as viewed, and arriving at the feature reports it as
        // entered; both must be present.
        assertTrue(recorder.events.contains("Article Viewed cover"));
        assertTrue(recorder.events.contains("Article Entered feature"));
        IssuePagerAdapter adapter = (IssuePagerAdapter) pager.getAdapter();
        // Selection moves with the page: the cover's fragment is unselected and the feature's is
        // selected.
        assertFalse(adapter.getVerticalFragment(0).selected);
        assertTrue(adapter.getVerticalFragment(1).selected);
        controller.pause().stop().destroy();
    }

    @Test
    public void theScrubberJumpsToAPageAndIsKeptOpen() {
        ActivityController<FragmentActivity> controller = open(DEMO);
        FragmentActivity activity = controller.get();
        ScrubberDrawer drawer = (ScrubberDrawer) activity.findViewById(ViewIds.scrubber_drawer);
        // The drawer starts closed.
        assertFalse(drawer.isOpen);
        drawer.open();
        ScrubberView scrubber = (ScrubberView) activity.findViewById(ViewIds.scrubber);
        // setSelection only moves the scrubber's highlight; after idling, the name label shows
        // that vertical's title while the pager stays put.
        scrubber.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Feature", ((TextView) activity.findViewById(ViewIds.scrubberVerticalName)).getText().toString());

        // An item click, unlike setSelection, moves the pager to that position.
        scrubber.performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ((IssueViewPager) activity.findViewById(ViewIds.pager)).getCurrentItem());

        // Saving state records that the scrubber was open, so a recreated fragment can show it
        // again.
        Bundle state = new Bundle();
        activity.getSupportFragmentManager().findFragmentByTag("content").onSaveInstanceState(state);
        assertTrue(state.getBoolean("scrubberVisible"));
        controller.pause().stop().destroy();
    }
}
