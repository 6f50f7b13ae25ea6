package com.alvavex.svenbenny.whitelabelapplication.navigation;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.ActionMode;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

import com.alvavex.svenbenny.mibkit.utils.Decompressor;
import com.alvavex.svenbenny.serviceplus.DownloadCompleteListener;
import com.alvavex.svenbenny.serviceplus.ServicePlusManager;
import com.alvavex.svenbenny.whitelabelapplication.WhiteLabelApplication;
import com.alvavex.svenbenny.whitelabelapplication.events.DecompressIssueEvent;
import com.alvavex.svenbenny.whitelabelapplication.events.SubscriptionPopupEvent;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import de.greenrobot.event.EventBus;
import woodland.exploremore.R;

/**
 * A plain activity holding the library screen in contentFrame, standing in for WhiteLabelActivity
 * until that compiles: it sets itself current, sets up the image loader, answers the two store
 * events WhiteLabelActivity answers, and on a finished download reports it and unpacks it as
 * WhiteLabelActivity.onDestroyView does (reading the file from the download's local URI).
 */
public class LibraryActivity extends FragmentActivity {
  final Decompressor decompressor = new Decompressor(this);
  public ActionMode actionMode;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    FrameLayout content = new FrameLayout(this);
    content.setId(R.id.contentFrame);
    setContentView(content);
    if (!ImageLoader.getInstance().isInited()) {
      ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
    }
    ((WhiteLabelApplication) getApplication()).setCurrentActivity(this);
    EventBus.getDefault().register(this);
    registerReceiver(downloadComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
  }

  private final BroadcastReceiver downloadComplete = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      SharedPreferences states = getSharedPreferences("AlvaVexStoreItemViewStates", MODE_PRIVATE);
      for (String key : states.getAll().keySet()) {
        if (key.endsWith("_downloadID")) {
          Cursor c = ((DownloadManager) getSystemService(DOWNLOAD_SERVICE)).query(new DownloadManager.Query().setFilterById(states.getLong(key, 0)));
          if (c.moveToFirst() && c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
            String issueId = key.substring(0, key.indexOf("_downloadID"));
            ServicePlusManager.INSTANCE.reportDownloadComplete(Long.parseLong(issueId), states.getInt(issueId + "_MibId", -1), new DownloadCompleteListener() {
              @Override
              public void onSuccess() {
              }

              @Override
              public void onFailure() {
              }
            });
            states.edit().remove(key).remove(issueId + "_MibId").apply();
            decompressor.decompressFile(Uri.parse(c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))).getPath(), null);
          }
          c.close();
        }
      }
    }
  };

  @Override
  protected void onDestroy() {
    EventBus.getDefault().unregister(this);
    unregisterReceiver(downloadComplete);
    super.onDestroy();
  }

  @Override
  public void onActionModeStarted(ActionMode mode) {
    actionMode = mode;
    super.onActionModeStarted(mode);
  }

  public void onEventMainThread(SubscriptionPopupEvent ev) {
    SubscriptionsFragment.newInstance().show(getSupportFragmentManager(), "SubscriptionsPopup");
  }

  public void onEvent(DecompressIssueEvent ev) {
    decompressor.decompress(ev.mMIBFilePath, ev.mDestinationDirectory, true);
  }
}
