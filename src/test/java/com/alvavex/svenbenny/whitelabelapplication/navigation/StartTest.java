/*
 * Drives the launcher activity through two starts in one test, on a TestSession taken from
 * LibraryHost rather than a LibraryHost instance, because the activities are built here. The first
 * start is awaited until the reader and the library are both up and the config and a product have
 * arrived, and only then torn down, so the second start begins from what the first one left. The
 * content helper turns the reader fragment into an absolute folder path, or null, and every path
 * is compared in that form.
 */
package com.alvavex.svenbenny.whitelabelapplication.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import com.alvavex.svenbenny.serviceplus.ServicePlusManager;
import com.alvavex.svenbenny.whitelabelapplication.AppSession;
import com.alvavex.svenbenny.whitelabelapplication.TestSession;
import com.alvavex.svenbenny.whitelabelapplication.WhiteLabelActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import woodland.exploremore.R;

/**
 * Issue 11, job 1: the launcher activity's first start decompresses the demo issue, opens it and
 * then the start screen the brand names, with the sliding menu attached and the config and library
 * arrived; the next start opens the issue read last.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

  @Test
  public void firstStartOpensTheDemoThenTheLibraryAndTheNextOneTheIssueReadLast() throws Exception {
    final TestSession session = LibraryHost.freshSession();
    final ActivityController<WhiteLabelActivity> first = Robolectric.buildActivity(WhiteLabelActivity.class).setup();
    final WhiteLabelActivity activity = first.get();
    // Both fragments are awaited together, since the first start shows the reader and then goes on
    // to the library.
    session.await(() -> content(activity) != null && activity.getSupportFragmentManager().findFragmentByTag("storelibrary") != null);
    assertEquals(new File(activity.getDemoIssuePath()).getAbsolutePath(), content(activity));
    assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.menu_fragment) instanceof SlidingMenuFragment);
    // Key 2, 0 is the key ProductItemViewTest reads for River Valleys.
    session.await(() -> ServicePlusManager.INSTANCE.appConfig != null && AppSession.getInstance().productSet.findByKey(2, 0) != null);
    first.pause().stop().destroy();

    // The second start is checked right after setup, with no await: the issue read last, here the
    // demo, is already in the reader and the library fragment is absent.
    final ActivityController<WhiteLabelActivity> second = Robolectric.buildActivity(WhiteLabelActivity.class).setup();
    assertEquals(new File(activity.getDemoIssuePath()).getAbsolutePath(), content(second.get()));
    assertTrue(second.get().getSupportFragmentManager().findFragmentByTag("storelibrary") == null);
    second.pause().stop().destroy();
    LibraryHost.endSession(session);
  }

  /** The folder of the issue the reader shows, or null. */
  private static String content(WhiteLabelActivity activity) {
    final Fragment content = activity.getSupportFragmentManager().findFragmentByTag("content");
    return content == null ? null : new File(content.getArguments().getString("MIBPath")).getAbsolutePath();
  }
}
