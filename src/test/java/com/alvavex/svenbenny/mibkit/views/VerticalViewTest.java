package com.alvavex.svenbenny.mibkit.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;

import com.alvavex.svenbenny.applib.d.IssueFragmentTest;
import com.alvavex.svenbenny.mibkit.ViewIds;
import com.alvavex.svenbenny.mibkit.utils.ViewUtils;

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

/**
 * One vertical with a two-slide deck and a tower five pages tall, the first block a zoomable image:
 * job 3 (the deck follows the tower, blocks attach and detach) and job 4 (zoom).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VerticalViewTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ActivityController<FragmentActivity> controller;

    @Before
    public void openTallIssue() throws Exception {
        File issue = folder.newFolder("tall");
        new File(issue, "verticals/v").mkdirs();
        write(new File(issue, "issue.xml"), "<issue guid=\"tall\" width=\"768\" height=\"1024\"><vertical id=\"v\" directory=\"v\" title=\"V\"/></issue>");
        String image = "file://" + new File("src/main/issues/demo/verticals/cover/assets/images/cover.png").getAbsolutePath();
        StringBuilder tower = new StringBuilder("<block id=\"zoom\" type=\"image\" width=\"768\" height=\"1024\" max-zoom=\"2\""
                + " initial-width=\"768\" initial-height=\"1024\"><img src=\"" + image + "\"/></block><transition to-slide=\"b\"/>");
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
        int zoomId = ViewUtils.positiveHash("zoom");
        assertEquals(0, deck.getCurrentItem());
        assertNotNull(frame.findViewById(zoomId));

        // the block holding the transition comes past the middle of the screen
        tower.scrollTo(0, tower.getHeight());
        assertEquals(1, deck.getCurrentItem());
        assertEquals("b", deck.getCurrentSlide().name);

        tower.scrollTo(0, frame.getHeight());
        assertNull(frame.findViewById(zoomId));
        assertNotNull(frame.findViewById(ViewUtils.positiveHash("t4")));

        tower.scrollTo(0, 0);
        assertEquals(0, deck.getCurrentItem());
        assertNotNull(frame.findViewById(zoomId));
    }

    @Test
    public void aDoubleTapZoomsTheImageAndADragPansIt() throws Exception {
        ZoomImageView zoom = (ZoomImageView) controller.get().findViewById(ViewUtils.positiveHash("zoom"));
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
        touch(root, t, t, MotionEvent.ACTION_DOWN, x, y);
        touch(root, t, t + 10, MotionEvent.ACTION_UP, x, y);
        touch(root, t + 100, t + 100, MotionEvent.ACTION_DOWN, x, y);
        touch(root, t + 100, t + 110, MotionEvent.ACTION_UP, x, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(2f, zoom.getCurrentZoom(), 0.01f);

        float left = zoom.getImageOffset().x;
        t = SystemClock.uptimeMillis();
        touch(root, t, t, MotionEvent.ACTION_DOWN, x, y);
        touch(root, t, t + 10, MotionEvent.ACTION_MOVE, x + 30, y);
        touch(root, t, t + 20, MotionEvent.ACTION_UP, x + 30, y);
        assertEquals(left + 30, zoom.getImageOffset().x, 0.5f);
        assertTrue(zoom.getCurrentZoom() > 1f);
    }

    private static void touch(View root, long down, long time, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
        root.dispatchTouchEvent(event);
        event.recycle();
    }
}
