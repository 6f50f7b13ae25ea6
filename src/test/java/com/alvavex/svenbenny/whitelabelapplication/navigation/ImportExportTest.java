/*
 * Exports and imports an issue through the sliding menu's Import/Export screen. The issues
 * directory is replaced with the demo issue as folder 42, and row 0 of the export list is clicked.
 * The test waits for 42.mib in Downloads and checks its entries. After Back, the archive is
 * renamed and picked from the import list. It must appear in AppSession's product set as
 * issues/spring, and the dialog that follows must open it in an IssueFragment. await and
 * openScreen idle the main looper so the app's posted results are delivered.
 */
package com.alvavex.svenbenny.whitelabelapplication.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.alvavex.svenbenny.applib.fragments.IssueFragment;
import com.alvavex.svenbenny.serviceplus.ServicePlusManager;
import com.alvavex.svenbenny.whitelabelapplication.AppSession;
import com.alvavex.svenbenny.whitelabelapplication.ProductInfo;
import com.alvavex.svenbenny.whitelabelapplication.WhiteLabelActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import woodland.exploremore.R;

/**
 * Issue 11, job 4: a downloaded issue is exported to an archive in Downloads, and an archive there
 * is imported into the library and opened.
 */
@RunWith(RobolectricTestRunner.class)
public class ImportExportTest {

    private WhiteLabelActivity activity;

    /**
     * Polls up to 200 times at 50 ms, about 10 s, idling the main looper each round so results
     * posted back are handled. The last call asserts, so a condition still false fails the test.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    /**
     * Compares each product's localPath with the exact absolute path; a relative or differently
     * spelled path never matches.
     */
    private static boolean inLibrary(String path) {
        for (ProductInfo product : AppSession.getInstance().productSet) {
            if (path.equals(product.localPath)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Both lists live on the Import/Export screen; the caller passes which list's id to return.
     * The matched text view's parent is the clickable menu row.
     */
    private ListView openScreen(int list) {
        final ArrayList<View> found = new ArrayList<View>();
        activity.findViewById(R.id.menu_fragment).findViewsWithText(found, "Import/Export", View.FIND_VIEWS_WITH_TEXT);
        ((View) found.get(0).getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (ListView) activity.findViewById(list);
    }

    @Test
    public void anIssueIsExportedAndAnArchiveImportedAndOpened() throws Exception {
        activity = MenuScreensTest.start();
        final File issues = new File(ServicePlusManager.INSTANCE.issuesDirectory);
        // With the directory emptied, folder 42 is the only issue, so it is row 0 of the export
        // list.
        FileUtils.deleteDirectory(issues);
        FileUtils.copyDirectory(new File("src/main/issues/demo"), new File(issues, "42"));
        final File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

        final ListView exports = openScreen(R.id.export_list);
        exports.performItemClick(null, 0, 0);
        final File archive = new File(downloads, "42.mib");
        // export.xml is written into the issue folder for the archive and removed afterwards.
        // Waiting for its removal as well as the archive means the export has finished.
        await(() -> archive.exists() && !new File(issues, "42/export.xml").exists());
        final ZipFile zip = new ZipFile(archive);
        assertNotNull(zip.getEntry("export.xml"));
        assertNotNull(zip.getEntry("issue.xml"));
        zip.close();

        // The archive as another device would offer it.
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        // The imported folder is named after the archive's file name: spring.mib becomes
        // issues/spring, a folder that does not yet exist.
        assertTrue(archive.renameTo(new File(downloads, "spring.mib")));
        final ListView imports = openScreen(R.id.import_list);
        assertEquals("spring.mib", imports.getItemAtPosition(0));
        imports.performItemClick(null, 0, 0);

        final String imported = new File(issues, "spring").getAbsolutePath();
        await(() -> inLibrary(imported));
        // The imported folder keeps the export.xml carried in the archive.
        assertTrue(new File(imported, "export.xml").exists());

        // Accepting the dialog shown after import opens the imported issue in the reader.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final IssueFragment content = (IssueFragment) activity.getSupportFragmentManager().findFragmentByTag("content");
        assertEquals(imported, content.getArguments().getString("MIBPath"));
    }
}
