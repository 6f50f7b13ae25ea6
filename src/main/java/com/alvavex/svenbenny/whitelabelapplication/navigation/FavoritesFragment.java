/*
 * Lists every row of the bookmarks table, ordered by issue_id, type and vertical_num, through a
 * SQLiteCursorLoader over the BookmarksDatabase helper. The loader is built in onCreateView and
 * returned by onCreateLoader, and its cursors are swapped into FavoritesAdapter. The fragment is
 * registered on the EventBus from onCreate until onDestroy to hear FavoriteEvent removals.
 */
package com.alvavex.svenbenny.whitelabelapplication.navigation;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import de.greenrobot.event.EventBus;

import com.commonsware.cwac.loaderex.acl.SQLiteCursorLoader;
import com.alvavex.svenbenny.applib.bookmarks.BookmarksDatabase;
import com.alvavex.svenbenny.applib.bookmarks.FavoritesAdapter;
import com.alvavex.svenbenny.applib.fragments.BaseFragment;
import com.alvavex.svenbenny.applib.events.LoadNewMIBEvent;
import com.alvavex.svenbenny.mibkit.events.FavoriteEvent;

import woodland.exploremore.R;

/**
 * The Favorites screen: the bookmarks of all issues, issue bookmarks (type 1) and page bookmarks
 * (type 2). A tap opens the bookmarked issue at its page when the issue is on the device; the
 * row's remove button deletes the bookmark.
 */
public final class FavoritesFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private SQLiteCursorLoader cursorLoader;
    private FavoritesAdapter adapter;

    public FavoritesFragment() {
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        setActionBarTitle(R.string.favorites_title);
        final View view = inflateLayout(R.layout.favorites_fragment, container, false);
        final ListView list = (ListView) view.findViewById(R.id.favoritesListView);
        // The adapter starts with a null cursor and is filled only when the loader delivers one.
        // bookmark_name is bound to the vertical_name view.
        adapter = new FavoritesAdapter(getActivity(), R.layout.favorites_item, null,
                new String[] { "bookmark_name" }, new int[] { R.id.vertical_name }, 1);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View v, final int position, final long id) {
                final Cursor cursor = adapter.getCursor();
                // The tapped position is used directly as the cursor row, which holds because the
                // list shows the cursor's rows in order.
                cursor.moveToPosition(position);
                // An issue that is not on the device has nothing to open.
                if (cursor.getInt(cursor.getColumnIndex("issue_available")) == 1) {
                    final LoadNewMIBEvent e = new LoadNewMIBEvent();
                    // The issue_id column is passed as the path to load, and vertical_num as the
                    // page to start at.
                    e.mMIBPath = cursor.getString(cursor.getColumnIndex("issue_id"));
                    e.mStartVertical = cursor.getInt(cursor.getColumnIndex("vertical_num"));
                    EventBus.getDefault().post(e);
                }
            }
        });

        final BookmarksDatabase database = BookmarksDatabase.getInstance(getActivity().getApplicationContext());
        cursorLoader = new SQLiteCursorLoader(getActivity().getApplicationContext(), database.helper,
                "select * from bookmarks order by issue_id, type, vertical_num", null);
        // restartLoader with id 1 replaces any earlier loader with that id, so a recreated view
        // binds to the loader just built.
        getLoaderManager().restartLoader(1, null, this);
        return view;
    }

    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        // The id and args are ignored, and the one loader prepared in onCreateView is returned.
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor data) {
        adapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(final Loader<Cursor> loader) {
        // Clearing the cursor on reset stops the adapter from reading a cursor the loader is
        // releasing.
        adapter.swapCursor(null);
    }

    /**
     * The remove button of a row: an issue bookmark has no vertical id.
     */
    public void onEventMainThread(final FavoriteEvent event) {
        if (event.mType == 2) {
            if (event.mVerticalID == null) {
                // A null vertical id deletes the issue's type 1 row. Otherwise the type 2 row
                // matching the issue and vertical is deleted; for example, issue A and vertical V
                // bind the arguments 2, A and V.
                cursorLoader.delete("bookmarks", "type = ? and issue_id = ?", new String[] { "1", event.mIssueID });
            } else {
                cursorLoader.delete("bookmarks", "type = ? and issue_id = ? and vertical_id = ?",
                        new String[] { "2", event.mIssueID, event.mVerticalID });
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
