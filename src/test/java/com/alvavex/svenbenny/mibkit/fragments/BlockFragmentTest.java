package com.alvavex.svenbenny.mibkit.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.res.Configuration;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alvavex.svenbenny.mibkit.StyleIds;
import com.alvavex.svenbenny.mibkit.model.Block;
import com.alvavex.svenbenny.mibkit.model.IssueContent;
import com.alvavex.svenbenny.mibkit.parser.VerticalParser;
import com.alvavex.svenbenny.mibkit.utils.MediaActionHandler;
import com.alvavex.svenbenny.mibkit.utils.ViewUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

/**
 * Job 2: the demo popup, inline (its radio group closes it) and modal (a dialog that its close box
 * closes).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BlockFragmentTest {

    @Test
    public void popupClosesByItsGroupAndOpensAsADialog() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app));
        IssueContent feature = VerticalParser.parse(new File("src/main/issues/demo/verticals/feature/vertical.xml").getAbsolutePath(),
                Configuration.ORIENTATION_PORTRAIT, false, 1f, "demo");
        Block note = feature.blocksById.get("note");

        // inline: opening another popup of the group "notes" closes this one
        FrameLayout page = new FrameLayout(app);
        View noteView = new View(app);
        noteView.setId(ViewUtils.positiveHash(note.text));
        page.addView(noteView);
        MediaActionHandler.closePopupGroup(page, feature, note.popup.radioGroup);
        assertEquals(View.GONE, noteView.getVisibility());

        // modal: the block in a dialog with the zoom transition, closed by a tap with the close box on
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BlockFragment popup = BlockFragment.newInstance(note, false);
        popup.setStyle(DialogFragment.STYLE_NO_TITLE, StyleIds.ModalPopup_zoom);
        popup.show(activity.getSupportFragmentManager(), "modal_popup");
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(popup.getDialog().isShowing());
        assertEquals(StyleIds.ModalPopup_zoom, popup.getTheme());
        // the support library wraps the fragment's view
        ViewGroup content = (ViewGroup) ((ViewGroup) popup.getView()).getChildAt(0);
        assertTrue(content.getChildAt(0) instanceof ImageView);

        content.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(popup.isAdded());
    }
}
