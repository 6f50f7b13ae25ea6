/*
 * Builds two issue folders and a lone archive file in the issues directory, opens the library
 * through LibraryHost, and bookmarks both issues, one directly and one through its store item's
 * star. It then opens the archive list from the featured card's archive button, checks both rows,
 * and deletes them through the action mode's delete item and the confirmation dialog. The
 * TestSession is polled until both folders are gone and their bookmark rows read issue_available
 * 0. Finally the archive fragment must be gone from the library's child fragments.
 */
package com.alvavex.svenbenny.whitelabelapplication.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.DialogInterface;
import android.database.Cursor;
import android.view.ActionMode;
import android.view.View;
import android.widget.ListView;

import com.alvavex.svenbenny.applib.bookmarks.BookmarksDatabase;
import com.alvavex.svenbenny.serviceplus.ServicePlusManager;
import com.alvavex.svenbenny.whitelabelapplication.navigation.LibraryHost;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import woodland.exploremore.R;

/** Job 6: the archive lists the downloaded issues and deletes several at once. */
@RunWith(RobolectricTestRunner.class)
public class ArchiveListFragmentTest {
  private LibraryHost host;
  private BookmarksDatabase bookmarks;
  private String forest;
  private String river;

  /** The downloaded issues' folders, with an archive beside them, are there before the library is made. */
  @Before
  public void start() throws Exception {
    forest = issue("1");
    river = issue("2");
    // A lone .mib file beside the folders; the list later holds exactly 2 rows, so this file is
    // not counted as a downloaded issue.
    Files.write(new File(ServicePlusManager.INSTANCE.issuesDirectory, "44.mib").toPath(), new byte[1]);
    host = new LibraryHost();
    bookmarks = BookmarksDatabase.getInstance(host.activity);
  }

  @After
  public void stop() {
    host.stop();
  }

  private String issue(String id) throws Exception {
    // The directory string is joined to the id as is. The returned string is compared with
    // issue_id in available, so it must equal the path the app records when the star bookmarks the
    // second issue.
    String path = ServicePlusManager.INSTANCE.issuesDirectory + id;
    new File(path).mkdirs();
    Files.write(new File(path, "issue.xml").toPath(), "<issue/>".getBytes());
    return path;
  }

  private int available(String path) {
    Cursor c = bookmarks.helper.getReadableDatabase().rawQuery("select issue_available from bookmarks where issue_id = ?", new String[] {path});
    // -1 stands for no row, so a missing bookmark is told apart from one stored with
    // issue_available 0.
    int available = c.moveToFirst() ? c.getInt(0) : -1;
    c.close();
    return available;
  }

  @Test
  public void checkedIssuesAreDeletedAndTheirBookmarksMarkedUnavailable() throws Exception {
    bookmarks.add(forest, null, "Forest Trails", 0, 1, true);
    // The other through its store item's star
    View star = LibraryHost.cell(host.tab(0), "River Valleys").findViewById(R.id.favorite_button);
    star.setPressed(true);
    star.performClick();
    // Both bookmark rows must exist and be marked available before the archive is opened; the
    // star's bookmark is written asynchronously.
    host.session.await(() -> available(forest) == 1 && available(river) == 1);
    View archiveButton = host.tab(0).findViewById(R.id.featured_content_archive_button);
    assertEquals(View.VISIBLE, archiveButton.getVisibility());
    archiveButton.performClick();
    host.idle();
    ArchiveListFragment archive = (ArchiveListFragment) host.library.getChildFragmentManager().findFragmentByTag(ArchiveListFragment.tag);
    ListView list = (ListView) archive.listView;
    assertEquals(2, list.getCount());
    list.setItemChecked(0, true);
    list.setItemChecked(1, true);

    // Checking rows starts the window's primary action mode. Its menu is read from the decor
    // view's field by reflection, and the delete item is invoked as a tap would.
    ReflectionHelpers.<ActionMode>getField(host.activity.getWindow().getDecorView(), "mPrimaryActionMode").getMenu().performIdentifierAction(R.id.delete, 0);
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    host.idle();
    // Deletion runs off the main thread, so this polls until both folders are removed and both
    // bookmark rows are flipped to 0.
    host.session.await(() -> !new File(forest).exists() && !new File(river).exists() && available(forest) == 0 && available(river) == 0);
    // Once the delete finishes, the archive list is removed from the library.
    assertNull(host.library.getChildFragmentManager().findFragmentByTag(ArchiveListFragment.tag));
  }
}
