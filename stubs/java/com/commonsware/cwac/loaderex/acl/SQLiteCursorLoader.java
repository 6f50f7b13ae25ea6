/*
 * Stand-in for SQLiteCursorLoader of the CWAC LoaderEx library (com.commonsware.cwac.loaderex.acl),
 * written from the app's calls (FavoritesDialog): a support loader over one raw query, with insert
 * and delete that write in the background and then load the query again.
 */
package com.commonsware.cwac.loaderex.acl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.support.v4.content.AsyncTaskLoader;

public class SQLiteCursorLoader extends AsyncTaskLoader<Cursor> {

    private final SQLiteOpenHelper db;
    private final String rawQuery;
    private final String[] args;

    // The cursor last delivered; closed when a new one replaces it or on reset.
    private Cursor lastCursor;

    public SQLiteCursorLoader(Context context, SQLiteOpenHelper db, String rawQuery, String[] args) {
        super(context);
        this.db = db;
        this.rawQuery = rawQuery;
        this.args = args;
    }

    @Override
    public Cursor loadInBackground() {
        final Cursor cursor = db.getReadableDatabase().rawQuery(rawQuery, args);
        if (cursor != null) {
            // Runs the query here, off the main thread, rather than on first use.
            cursor.getCount();
        }
        return cursor;
    }

    @Override
    public void deliverResult(Cursor cursor) {
        if (isReset()) {
            if (cursor != null) {
                cursor.close();
            }
            return;
        }
        final Cursor old = lastCursor;
        lastCursor = cursor;
        if (isStarted()) {
            super.deliverResult(cursor);
        }
        if (old != null && old != cursor && !old.isClosed()) {
            old.close();
        }
    }

    @Override
    protected void onStartLoading() {
        if (lastCursor != null) {
            deliverResult(lastCursor);
        }
        if (takeContentChanged() || lastCursor == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        if (lastCursor != null && !lastCursor.isClosed()) {
            lastCursor.close();
        }
        lastCursor = null;
    }

    /** Inserts the row in the background, then loads the query again. */
    public void insert(final String table, final String nullColumnHack, final ContentValues values) {
        new WriteTask() {
            @Override
            protected void write() {
                db.getWritableDatabase().insert(table, nullColumnHack, values);
            }
        }.execute();
    }

    /** Deletes the matching rows in the background, then loads the query again. */
    public void delete(final String table, final String whereClause, final String[] whereArgs) {
        new WriteTask() {
            @Override
            protected void write() {
                db.getWritableDatabase().delete(table, whereClause, whereArgs);
            }
        }.execute();
    }

    private abstract class WriteTask extends AsyncTask<Void, Void, Void> {

        protected abstract void write();

        @Override
        protected Void doInBackground(Void... params) {
            write();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            onContentChanged();
        }
    }
}
