package com.alvavex.svenbenny.mibkit.fragments;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.alvavex.svenbenny.applib.ReaderActivityTest;
import com.alvavex.svenbenny.mibkit.ViewIds;
import com.alvavex.svenbenny.mibkit.events.JumpEvent;
import com.alvavex.svenbenny.whitelabelapplication.WhiteLabelActivity;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

/**
 * Job 5 in the reader: the menu's table of contents shows the end vertical and closes on
 * a jump.
 */
@RunWith(RobolectricTestRunner.class)
public class TocDialogFragmentTest {

    @Test
    public void tocShowsTheEndVerticalAndClosesOnAJump() throws Exception {
        ActivityController<WhiteLabelActivity> controller = ReaderActivityTest.start(new Intent(Intent.ACTION_MAIN));
        WhiteLabelActivity reader = controller.get();

        reader.onOptionsItemSelected(new RoboMenuItem(com.alvavex.svenbenny.applib.ViewIds.tocActionItem));
        reader.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        TocDialogFragment toc = (TocDialogFragment) reader.getSupportFragmentManager().findFragmentByTag("toc");
        assertTrue(toc.getDialog().isShowing());
        assertNotNull(toc.getView().findViewById(ViewIds.TowerView));

        // what a toc entry's jump:// link posts
        JumpEvent jump = new JumpEvent();
        jump.mPath = "/cover";
        EventBus.getDefault().post(jump);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(toc.isAdded());
        controller.pause().stop().destroy();
    }
}
