/*
 * Drives bookmarks through the reader's real UI. It opens the demo issue with
 * IssueFragmentTest.open, stars the cover, and then clears that row so the dialog starts empty. It
 * then checks that the dialog's plus button adds the page shown and that a list click posts a
 * JumpEvent and closes the dialog. Finally it reopens the dialog and checks that a row's remove
 * button empties the list. Every database write and list reload is polled for, because the work
 * finishes on the loader's thread and is delivered through the main looper.
 */
package com.alvavex.svenbenny.applib.bookmarks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.alvavex.svenbenny.applib.ViewIds;
import com.alvavex.svenbenny.applib.fragments.IssueFragmentTest;
import com.alvavex.svenbenny.mibkit.events.JumpEvent;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;

/**
 * Job 6 in the reader: the star of the page shown bookmarks it; the bookmarks dialog adds the
 * page shown, lists it, jumps to it and deletes it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FavoritesDialogTest {

    /**
     * Holds the latest JumpEvent received; it is set only after the instance registers before the
     * item click.
     */
    private JumpEvent jump;

    public void onEvent(JumpEvent e) {
        jump = e;
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /** Runs the loader's background work and the main looper until the list has count rows. */
    private static void waitForRows(ListView list, int count) throws InterruptedException {
        for (int i = 0; i < 100 && list.getAdapter().getCount() != count; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, list.getAdapter().getCount());
    }

    /**
     * show only commits a transaction, so executePendingTransactions is what makes getView
     * non-null for the caller.
     */
    private static FavoritesDialog show(FragmentActivity activity) {
        FavoritesDialog dialog = FavoritesDialog.newInstance();
        dialog.show(activity.getSupportFragmentManager(), "bookmarks");
        activity.getSupportFragmentManager().executePendingTransactions();
        return dialog;
    }

    @Test
    public void pagesAreBookmarkedListedJumpedToAndDeleted() throws Exception {
        // A path relative to the working directory, so the test must run from the module root
        // where the demo issue lives.
        String demo = new File("src/main/issues/demo").getAbsolutePath();
        ActivityController<FragmentActivity> controller = IssueFragmentTest.open(demo);
        FragmentActivity activity = controller.get();
        BookmarksDatabase database = BookmarksDatabase.getInstance(activity);

        // the star of the cover
        activity.findViewById(com.alvavex.svenbenny.mibkit.ViewIds.bookmarkIcon).performClick();
        // Waits up to about 2 seconds for the star's write to land before asserting it.
        for (int i = 0; i < 100 && !database.isVerticalBookmarked(demo, "cover"); i++) {
            Thread.sleep(20);
        }
        assertTrue(database.isVerticalBookmarked(demo, "cover"));
        // Clears the star's row so the dialog opens on an empty list. The wait that follows has no
        // assert, and waitForRows(list, 0) checks the result instead.
        database.remove(demo, "cover");
        for (int i = 0; i < 100 && database.isVerticalBookmarked(demo, "cover"); i++) {
            Thread.sleep(20);
        }

        FavoritesDialog dialog = show(activity);
        ListView list = (ListView) dialog.getView().findViewById(ViewIds.bookmarksListView);
        waitForRows(list, 0);
        // The plus button bookmarks the page currently shown, which is still the cover at position
        // 0.
        dialog.getView().findViewById(ViewIds.favorites_plus_button).performClick();
        waitForRows(list, 1);
        assertTrue(database.isVerticalBookmarked(demo, "cover"));

        EventBus.getDefault().register(this);
        // Clicking row 0 posts a JumpEvent to the cover's position. Idling the looper lets the
        // dismissal finish before isAdded is checked.
        list.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, jump.mVerticalPosition);
        assertFalse(dialog.isAdded());

        // The jump dismissed the first dialog, so a new one is shown and its list is looked up
        // again.
        dialog = show(activity);
        list = (ListView) dialog.getView().findViewById(ViewIds.bookmarksListView);
        waitForRows(list, 1);
        // The row is built straight from the adapter, so its remove button can be clicked without
        // relying on the list's laid-out children.
        View row = list.getAdapter().getView(0, null, new FrameLayout(activity));
        row.findViewById(ViewIds.remove_bookmark_button).performClick();
        waitForRows(list, 0);
        assertFalse(database.isVerticalBookmarked(demo, "cover"));
        controller.pause().stop().destroy();
    }
}
