/*
 * Gives the launcher activity a no-action-bar theme by editing its ActivityInfo in the shadow
 * package manager before ReaderActivityTest.start builds it. It then checks that no action bar
 * exists and that window focus leaves the chrome toggler hidden.
 */
package com.alvavex.svenbenny.applib;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.alvavex.svenbenny.whitelabelapplication.WhiteLabelActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The reader under a theme with no action bar, a case ReaderActivity checks for. It has a class of
 * its own: the reader's fragments need an action bar to be destroyed, so the reader is only
 * stopped and stays on the bus.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderNoActionBarTest {

    /** Issue 26: the reader takes the window focus and keeps its chrome hidden. */
    @Test
    public void withNoActionBarTheReaderTakesTheFocus() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // Flag 0 is enough, because only the theme field is replaced.
        final ActivityInfo info = app.getPackageManager().getActivityInfo(new ComponentName(app, WhiteLabelActivity.class), 0);
        info.theme = android.R.style.Theme_Holo_Light_NoActionBar;
        // Must happen before the activity is built, since the theme is read when the window is
        // created.
        shadowOf(app.getPackageManager()).addOrUpdateActivity(info);
        final ActivityController<WhiteLabelActivity> reader = ReaderActivityTest.start(new Intent(Intent.ACTION_MAIN));
        assertNull(reader.get().getActionBar());

        // Delivers onWindowFocusChanged(true) as a real window would once the activity comes
        // forward.
        reader.windowFocusChanged(true);
        assertFalse(reader.get().actionBarToggler.isVisible());
        reader.pause().stop();
    }
}
