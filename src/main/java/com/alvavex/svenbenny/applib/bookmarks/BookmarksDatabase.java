/*
 * Keeps bookmarks in the SQLite table "bookmarks", which is reached through the helper, and serves
 * them as the BookmarkStore. Type 1 rows bookmark a whole issue and type 2 rows bookmark one
 * vertical of an issue. add and remove are queued on a single writer thread, so they return at
 * once and take effect in the order they were called. setIssueAvailable starts its own thread, so
 * it is not ordered against them. The two lookup methods query on the caller's thread.
 */
package com.alvavex.svenbenny.applib.bookmarks;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alvavex.svenbenny.mibkit.bookmarks.BookmarkStore;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BookmarksDatabase implements BookmarkStore {

    /**
     * Public because FavoritesDialog passes it straight to its SQLiteCursorLoader, which reads and
     * writes the same table.
     */
    public BookmarksDbHelper helper;

    /**
     * Runs add and remove one at a time, in the order they were called.
     */
    private final ExecutorService writer = Executors.newSingleThreadExecutor();

    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile BookmarksDatabase instance = null;

    private BookmarksDatabase(final Context context) {
        helper = new BookmarksDbHelper(context);
    }

    /**
     * Only the first caller's context is used; contexts passed to later calls are ignored.
     */
    public static BookmarksDatabase getInstance(final Context context) {
        if (instance == null) {
            synchronized (BookmarksDatabase.class) {
                if (instance == null) {
                    instance = new BookmarksDatabase(context);
                }
            }
        }
        return instance;
    }

    /**
     * Marks all bookmarks of an issue as available or not, on a background thread.
     *
     * @param issueId
     *            issueId of bookmark
     * @param value
     *            whether the issue is available
     */
    public final void setIssueAvailable(final String issueId, final boolean value) {
        // A new thread is started on every call instead of using the writer, so an update can run
        // before or after add or remove tasks that were queued earlier.
        new Thread() {
            @Override
            public void run() {
                final SQLiteDatabase writableDatabase = helper.getWritableDatabase();
                final String where = "issue_id = ?";
                final String[] args = new String[] {
                        issueId
                };

                final ContentValues values = new ContentValues();
                // Stored as 1 or 0; FavoritesAdapter treats only 1 as a downloaded issue.
                final int avail = value ? 1 : 0;
                values.put("issue_available", avail);
                writableDatabase.update("bookmarks", values, where, args);
            }
        }.start();
    }

    /**
     * The duplicate check and the insert both run later on the writer thread; the caller gets no
     * result.
     */
    @Override
    public final void add(final String issueId, final String verticalId, final String displayName,
            final int verticalPosition, final int type, final boolean issueAvailable) {
        writer.execute(new Runnable() {
            @Override
            public void run() {
                // The check runs inside the task so it sees rows from earlier queued adds. For
                // example, two quick adds of the same vertical insert one row. Type values other
                // than 1 and 2 skip the check.
                if ((type == 1 && isIssueBookmarked(issueId))
                        || (type == 2 && isVerticalBookmarked(issueId, verticalId))) {
                    return;
                }
                final ContentValues values = new ContentValues();
                // type is stored as text, matching the "1" and "2" strings bound by the lookups
                // and the dialog's query.
                values.put("type", String.valueOf(type));
                values.put("issue_id", issueId);
                values.put("issue_available", issueAvailable);
                values.put("vertical_id", verticalId);
                values.put("bookmark_name", displayName);
                values.put("vertical_num", verticalPosition);

                final SQLiteDatabase writableDatabase = helper.getWritableDatabase();
                writableDatabase.insert("bookmarks", null, values);
            }
        });
    }

    @Override
    public final void remove(final String issueId, final String verticalId) {

        writer.execute(new Runnable() {
            @Override
            public void run() {
                final SQLiteDatabase writableDatabase = helper.getWritableDatabase();
                // A null verticalId deletes every row for the issue, of both types.
                if (verticalId != null) {
                    final String where = "issue_id = ? and vertical_id = ?";
                    final String[] args = new String[] {
                            issueId, verticalId
                    };

                    writableDatabase.delete("bookmarks", where, args);
                }
                else {
                    final String where = "issue_id = ?";
                    final String[] args = new String[] {
                            issueId
                    };
                    writableDatabase.delete("bookmarks", where, args);
                }
            }
        });

    }

    /**
     * moveToFirst is true only when at least one matching type 2 row exists; the cursor is closed
     * before the result is returned.
     */
    @Override
    public final boolean isVerticalBookmarked(final String issueId, final String verticalId) {
        final String sql =
                "select 1 from bookmarks where type = ? and issue_id = ? and vertical_id= ?";
        final String[] args = new String[] {
                "2", issueId, verticalId
        };
        boolean result;

        final SQLiteDatabase readableDatabase = helper.getReadableDatabase();
        final Cursor rawQuery = readableDatabase.rawQuery(sql, args);
        result = rawQuery.moveToFirst();
        rawQuery.close();

        return result;
    }

    /**
     * Same lookup as isVerticalBookmarked, but for type 1 rows and issueId alone.
     */
    public final boolean isIssueBookmarked(final String issueId) {
        final String sql = "select 1 from bookmarks where type = ? and issue_id = ?";
        final String[] args = new String[] {
                "1", issueId
        };
        boolean result;

        final SQLiteDatabase readableDatabase = helper.getReadableDatabase();
        final Cursor rawQuery = readableDatabase.rawQuery(sql, args);
        result = rawQuery.moveToFirst();
        rawQuery.close();

        return result;
    }
}
