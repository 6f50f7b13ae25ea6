/*
 * Creates the bookmarks SQLite database through SQLiteOpenHelper, which calls onCreate only when
 * no database file of that name exists yet.
 */
package com.alvavex.svenbenny.applib.bookmarks;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The bookmarks database: one table, a row per bookmarked issue (type 1) or vertical (type 2).
 */
public class BookmarksDbHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "bookmarks.db";
    /**
     * Raising this makes the helper call onUpgrade on existing databases; onCreate is not run
     * again for them.
     */
    private static final int DATABASE_VERSION = 1;

    public BookmarksDbHelper(final Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        // The type and all ids are stored in text columns; _id uses AUTOINCREMENT, so the id of a
        // deleted row is never reused.
        db.execSQL("create table bookmarks (_id integer primary key autoincrement, type text, issue_id text, "
                + "issue_available integer, vertical_id text, bookmark_name text, vertical_num integer)");
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
    }
}
