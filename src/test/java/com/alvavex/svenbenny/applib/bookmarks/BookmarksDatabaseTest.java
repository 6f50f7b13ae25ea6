/*
 * Checks the bookmark path from the store to the bookmarks list. The test gets the
 * BookmarksDatabase singleton as a BookmarkStore, adds two rows, and polls until each one is
 * visible. It then reads the rows back with the list's query and renders them through
 * FavoritesAdapter. A click on a row's remove button must post a FavoriteEvent to this instance,
 * which is registered on the default EventBus only for that step. The store's own remove must then
 * clear that row and leave the other one.
 */
package com.alvavex.svenbenny.applib.bookmarks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alvavex.svenbenny.applib.LayoutIds;
import com.alvavex.svenbenny.applib.ViewIds;
import com.alvavex.svenbenny.mibkit.bookmarks.BookmarkStore;
import com.alvavex.svenbenny.mibkit.events.FavoriteEvent;
import com.commonsware.cwac.loaderex.acl.SQLiteCursorLoader;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Job 6: the star of a page adds and removes its bookmark through the reader's BookmarkStore; the
 * bookmarks list shows the rows and its remove button asks for a row to go.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BookmarksDatabaseTest {

    /**
     * Holds the latest FavoriteEvent received; it stays null until the instance is registered just
     * before the remove click.
     */
    private FavoriteEvent removed;

    /**
     * The greenrobot EventBus finds this subscriber by its name and parameter type once the
     * instance is registered.
     */
    public void onEvent(FavoriteEvent e) {
        removed = e;
    }

    @After
    public void tearDown() {
        // Unregisters after the test so the process-wide default bus stops delivering to a
        // finished test instance.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Checks up to 100 times, 20 ms apart (about 2 seconds in all), so a write that shows up after
     * add or remove returns is still seen. The final assertEquals fails the test if the expected
     * state never arrives.
     */
    private static void waitFor(BookmarkStore store, String issue, String vertical, boolean bookmarked) throws InterruptedException {
        for (int i = 0; i < 100 && store.isVerticalBookmarked(issue, vertical) != bookmarked; i++) {
            Thread.sleep(20);
        }
        assertEquals(bookmarked, store.isVerticalBookmarked(issue, vertical));
    }

    @Test
    public void bookmarksAreAddedListedAndRemoved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app));
        BookmarksDatabase database = BookmarksDatabase.getInstance(app);
        BookmarkStore store = database;
        // The issue key is only a path string; rows are keyed by it together with the vertical id.
        String issue = app.getFilesDir() + "/demo/demo_1024_768_160";

        store.add(issue, "feature", "Feature", 1, 2, true);
        waitFor(store, issue, "feature", true);
        store.add(issue, "cover", "Cover", 0, 2, false);
        waitFor(store, issue, "cover", true);

        // the bookmarks dialog's query and list, in page order
        SQLiteCursorLoader loader = new SQLiteCursorLoader(app, database.helper,
                "select * from bookmarks where type = ? and issue_id= ? order by vertical_num", new String[] {"2", issue});
        // loadInBackground runs the query on the calling thread, so no LoaderManager is needed.
        // The order by vertical_num puts the cover first, even though it was added second.
        Cursor rows = loader.loadInBackground();
        // The adapter starts with no cursor, and swapCursor hands it the rows. The from/to arrays
        // bind bookmark_name to the row's name view.
        FavoritesAdapter adapter = new FavoritesAdapter(app, LayoutIds.favorites_item, null,
                new String[] {"bookmark_name"}, new int[] {ViewIds.vertical_name}, 2);
        adapter.swapCursor(rows);
        assertEquals(2, adapter.getCount());
        // Position 1 is the second row by vertical_num, the feature. The FrameLayout only gives
        // the inflated row a parent.
        View row = adapter.getView(1, null, new FrameLayout(app));
        assertEquals("Feature", ((TextView) row.findViewById(ViewIds.vertical_name)).getText().toString());

        // Registering here means only the event from the remove button is captured.
        EventBus.getDefault().register(this);
        row.findViewById(ViewIds.remove_bookmark_button).performClick();
        // The click only posts the request and deletes nothing itself, which is why the store's
        // remove below is still needed.
        assertEquals(2, removed.mType);
        assertEquals("feature", removed.mVerticalID);

        store.remove(issue, "feature");
        waitFor(store, issue, "feature", false);
        assertTrue(store.isVerticalBookmarked(issue, "cover"));
        // The cover row is still present, yet isIssueBookmarked is false, so vertical rows do not
        // count as an issue bookmark.
        assertFalse(database.isIssueBookmarked(issue));
    }
}
