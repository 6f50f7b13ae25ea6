/*
 * Builds a one-vertical issue in a temporary folder before every test and opens it in a reader.
 * Its deck has two 1024-high slides; its tower has a zoomable image block followed by a transition
 * to slide "b" and four more 1024-high blocks, five blocks tall in all. Tests scroll the tower,
 * dispatch synthetic touches through the decor view, post bus events, or reopen the reader on a
 * different vertical.xml with reopen, which destroys the current reader first. After tears down
 * whichever reader is open last. One test checks IssueBorder layout arithmetic without any reader.
 */
package com.alvavex.svenbenny.mibkit.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.alvavex.svenbenny.applib.fragments.IssueFragmentTest;
import com.alvavex.svenbenny.mibkit.ViewIds;
import com.alvavex.svenbenny.mibkit.activities.MediaActivity;
import com.alvavex.svenbenny.mibkit.events.AnalyticsEvent;
import com.alvavex.svenbenny.mibkit.events.ScrollToBlockEvent;
import com.alvavex.svenbenny.mibkit.events.VerticalSelectedEvent;
import com.alvavex.svenbenny.mibkit.model.Alignment;
import com.alvavex.svenbenny.mibkit.model.Block;
import com.alvavex.svenbenny.mibkit.utils.IssueBorder;
import com.alvavex.svenbenny.mibkit.utils.ViewUtils;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * One vertical with a two-slide deck and a tower five pages tall, the first block a zoomable image:
 * job 3 (the deck follows the tower, blocks attach and detach) and job 4 (zoom). Other verticals,
 * opened in its place, for a tower alone, a missing vertical.xml and a recreated reader.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VerticalViewTest {
    /**
     * Each test gets a fresh folder, so issues from reopen never collide with the tall issue.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ActivityController<FragmentActivity> controller;
    /**
     * AnalyticsEvents received while this test is registered on the bus.
     */
    private final List<AnalyticsEvent> analytics = new ArrayList<AnalyticsEvent>();

    @Before
    public void openTallIssue() throws Exception {
        File issue = folder.newFolder("tall");
        new File(issue, "verticals/v").mkdirs();
        write(new File(issue, "issue.xml"), "<issue guid=\"tall\" width=\"768\" height=\"1024\"><vertical id=\"v\" directory=\"v\" title=\"V\"/></issue>");
        // The zoom block needs a real image for ZoomImageView to load; the other blocks point at
        // "none.png", which the folder does not contain.
        String image = "file://" + new File("src/main/issues/demo/verticals/cover/assets/images/cover.png").getAbsolutePath();
        // The transition written after the zoom block belongs to t1, the second block, so reaching
        // t1 moves the deck to slide "b".
        StringBuilder tower = new StringBuilder("<block id=\"zoom\" type=\"image\" width=\"768\" height=\"1024\" max-zoom=\"2\""
                + " initial-width=\"768\" initial-height=\"1024\"><img src=\"" + image + "\"/></block><transition to-slide=\"b\"/>");
        // i runs from 1 to 4, adding t1 to t4 after the zoom block.
        for (int i = 1; i < 5; i++) {
            tower.append("<block id=\"t" + i + "\" type=\"image\" width=\"768\" height=\"1024\"><img src=\"none.png\"/></block>");
        }
        write(new File(issue, "verticals/v/vertical.xml"), "<vertical vertical-id=\"v\" tower-and-deck=\"1\"><deck>"
                + "<slide slide-id=\"a\" height=\"1024\"/><slide slide-id=\"b\" height=\"1024\"/></deck><tower>" + tower + "</tower></vertical>");
        controller = IssueFragmentTest.open(issue.getAbsolutePath());
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    private static void write(File file, String text) throws Exception {
        FileWriter writer = new FileWriter(file);
        writer.write(text);
        writer.close();
    }

    @Test
    public void theDeckFollowsTheTowerAndBlocksComeAndGo() {
        TowerScrollView tower = (TowerScrollView) controller.get().findViewById(ViewIds.TowerView);
        DeckViewPager deck = (DeckViewPager) controller.get().findViewById(ViewIds.deckViewPager);
        View frame = tower.findViewById(ViewIds.towerFrame);
        // Block views take the positiveHash of their block id as their view id.
        int zoomId = ViewUtils.positiveHash("zoom");
        assertEquals(0, deck.getCurrentItem());
        assertNotNull(frame.findViewById(zoomId));

        // the block holding the transition comes past the middle of the screen
        tower.scrollTo(0, tower.getHeight());
        assertEquals(1, deck.getCurrentItem());
        assertEquals("b", deck.getCurrentSlide().name);

        // The frame's full height is more than can be scrolled, so the tower stops at its bottom.
        // The far-off zoom block is detached while t4 is attached.
        tower.scrollTo(0, frame.getHeight());
        assertNull(frame.findViewById(zoomId));
        assertNotNull(frame.findViewById(ViewUtils.positiveHash("t4")));

        // Returning to the top brings the deck back to slide "a" and attaches the zoom block
        // again.
        tower.scrollTo(0, 0);
        assertEquals(0, deck.getCurrentItem());
        assertNotNull(frame.findViewById(zoomId));
    }

    @Test
    public void aDoubleTapZoomsTheImageAndADragPansIt() throws Exception {
        ZoomImageView zoom = (ZoomImageView) controller.get().findViewById(ViewUtils.positiveHash("zoom"));
        // The image loads off the main thread; the loop waits up to 100 × 20 ms for the drawable,
        // idling the looper so its result can be applied.
        for (int i = 0; i < 100 && zoom.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View root = controller.get().getWindow().getDecorView();
        int[] at = new int[2];
        zoom.getLocationOnScreen(at);
        float x = at[0] + zoom.getWidth() / 2f;
        float y = at[1] + zoom.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Two taps 100 ms apart at the view's centre form a double tap; each pair shares its down
        // time.
        touch(root, t, t, MotionEvent.ACTION_DOWN, x, y);
        touch(root, t, t + 10, MotionEvent.ACTION_UP, x, y);
        touch(root, t + 100, t + 100, MotionEvent.ACTION_DOWN, x, y);
        touch(root, t + 100, t + 110, MotionEvent.ACTION_UP, x, y);
        // Idling 500 ms lets the zoom animation finish at the block's max-zoom of 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(2f, zoom.getCurrentZoom(), 0.01f);

        float left = zoom.getImageOffset().x;
        t = SystemClock.uptimeMillis();
        touch(root, t, t, MotionEvent.ACTION_DOWN, x, y);
        // A 30 px drag to the right while zoomed should move the image offset by the same 30 px,
        // within half a pixel.
        touch(root, t, t + 10, MotionEvent.ACTION_MOVE, x + 30, y);
        touch(root, t, t + 20, MotionEvent.ACTION_UP, x + 30, y);
        assertEquals(left + 30, zoom.getImageOffset().x, 0.5f);
        assertTrue(zoom.getCurrentZoom() > 1f);
    }

    @Test
    public void onceADragOfTheTowerSettlesTheDeckMayTakeGesturesAgain() {
        TowerScrollView tower = (TowerScrollView) controller.get().findViewById(ViewIds.TowerView);
        // Starting at 1100 leaves room to scroll in either direction.
        tower.scrollTo(0, 1100);
        View root = controller.get().getWindow().getDecorView();
        int[] at = new int[2];
        tower.getLocationOnScreen(at);
        float x = at[0] + tower.getWidth() / 2f;
        // Touching at three quarters of the tower's height leaves room for the 400 px upward drag.
        float y = at[1] + tower.getHeight() * 3 / 4f;
        long t = SystemClock.uptimeMillis();
        touch(root, t, t, MotionEvent.ACTION_DOWN, x, y);
        // Ten moves of 40 px each, 10 ms apart, make a drag of 400 px in all.
        for (int i = 1; i <= 10; i++) {
            touch(root, t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y - 40 * i);
        }
        assertTrue(tower.dragging);
        touch(root, t, t + 110, MotionEvent.ACTION_UP, x, y - 400);
        // Two seconds of looper time let the fling after the release settle, which clears the
        // dragging flag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(tower.dragging);
    }

    /** Closes the tall issue and opens one vertical "v" of the given vertical.xml in its place. */
    private void reopen(String vertical) throws Exception {
        controller.pause().stop().destroy();
        File issue = folder.newFolder();
        new File(issue, "verticals/v").mkdirs();
        write(new File(issue, "issue.xml"), "<issue guid=\"other\" width=\"768\" height=\"1024\"><vertical id=\"v\" directory=\"v\" title=\"V\"/></issue>");
        if (vertical != null) {
            write(new File(issue, "verticals/v/vertical.xml"), vertical);
        }
        controller = IssueFragmentTest.open(issue.getAbsolutePath());
    }

    public void onEvent(AnalyticsEvent e) {
        analytics.add(e);
    }

    @Test
    public void leavingTheArticleReportsTheSecondsItWasViewed() {
        // Advancing the looper clock by 65 seconds stands for the time the article was on screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65));
        // Registration is brief, so only the analytics posted while leaving the article are
        // collected.
        EventBus.getDefault().register(this);
        VerticalSelectedEvent other = new VerticalSelectedEvent();
        // Selecting position 1 of the same issue guid "tall" leaves article 0.
        other.mPosition = 1;
        other.mIssueGUID = "tall";
        EventBus.getDefault().post(other);
        EventBus.getDefault().unregister(this);
        assertEquals("Article Viewed", analytics.get(0).mEventDescription);
        // The duration is reported in whole seconds and as a String.
        assertEquals("65", analytics.get(0).mParameters.get("duration"));
    }

    @Test
    public void aBottomPinnedBlockSitsItsDistanceAboveThePageBottom() {
        DisplayMetrics metrics = new DisplayMetrics();
        metrics.widthPixels = 1000;
        metrics.heightPixels = 800;
        // a page 500 wide and 600 high: its right edge at 750, its bottom at 700
        IssueBorder border = new IssueBorder(metrics, Configuration.ORIENTATION_LANDSCAPE, 600, 500);
        Block block = new Block();
        block.verticalAnchor = Alignment.BOTTOM;
        // The block is pinned 100 from the bottom of the page, not of the screen.
        block.bottom = 100;
        assertEquals(500, ViewUtils.createLayoutParams(block, border).topMargin);
    }

    @Test
    public void aTowerOnlyVerticalScrollsToABlock() throws Exception {
        String block = " type=\"image\" width=\"768\" height=\"1024\"><img src=\"none.png\"/></block>";
        // Without tower-and-deck the vertical has a tower only; the three blocks are 1024 high
        // each.
        reopen("<vertical vertical-id=\"v\"><tower><block id=\"t0\"" + block + "<block id=\"t1\"" + block + "<block id=\"t2\"" + block + "</tower></vertical>");
        ScrollToBlockEvent event = new ScrollToBlockEvent();
        // Position 0 picks the only vertical, and t1 is the block to scroll to.
        event.mPosition = 0;
        event.mBlockID = "t1";
        EventBus.getDefault().post(event);
        View tower = controller.get().findViewById(ViewIds.TowerView);
        // the block's top, less the border above the tower
        assertEquals(tower.findViewById(ViewUtils.positiveHash("t1")).getTop() - tower.getTop(), tower.getScrollY());
    }

    @Test
    public void aVerticalWithoutItsFileSavesItsState() throws Exception {
        reopen(null);
        // The test passes if saving state throws nothing for a vertical whose file is missing.
        controller.saveInstanceState(new Bundle());
    }

    @Test
    public void aFullscreenVideoDoesNotStartAgainWhenTheReaderIsRecreated() throws Exception {
        // The fullscreen media has auto-start="1", so opening the reader alone starts
        // MediaActivity.
        reopen("<vertical vertical-id=\"v\"><tower><block id=\"film\" type=\"media\" width=\"768\" height=\"120\">"
                + "<media src=\"video/clip.mp4\" mediatype=\"fullscreen\" mediaid=\"film\" auto-start=\"1\"/></block></tower></vertical>");
        assertEquals(MediaActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());

        // After the reader is recreated, no second start of MediaActivity may be queued.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    private static void touch(View root, long down, long time, int action, float x, float y) {
        // A meta state of 0 means no modifier keys; dispatching from the decor view lets every
        // parent intercept as it would a real touch.
        MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
        root.dispatchTouchEvent(event);
        event.recycle();
    }
}
