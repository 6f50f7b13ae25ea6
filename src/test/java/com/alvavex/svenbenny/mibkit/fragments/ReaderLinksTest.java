/*
 * Checks that taps on the demo issue's links reach their effects in a reader opened on that issue.
 * The test registers itself on the default EventBus to catch the AudioPlaylistEvent that a media
 * link posts, and finds each link's touch target by searching the page's view tree for the
 * ClickableView whose source URI matches. Popup links are checked by the visibility of the popup
 * block, and a posted JumpEvent is checked by the pager's current item. Main-looper idling after
 * each step lets work the reader posts to the looper run before the assertions.
 */
package com.alvavex.svenbenny.mibkit.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.alvavex.svenbenny.applib.fragments.IssueFragmentTest;
import com.alvavex.svenbenny.mibkit.ViewIds;
import com.alvavex.svenbenny.mibkit.adapters.IssuePagerAdapter;
import com.alvavex.svenbenny.mibkit.events.AudioPlaylistEvent;
import com.alvavex.svenbenny.mibkit.events.JumpEvent;
import com.alvavex.svenbenny.mibkit.model.ClickableView;
import com.alvavex.svenbenny.mibkit.utils.ViewUtils;
import com.alvavex.svenbenny.mibkit.views.IssueViewPager;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;

/**
 * Jobs 1 to 3 in the reader: taps on the demo's links open the popup, play the playlist audio and
 * jump to a vertical.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ReaderLinksTest {

    /**
     * Last AudioPlaylistEvent received; it stays null until a media link is tapped after
     * registration.
     */
    private AudioPlaylistEvent audio;

    /**
     * EventBus calls onEvent on the thread that posts, so the click's event is stored before
     * performClick returns.
     */
    public void onEvent(AudioPlaylistEvent e) {
        audio = e;
    }

    @After
    public void tearDown() {
        // The test registers with the process-wide default bus, so unregistering here keeps this
        // instance from receiving later tests' events.
        EventBus.getDefault().unregister(this);
    }

    /** The touch target of the link to url in the page's views. */
    static View link(View view, String url) {
        // Depth-first, pre-order search: the first ClickableView whose source URI string equals
        // url exactly is returned, ahead of any deeper match.
        if (view instanceof ClickableView && url.equals(((ClickableView) view).clickableArea.getSourceUri().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = link(((ViewGroup) view).getChildAt(i), url);
                if (found != null) {
                    return found;
                }
            }
        }
        // Returned when neither this view nor any of its descendants carries the link.
        return null;
    }

    @Test
    public void linksOfTheDemoReachTheirResults() {
        ActivityController<FragmentActivity> controller = IssueFragmentTest.open(new File("src/main/issues/demo").getAbsolutePath());
        IssueViewPager pager = (IssueViewPager) controller.get().findViewById(ViewIds.pager);
        IssuePagerAdapter adapter = (IssuePagerAdapter) pager.getAdapter();
        // Registering after the reader has opened means only events from the taps below are
        // captured.
        EventBus.getDefault().register(this);

        // media://theme/play on the cover: the audio is in the playlist
        link(adapter.getVerticalFragment(0).getView(), "media://theme/play").performClick();
        // No looper idle is needed here because the event is delivered during the click itself.
        assertEquals("play", audio.mAction);

        pager.setCurrentItem(1);
        // Idling lets the pager's queued work run so the feature vertical's fragment has a view to
        // search.
        shadowOf(Looper.getMainLooper()).idle();
        View feature = adapter.getVerticalFragment(1).getView();
        // Block views use the positiveHash of the block id as their view id, so the popup block
        // "note" is found by that hash.
        View note = feature.findViewById(ViewUtils.positiveHash("note"));
        assertEquals(View.GONE, note.getVisibility());
        link(feature, "popup://note/open").performClick();
        // The visibility change is checked only after the posted work has run, which is why every
        // click is followed by an idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, note.getVisibility());
        link(feature, "popup://note/close").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, note.getVisibility());

        // a toc entry's jump://cover
        JumpEvent jump = new JumpEvent();
        // The path "/cover" names the first vertical, so after the jump the pager returns to item
        // 0.
        jump.mPath = "/cover";
        EventBus.getDefault().post(jump);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, pager.getCurrentItem());
        controller.pause().stop().destroy();
    }
}
