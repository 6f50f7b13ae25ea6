/*
 * Turns a local file URI into a content URI under this app's mibcontent authority. It answers a
 * reader's open and type requests by using the content URI's path as the file path. Queries and
 * writes are not served: they return null or zero.
 */
package com.alvavex.svenbenny.mibkit.utils;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Serves the local media files of an issue to other apps (an external video player), which cannot
 * open the app's files by path. content://<package>.mibcontent/<file path> reads <file path>.
 */
public class MIBContentProvider extends ContentProvider
{
    public static Uri getContentUri(Context context, Uri fileUri)
    {
        return new Uri.Builder().scheme("content").authority(context.getPackageName() + ".mibcontent")
                .path(fileUri.getPath()).build();
    }

    @Override
    public boolean onCreate()
    {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException
    {
        // Opens the file read-only whatever mode the caller asks for; a missing file throws
        // FileNotFoundException back to the caller.
        return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri)
    {
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        return 0;
    }
}
