/*
 * Checks popup blocks in issues the test builds itself. The first test copies the demo into app
 * storage and edits its vertical.xml by string replacement, so the note popup is modal and
 * page-sized. It then opens the popup through its link and checks that it shows as a dialog with
 * the zoom style and that a tap closes it. The second test writes a minimal issue with two inline
 * popups, one tinted and one zoomable. It checks that each popup's first child sits at the popup's
 * own origin, even though the popup has margins.
 */
package com.alvavex.svenbenny.mibkit.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alvavex.svenbenny.applib.fragments.IssueFragmentTest;
import com.alvavex.svenbenny.mibkit.StyleIds;
import com.alvavex.svenbenny.mibkit.ViewIds;
import com.alvavex.svenbenny.mibkit.adapters.IssuePagerAdapter;
import com.alvavex.svenbenny.mibkit.utils.ViewUtils;
import com.alvavex.svenbenny.mibkit.views.IssueViewPager;
import com.alvavex.svenbenny.mibkit.views.ZoomImageView;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;

/**
 * Job 2: a modal popup (popup type 1) opens as a dialog with its zoom transition, and a tap on it,
 * with the close box on and the popup over more than half the screen, closes it. The demo's popup,
 * made modal and page-sized in a copy of the demo.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BlockFragmentTest {

    @Test
    public void modalPopupOpensAsADialogThatItsCloseBoxCloses() throws Exception {
        // Works on a copy in the app's files directory, so the edits never touch the source tree.
        File issue = new File(RuntimeEnvironment.getApplication().getFilesDir(), "modal");
        FileUtils.copyDirectory(new File("src/main/issues/demo"), issue);
        File feature = new File(issue, "verticals/feature/vertical.xml");
        // If either replacement finds no match, the file is written unchanged and the asserts fail
        // later. The second replacement grows the note from 400×300 to 768×1024 so it covers more
        // than half the screen.
        FileUtils.writeStringToFile(feature, FileUtils.readFileToString(feature, "UTF-8").replace("<popup type=\"0\"", "<popup type=\"1\"")
                .replace("\"note\" type=\"popup\" width=\"400\" height=\"300\"", "\"note\" type=\"popup\" width=\"768\" height=\"1024\""), "UTF-8");

        ActivityController<FragmentActivity> controller = IssueFragmentTest.open(issue.getAbsolutePath());
        IssueViewPager pager = (IssueViewPager) controller.get().findViewById(ViewIds.pager);
        // The popup link is on page 1, the feature; idling lays that page out before its view is
        // searched.
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        // The view that ReaderLinksTest.link returns for the popup link is clicked, as a reader's
        // tap would.
        ReaderLinksTest.link(((IssuePagerAdapter) pager.getAdapter()).getVerticalFragment(1).getView(), "popup://note/open").performClick();
        // Runs the dialog's pending show, so the "modal_popup" fragment can be found right after.
        controller.get().getSupportFragmentManager().executePendingTransactions();

        BlockFragment popup = (BlockFragment) controller.get().getSupportFragmentManager().findFragmentByTag("modal_popup");
        assertTrue(popup.getDialog().isShowing());
        assertEquals(StyleIds.ModalPopup_zoom, popup.getTheme());
        // the support library wraps the fragment's view
        ViewGroup content = (ViewGroup) ((ViewGroup) popup.getView()).getChildAt(0);
        // The popup's own content is an ImageView, the first child of the wrapped view.
        assertTrue(content.getChildAt(0) instanceof ImageView);

        // A tap on the content closes the dialog, and idling lets the dismissal remove the
        // fragment.
        content.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(popup.isAdded());
        controller.pause().stop().destroy();
    }

    @Test
    public void anInlinePopupHoldsItsBackgroundAndZoomViewAtItsOrigin() throws Exception {
        File issue = new File(RuntimeEnvironment.getApplication().getFilesDir(), "inline");
        // The same size and margin attributes are shared by both popups; content closes each block
        // tag after its popup element.
        String popup = " type=\"popup\" width=\"400\" height=\"300\" margin-left=\"100\" margin-top=\"50\"";
        String content = "<img src=\"none.png\"/><popup type=\"0\" initially-visible=\"1\"/></block>";
        // A minimal issue: one vertical "v" on a 768×1024 page.
        FileUtils.writeStringToFile(new File(issue, "issue.xml"), "<issue guid=\"inline\" width=\"768\" height=\"1024\">"
                + "<vertical id=\"v\" directory=\"v\" title=\"V\"/></issue>", "UTF-8");
        // Two initially visible inline popups: "tint" with a red background and "lens" with
        // max-zoom 2 and a 300×250 initial size.
        FileUtils.writeStringToFile(new File(issue, "verticals/v/vertical.xml"), "<vertical vertical-id=\"v\"><tower>"
                + "<block id=\"tint\"" + popup + " background-color-rgb=\"FF0000\">" + content
                + "<block id=\"lens\"" + popup + " max-zoom=\"2\" initial-width=\"300\" initial-height=\"250\">" + content
                + "</tower></vertical>", "UTF-8");

        ActivityController<FragmentActivity> controller = IssueFragmentTest.open(issue.getAbsolutePath());
        // Block views use ViewUtils.positiveHash of the block id as their view id, and child 0 is
        // the view under test.
        View background = ((ViewGroup) controller.get().findViewById(ViewUtils.positiveHash("tint"))).getChildAt(0);
        View zoom = ((ViewGroup) controller.get().findViewById(ViewUtils.positiveHash("lens"))).getChildAt(0);
        assertTrue(zoom instanceof ZoomImageView);
        // Both children sit at 0,0 inside their popup, so the 100/50 margins never offset the
        // background or the zoom view.
        assertEquals(0, background.getLeft());
        assertEquals(0, background.getTop());
        assertEquals(0, zoom.getLeft());
        assertEquals(0, zoom.getTop());
        controller.pause().stop().destroy();
    }
}
