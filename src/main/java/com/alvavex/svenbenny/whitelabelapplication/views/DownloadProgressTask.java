/*
 * Polls Android's DownloadManager once for a single download id and reports the result. The query
 * runs on a background thread and copies bytes downloaded, total size, status and reason into a
 * DownloadStatus holder. Back on the UI thread, the byte counts are saved in the
 * "DownloadProgress" preferences, and the callback hears about in-progress or failed downloads.
 * Each run is a single poll, so repeated progress needs a new task each time.
 */
package com.alvavex.svenbenny.whitelabelapplication.views;

import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

final class DownloadProgressTask extends AsyncTask {
    private final DownloadCallback callback;
    private final DownloadStatus progress = new DownloadStatus(this);
    /**
     * Held weakly so a pending task does not keep the context alive; once it is cleared, both the
     * query and the preference write are skipped.
     */
    private final WeakReference<Context> contextRef;
    private final String productId;
    private final long downloadId;

    @Override
    protected final Object doInBackground(Object ... unused) {
        Context ctx = contextRef.get();
        if (!isCancelled() && ctx != null) {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            DownloadManager mgr = (DownloadManager) ctx.getSystemService(Context.DOWNLOAD_SERVICE);
            Cursor cursor = mgr.query(query);

            // When no row matches the id, every field keeps its -1 default.
            if (cursor.moveToFirst()) {
                progress.bytesSoFar = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                progress.totalSize = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                progress.status = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                progress.reason = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));
            }
            cursor.close();
        }
      return null;
    }

    @Override
    protected final void onPostExecute(Object unused) {
        final Context ctx = contextRef.get();
        if (ctx != null) {
            SharedPreferences.Editor editor = ctx.getSharedPreferences(
                    "DownloadProgress", Context.MODE_PRIVATE)
                    .edit();
            // Keys are the product id plus a suffix, e.g. product "abc" gives
            // "abc_downloadProgress" and "abc_downloadSize"; -1 is stored if nothing was read.
            editor.putLong(productId + "_downloadProgress",
                    progress.bytesSoFar);
            editor.putLong(productId + "_downloadSize",
                    progress.totalSize);
            editor.apply();
        }
        if (callback != null) {
            // Paused and pending count as in progress. Success calls nothing. Status -1 (context
            // gone or no row) falls to default and is reported as a failure.
            switch ((int) progress.status) {
                case DownloadManager.STATUS_PAUSED:
                case DownloadManager.STATUS_PENDING:
                case DownloadManager.STATUS_RUNNING:
                    callback.onDownloadInProgress();
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    break;
                case DownloadManager.STATUS_FAILED:
                default:
                    callback.onDownloadFailed();
            }
        }
    }

    public DownloadProgressTask(DownloadCallback callback, Context ctx, String productId,
                                long downloadId) {
        this.callback      = callback;
        this.contextRef    = new WeakReference<Context>(ctx);
        this.productId     = productId;
        this.downloadId    = downloadId;
    }
}
