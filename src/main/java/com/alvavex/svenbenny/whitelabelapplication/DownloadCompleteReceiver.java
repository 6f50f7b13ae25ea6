/*
 * Reacts to a download-complete broadcast by looking up that download's row in DownloadManager and
 * acting on its status. Every status is logged. A failure also shows a short toast, and a success
 * makes the owning WhiteLabelActivity process its finished downloads. The activity given to the
 * constructor supplies both the DownloadManager service and the toast's context.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.Toast;

import com.appboy.Appboy;
import com.alvavex.svenbenny.applib.ReaderActivity;
import com.alvavex.svenbenny.mibkit.utils.Logger;

/**
 * Receives DownloadManager completions and logs the status of the matching download. Status codes
 * are DownloadManager constants: 1 pending, 2 running, 4 paused, 8 successful, 16 failed.
 */
final class DownloadCompleteReceiver extends BroadcastReceiver {    
    final WhiteLabelActivity activity;
    
    DownloadCompleteReceiver(WhiteLabelActivity activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public final void onReceive(Context context, Intent intent) {
        DownloadManager downloadManager = (DownloadManager)this.activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // A broadcast without the id extra queries id 0.
        Long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
        // Filtering by one id gives at most one row, so the loop runs at most once. An unknown id,
        // such as 0, gives no rows and nothing happens.
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(referenceId.longValue());
        Cursor c = downloadManager.query(query);
        while(c.moveToNext()) {
            switch(c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS))) {
                case DownloadManager.STATUS_PENDING: {
                    Logger.debug(WhiteLabelActivity.TAG, "Download pending!");
                    break;
                }
                case DownloadManager.STATUS_FAILED: {
                    Logger.debug(WhiteLabelActivity.TAG, "Download failed!");
                    Toast.makeText(this.activity.getApplicationContext(), "Download Failed!", Toast.LENGTH_SHORT).show();
                    break;
                }
                case DownloadManager.STATUS_SUCCESSFUL: {
                    Logger.debug(WhiteLabelActivity.TAG, "Download complete!");
                    // A successful download triggers a rescan of every tracked download, not just
                    // this id, so one broadcast can process several finished files.
                    this.activity.handleFinishedDownloads();
                    // The custom event is logged only after the finished downloads were handled,
                    // and it uses the broadcast's context rather than the activity.
                    if(ReaderActivity.appboyEnabled) {
                        Appboy.getInstance(context).logCustomEvent("Issue Downloaded");
                    }
                    break;
                }
                case DownloadManager.STATUS_PAUSED: {
                    Logger.debug(WhiteLabelActivity.TAG, "Download paused!");
                    break;
                }
                case DownloadManager.STATUS_RUNNING: {
                    Logger.debug(WhiteLabelActivity.TAG, "Download in progress!");
                    break;
                }
                // Reached for any status value other than the five DownloadManager constants
                // handled above.
                default: {
                    Logger.debug(WhiteLabelActivity.TAG, "Download is nowhere in sight");
                    break;
                }
            }
        }
        c.close();
    }
}
