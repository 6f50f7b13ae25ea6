/*
 * Shows, in a full-screen dialog, the vertical bookmarks (type 2) of the issue held by the
 * fragment tagged "content". onCreateDialog finds that issue, builds a cursor loader over its
 * bookmarks and starts it; the loader callbacks then swap each result into the FavoritesAdapter.
 * The plus button bookmarks the pager's current vertical through the same loader and posts a type
 * 1 FavoriteEvent. The rows' remove buttons post type 2 events, which arrive back here and delete
 * the row through the loader. Tapping a row posts a JumpEvent for that vertical and closes the
 * dialog. The dialog stays on the EventBus from onCreateDialog until onDestroy.
 */
package com.alvavex.svenbenny.applib.bookmarks;

import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import com.commonsware.cwac.loaderex.acl.SQLiteCursorLoader;
import com.alvavex.svenbenny.applib.LayoutIds;
import com.alvavex.svenbenny.applib.StringIds;
import com.alvavex.svenbenny.applib.StyleIds;
import com.alvavex.svenbenny.applib.ViewIds;
import com.alvavex.svenbenny.applib.fragments.IssueFragment;
import com.alvavex.svenbenny.mibkit.adapters.IssuePagerAdapter;
import com.alvavex.svenbenny.mibkit.events.FavoriteEvent;
import com.alvavex.svenbenny.mibkit.events.JumpEvent;
import com.alvavex.svenbenny.mibkit.fragments.VerticalFragment;
import com.alvavex.svenbenny.mibkit.views.IssueViewPager;

public final class FavoritesDialog extends android.support.v4.app.DialogFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private BookmarksDatabase database;
    /**
     * Built in onCreateDialog and used both to query and to write, so inserts and deletes go
     * through the loader that feeds the list.
     */
    SQLiteCursorLoader cursorLoader;
    FavoritesAdapter adapter;

    /**
     * Name of the issue being shown; set only when the "content" fragment has an issue.
     */
    String issueId;

    // loader finished: show the bookmarks cursor
    @Override
    public final void onLoadFinished(final android.support.v4.content.Loader<Cursor> loader, final Cursor data) {
        adapter.swapCursor(data);
    }

    public static FavoritesDialog newInstance() {

        final FavoritesDialog dialog = new FavoritesDialog();

        dialog.setStyle(STYLE_NO_TITLE, 0);

        return dialog;
    }

    // loader creation
    @Override
    public final android.support.v4.content.Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        // Returns the loader made in onCreateDialog and ignores id and args, so it must exist
        // before restartLoader is called.
        return cursorLoader;
    }

    // loader reset
    @Override
    public final void onLoaderReset(final android.support.v4.content.Loader<Cursor> loader) {
        // Drops the old cursor so the list stops reading a cursor that is about to be released.
        adapter.swapCursor(null);
    }

    // dialog creation
    @Override
    public final Dialog onCreateDialog(final Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().getAttributes().windowAnimations = StyleIds.BookmarksAnimationStyle;
        dialog.getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN,
                android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Registration here must stay paired with the unregister call in onDestroy().
        EventBus.getDefault().register(this);

        // Without a "content" fragment that holds an issue, the dialog dismisses itself and
        // cursorLoader is never created.
        final IssueFragment issueFragment = (IssueFragment) getFragmentManager().findFragmentByTag("content");

        if (issueFragment != null && issueFragment.issue != null) {
            issueId = issueFragment.issue.name;
            database = BookmarksDatabase.getInstance(getActivity().getApplicationContext());
            // Limited to type 2 rows of this issue and ordered by vertical_num, so the list
            // follows the verticals' positions.
            final String selectQuery = "select * from bookmarks where type = ? and issue_id= ? order by vertical_num";
            final String[] parms = new String[] {
                    "2", issueId
            };
            cursorLoader = new SQLiteCursorLoader(getActivity().getApplicationContext(), database.helper, selectQuery, parms);
            // restartLoader, unlike initLoader, replaces any earlier loader under id 42 with this
            // new query.
            getLoaderManager().restartLoader(42, null, this);
        }
        else {
            // Dismisses without throwing even if the fragment state has already been saved.
            dismissAllowingStateLoss();
        }
        return dialog;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Removes the subscription made in onCreateDialog.
        EventBus.getDefault().unregister(this);
    }

    // view creation
    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        final View v = inflater.inflate(LayoutIds.favorites_dialog, null);

        final ListView list =
                (ListView) v.findViewById(ViewIds.bookmarksListView);

        final String[] from = new String[] {
            "bookmark_name"
        };

        final int[] to = new int[] {
            ViewIds.vertical_name
        };

        // The adapter starts empty and fills when the loader delivers its cursor to
        // onLoadFinished().
        adapter = new FavoritesAdapter(getActivity(), LayoutIds.favorites_item, null, from, to, 2);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {

                // The cursor is moved to the tapped row to read the vertical position that the
                // JumpEvent carries.
                final Cursor cursor = adapter.getCursor();
                cursor.moveToPosition(position);
                final int verticalNum = cursor.getInt(cursor.getColumnIndex("vertical_num"));
                final JumpEvent e = new JumpEvent();
                e.mVerticalPosition = verticalNum;
                EventBus.getDefault().post(e);
                dismiss();
            }
        });

        ((ImageView) v.findViewById(ViewIds.favorites_plus_button)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {

                // The vertical to bookmark is the pager's current page, found through the
                // activity's window.
                final IssueViewPager pager = (IssueViewPager) getActivity().getWindow()
                        .findViewById(ViewIds.pager);
                final IssuePagerAdapter pagerAdapter =
                        (IssuePagerAdapter) pager.getAdapter();
                final VerticalFragment f = pagerAdapter.getVerticalFragment(pager.getCurrentItem());
                final String verticalId = f.verticalModel.verticalId;

                // Checked synchronously against the database so that a vertical already bookmarked
                // shows a toast instead of adding a second row.
                if (BookmarksDatabase.getInstance(getActivity()).isVerticalBookmarked(issueId,
                                verticalId)) {
                    Toast.makeText(getActivity(), StringIds.favorites_already_added, Toast.LENGTH_SHORT).show();
                }
                else {
                    final String verticalName = f.verticalName;
                    final int verticalPosition = f.position;
                    final ContentValues values = new ContentValues();
                    values.put("type", "2");
                    values.put("issue_id", issueId);
                    values.put("issue_available", true);
                    values.put("vertical_id", verticalId);
                    values.put("bookmark_name", verticalName);
                    values.put("vertical_num", verticalPosition);

                    // The row is inserted through the loader rather than BookmarksDatabase.add, so
                    // the change goes through the object that feeds this list.
                    cursorLoader.insert("bookmarks", null, values);

                    final FavoriteEvent favoriteEvent = new FavoriteEvent();
                    // Type 1 announces an addition; this dialog's own handler acts only on type 2.
                    favoriteEvent.mType = 1;
                    favoriteEvent.mIssueID = issueId;
                    favoriteEvent.mVerticalID = verticalId;
                    favoriteEvent.mVerticalPosition = verticalPosition;
                    EventBus.getDefault().post(favoriteEvent);
                }
            }
        });
        return v;
    }

    /**
     * Called on the main thread for each FavoriteEvent while the dialog is registered. A type 2
     * event deletes the matching vertical bookmark of the event's issue, and other types are
     * ignored.
     */
    public final void onEventMainThread(final FavoriteEvent event) {
        if (event.mType == 2) {
            final String[] parms = new String[] {
                    "2", event.mIssueID, event.mVerticalID
            };
            cursorLoader.delete("bookmarks", "type = ? and issue_id= ? and vertical_id= ?", parms);
        }
    }

}
