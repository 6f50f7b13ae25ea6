package com.alvavex.svenbenny.whitelabelapplication.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvavex.svenbenny.applib.events.LoadNewMIBEvent;
import com.alvavex.svenbenny.google.GoogleStore;
import com.alvavex.svenbenny.mibkit.events.AnalyticsEvent;
import com.alvavex.svenbenny.mibkit.events.DecompressEvent;
import com.alvavex.svenbenny.serviceplus.ServicePlusManager;
import com.alvavex.svenbenny.whitelabelapplication.events.DecompressIssueEvent;
import com.alvavex.svenbenny.whitelabelapplication.events.ProductPurchasedEvent;
import com.alvavex.svenbenny.whitelabelapplication.navigation.LibraryHost;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import woodland.exploremore.R;

/**
 * Jobs 4 and 5: a store item buys, with the purchase's price and currency to analytics, and
 * downloads, decompresses once and opens its issue.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductItemViewTest {
  private LibraryHost host;
  /**
   * Set by onEvent when a read asks the reader to open an issue.
   */
  private LoadNewMIBEvent opened;
  /**
   * Volatile so that the await condition sees a write made on the thread that posted the event.
   */
  private volatile AnalyticsEvent purchased;

  /**
   * EventBus finds this method by its name, onEvent, when the object registers; that convention
   * needs no annotation.
   */
  public void onEvent(LoadNewMIBEvent event) {
    opened = event;
  }

  public void onEvent(AnalyticsEvent event) {
    // Only the purchase analytics event is kept, so analytics events posted later cannot overwrite
    // it.
    if ("Item purchased".equals(event.mEventDescription)) {
      purchased = event;
    }
  }

  @Before
  public void start() throws Exception {
    host = new LibraryHost();
    // Registered after the host exists and unregistered before it stops, so this object never
    // stays on the default bus into the next test.
    EventBus.getDefault().register(this);
  }

  @After
  public void stop() {
    EventBus.getDefault().unregister(this);
    host.stop();
  }

  private ProductItemView cell(String title) {
    return LibraryHost.cell(host.tab(0), title);
  }

  /**
   * Returns false when the title is not shown, so an await on it keeps waiting instead of failing
   * on null.
   */
  private boolean shows(String title, int button) {
    ProductItemView cell = cell(title);
    return cell != null && cell.findViewById(button).getVisibility() == View.VISIBLE;
  }

  @Test
  public void buyFailsUnpaidAndEntitlesOncePaid() throws Exception {
    cell("River Valleys").findViewById(R.id.purchase_button).performClick();
    host.session.await(() -> host.session.last(ProductPurchasedEvent.class) != null);
    // Unpaid, the purchase ends with result 5, the buy button stays and the product with key 2, 0
    // is not entitled.
    assertEquals(5, host.session.last(ProductPurchasedEvent.class).mResult);
    assertEquals(View.VISIBLE, cell("River Valleys").findViewById(R.id.purchase_button).getVisibility());
    assertFalse(host.product(2, 0).entitled);

    // issue_2 is the store identifier the River Valleys purchase uses; once it is paid, the cell
    // turns to its download button.
    GoogleStore.setPaid("issue_2");
    cell("River Valleys").findViewById(R.id.purchase_button).performClick();
    host.session.await(() -> shows("River Valleys", R.id.download_button));
    // A fresh library fetch must keep both the entitlement the server recorded and the download
    // button.
    ServicePlusManager.INSTANCE.fetchLibrary();
    host.session.await(() -> host.product(2, 0).entitled && shows("River Valleys", R.id.download_button));
    // Only one receipt reached the server, because the unpaid attempt posted none.
    host.session.await(() -> host.session.server.count("POST /v5/purchases 201") == 1);
    host.session.await(() -> purchased != null);
    assertEquals("River Valleys", purchased.mParameters.get("issue"));
    // Analytics receive the price as digits without the dollar sign, and the currency as its code.
    assertEquals("2.99", purchased.mParameters.get("price"));
    assertEquals("USD", purchased.mParameters.get("currency"));
  }

  @Test
  public void downloadChecksTheNetworkShowsProgressCancelsDecompressesAndReads() throws Exception {
    ConnectivityManager cm = (ConnectivityManager) host.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
    ShadowDownloadManager downloads = shadowOf((DownloadManager) host.activity.getSystemService(Context.DOWNLOAD_SERVICE));
    // Robolectric numbers downloads from 0, which the app takes for none: a first request takes it.
    ((DownloadManager) host.activity.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(new DownloadManager.Request(android.net.Uri.parse("http://127.0.0.1/")));
    // With no active network the click only shows a toast, so the request count stays at the one
    // filler request.
    shadowOf(cm).setActiveNetworkInfo(null);
    cell("Forest Trails").findViewById(R.id.download_button).performClick();
    assertEquals(host.activity.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
    assertEquals(1, downloads.getRequestCount());

    // On mobile data it asks first
    shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
        ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    // On mobile data the click asks in a dialog, and the download is enqueued only after its
    // positive button; it becomes request 1 and carries the app's user agent header.
    cell("Forest Trails").findViewById(R.id.download_button).performClick();
    AlertDialog metered = ShadowAlertDialog.getLatestAlertDialog();
    metered.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    host.idle();
    DownloadManager.Request request = downloads.getRequest(1);
    assertTrue(shadowOf(request).getRequestHeaders().contains(Pair.create("User-agent", ServicePlusManager.INSTANCE.userAgent)));

    // Progress is set on the shadow request as 1048576 of 2097152 bytes. After the main looper
    // runs one second, the cell shows 1048576 / 1048576 = 1.0 and 2097152 / 1048576 = 2.0, that
    // is, 1.0 / 2.0 MB.
    shadowOf(request).setStatus(DownloadManager.STATUS_RUNNING);
    shadowOf(request).setTotalSize(2 * 1024 * 1024);
    shadowOf(request).setBytesSoFar(1024 * 1024);
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    host.session.await(() -> "1.0 / 2.0 MB".equals(((TextView) cell("Forest Trails").findViewById(R.id.download_textview)).getText().toString()));

    // Cancelling also asks first; after the positive button a success toast shows and the cell
    // offers the download again.
    cell("Forest Trails").findViewById(R.id.download_cancel_button).performClick();
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    host.idle();
    assertEquals(host.activity.getString(R.string.cancel_toast_success), ShadowToast.getTextOfLatestToast());
    host.session.await(() -> shows("Forest Trails", R.id.download_button));

    // Again, and the host's download manager part: fetch, complete, broadcast
    cell("Forest Trails").findViewById(R.id.download_button).performClick();
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    host.idle();
    // This is request 2: the filler was 0 and the cancelled download was 1.
    request = downloads.getRequest(2);
    // The shadow download manager fetches nothing, so the test copies the server's archive into
    // the request's destination itself before marking the request successful.
    try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
      Files.copy(in, new File(shadowOf(request).getDestination().getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
    shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
    // While the archive waits to be unpacked, its cell asks for it again: it is unpacked once, and stays
    CountDownLatch queued = new CountDownLatch(1);
    // This task goes on the decompressor's executor ahead of the unpacking and holds it on the
    // latch until countDown below.
    host.activity.decompressor.executor.execute(() -> {
      try {
        queued.await();
      } catch (InterruptedException e) {
      }
    });
    // Download id 2 matches the third request, because the ids run from 0.
    host.activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 2L));
    host.idle();
    // A second request to unpack the same archive, made while the first still waits.
    EventBus.getDefault().post(new DecompressIssueEvent(ServicePlusManager.INSTANCE.issuesDirectory + "1.mib", null));
    queued.countDown();
    // A single download_complete report shows the archive was unpacked once despite the two
    // requests.
    host.session.await(() -> host.session.server.count("POST /v5/issues/1/mibs/1/download_complete") == 1
        && !host.activity.decompressor.isRunning() && shows("Forest Trails", R.id.read_button));
    host.idle();
    // The archive 1.mib unpacks into the folder named 1 under the issues directory.
    assertTrue(new File(ServicePlusManager.INSTANCE.issuesDirectory + "1/issue.xml").exists());

    cell("Forest Trails").findViewById(R.id.read_button).performClick();
    // The reader receives that folder path, with no trailing separator.
    assertEquals(ServicePlusManager.INSTANCE.issuesDirectory + "1", opened.mMIBPath);
  }

  @Test
  public void aReattachedCellFollowsTheUnpackingOfItsOwnIssueOnly() throws Exception {
    // Forest Trails is issue 1 in this test.
    ProductItemView forest = cell("Forest Trails");
    // detached and attached again, as a recycled row is
    ViewGroup row = (ViewGroup) forest.getParent();
    int at = row.indexOfChild(forest);
    row.removeViewAt(at);
    row.addView(forest, at);
    // The path for 12 begins with the path for 1, so no progress here shows the cell matches its
    // own issue's path exactly, not by prefix.
    EventBus.getDefault().post(unpacking("12"));
    host.idle();
    assertEquals(View.GONE, forest.findViewById(R.id.decompress_progress).getVisibility());
    EventBus.getDefault().post(unpacking("1"));
    host.idle();
    assertEquals(View.VISIBLE, forest.findViewById(R.id.decompress_progress).getVisibility());
  }

  /**
   * Builds a started unpacking event with three entries for the folder of the given issue id.
   */
  private static DecompressEvent unpacking(String id) {
    DecompressEvent started = new DecompressEvent();
    started.isStarted = true;
    started.mNumOfEntries = 3;
    started.mDecompressPath = ServicePlusManager.INSTANCE.issuesDirectory + id;
    return started;
  }
}
