/*
 * Drives the playlist from the reader. The test opens the playlist dialog through its options
 * item, gives ShadowMediaPlayer timing for two items, and posts AudioPlaylistEvents the way page
 * links would. It checks that items are added, played and paused, that the dialog's controls and
 * list move the player, and that playback moves on to the next item when one ends. Each event is
 * followed by idling the main looper, so the dialog's and player's main-thread work has run before
 * the asserts.
 */
package com.alvavex.svenbenny.applib.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.alvavex.svenbenny.applib.ReaderActivityTest;
import com.alvavex.svenbenny.mibkit.ViewIds;
import com.alvavex.svenbenny.mibkit.events.AudioPlaylistEvent;
import com.alvavex.svenbenny.mibkit.utils.PlaylistPlayer;
import com.alvavex.svenbenny.whitelabelapplication.WhiteLabelActivity;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/**
 * Job 4 in the reader: the playlist item shows the demo playlist in the playlist dialog; it plays,
 * pauses, goes to the next item and on by itself.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistDialogTest {

    /**
     * Posts an AudioPlaylistEvent with the given action and uri on the default bus, then idles the
     * main looper so the handlers' posted work runs.
     */
    private static void post(String action, Uri uri) {
        AudioPlaylistEvent e = new AudioPlaylistEvent();
        e.mAction = action;
        e.mUri = uri;
        EventBus.getDefault().post(e);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void demoPlaylistPlaysPausesAndGoesOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<WhiteLabelActivity> controller = ReaderActivityTest.start(new Intent(Intent.ACTION_MAIN));
        WhiteLabelActivity reader = controller.get();
        // Selects the playlist item directly with a fake menu item. executePendingTransactions
        // then makes the "playlist" dialog findable by its tag.
        reader.onOptionsItemSelected(new RoboMenuItem(com.alvavex.svenbenny.applib.ViewIds.playlistActionItem));
        reader.getSupportFragmentManager().executePendingTransactions();
        PlaylistDialog dialog = (PlaylistDialog) reader.getSupportFragmentManager().findFragmentByTag("playlist");
        PlaylistPlayer player = dialog.player;
        // The list is the playlistView's first child.
        ListView list = (ListView) dialog.playlistView.getChildAt(0);
        assertEquals(1, list.getCount());
        assertEquals("theme.wav", list.getAdapter().getItem(0));

        // The second uri is made by appending ".2" to the theme's uri, so no second file is
        // needed; the shadow player only needs media info for it.
        Uri theme = player.playlist.get(0);
        Uri second = Uri.parse(theme + ".2");
        // ShadowMediaPlayer only plays data sources it has MediaInfo for; each item gets a 1000 ms
        // duration and a 0 ms preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, theme), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, second), new ShadowMediaPlayer.MediaInfo(1000, 0));
        post("add", second);
        assertEquals(2, list.getCount());

        // the cover's media://theme/play, then a page's own audio pausing the playlist
        post("play", theme);
        assertTrue(player.isPlaying());
        assertEquals("theme.wav", ((TextView) dialog.playlistView.findViewById(ViewIds.mediaControllerTitle)).getText());
        // A pause with no uri stops whatever is playing.
        post("pause", null);
        assertFalse(player.isPlaying());
        // The dialog's play/pause button resumes the paused item.
        dialog.playlistView.findViewById(ViewIds.mediaController_playPause_button).performClick();
        assertTrue(player.isPlaying());

        // at its end the item gives way to the next one
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // Idling 1100 ms passes the 1000 ms duration, so the item ends, the player moves to index
        // 1 and keeps playing, and the list checks row 1.
        assertEquals(1, player.currentIndex);
        assertTrue(player.isPlaying());
        assertTrue(list.isItemChecked(1));
        // Previous goes back to index 0, and a list click on row 1 selects it again.
        dialog.playlistView.findViewById(ViewIds.mediaController_previous_button).performClick();
        assertEquals(0, player.currentIndex);
        list.performItemClick(null, 1, 1);
        assertEquals(1, player.currentIndex);
        controller.pause().stop().destroy();
    }
}
