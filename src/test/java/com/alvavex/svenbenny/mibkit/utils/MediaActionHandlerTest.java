/*
 * Opens a copy of the demo whose cover tower starts with four media blocks, one for each of the
 * audio, sound effect, inline and popup modes. A MediaEvent is posted for each one, and the test
 * checks that the media reaches the matching player: the vertical's own session, a separate effect
 * player, a VideoView on the page, or MediaActivity started with the clip. It also reads a local
 * file through MIBContentProvider. A second test drives PlaylistPlayer directly to check where the
 * playlist continues after an earlier track is removed.
 */
package com.alvavex.svenbenny.mibkit.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.VideoView;

import com.alvavex.svenbenny.applib.fragments.IssueFragmentTest;
import com.alvavex.svenbenny.mibkit.ViewIds;
import com.alvavex.svenbenny.mibkit.activities.MediaActivity;
import com.alvavex.svenbenny.mibkit.adapters.IssuePagerAdapter;
import com.alvavex.svenbenny.mibkit.events.AudioPlaylistEvent;
import com.alvavex.svenbenny.mibkit.events.MediaEvent;
import com.alvavex.svenbenny.mibkit.fragments.VerticalFragment;
import com.alvavex.svenbenny.mibkit.views.IssueViewPager;

import de.greenrobot.event.EventBus;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.util.List;

/**
 * Job 3: media of each mode, asked for as a media:// link asks, reach their players on the page
 * (the playlist's audio is ReaderLinksTest's). The cover of a copy of the demo, with a media block
 * of each other mode.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MediaActionHandlerTest {

    /**
     * Four blocks inserted at the top of the cover's tower. Their mediaid values are what play()
     * posts; the two audio modes share theme.wav and the two video modes share clip.mp4.
     */
    private static final String MEDIA = "<block id=\"voice\" type=\"media\" width=\"768\" height=\"120\">"
            + "<media src=\"audio/theme.wav\" mediatype=\"audio\" mediaid=\"voice\"/></block>"
            + "<block id=\"click\" type=\"media\" width=\"768\" height=\"120\">"
            + "<media src=\"audio/theme.wav\" mediatype=\"soundeffect\" mediaid=\"click\"/></block>"
            + "<block id=\"clip\" type=\"media\" width=\"768\" height=\"432\">"
            + "<media src=\"video/clip.mp4\" mediatype=\"inline\" mediaid=\"clip\" width=\"768\" height=\"432\"/></block>"
            + "<block id=\"trailer\" type=\"media\" width=\"768\" height=\"120\">"
            + "<media src=\"video/clip.mp4\" mediatype=\"popup\" mediaid=\"trailer\"/></block>";

    private static void play(String id) {
        MediaEvent e = new MediaEvent();
        e.mMediaId = id;
        e.mAction = "play";
        EventBus.getDefault().post(e);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachMediaModeReachesItsPlayer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File issue = new File(app.getFilesDir(), "media");
        // Working on a copy in the files directory leaves the shipped demo sources unchanged.
        FileUtils.copyDirectory(new File("src/main/issues/demo"), issue);
        File cover = new File(issue, "verticals/cover/vertical.xml");
        // replace changes every "<tower>" occurrence in the cover file, putting MEDIA first inside
        // the tower.
        FileUtils.writeStringToFile(cover, FileUtils.readFileToString(cover, "UTF-8").replace("<tower>", "<tower>" + MEDIA), "UTF-8");
        Uri wav = Uri.parse("file://" + issue.getAbsolutePath() + "/verticals/cover/assets/audio/theme.wav");
        Uri clip = Uri.parse("file://" + issue.getAbsolutePath() + "/verticals/cover/assets/video/clip.mp4");
        // Robolectric's ShadowMediaPlayer only prepares data sources it has info for; the info
        // gives a 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, wav), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, clip), new ShadowMediaPlayer.MediaInfo(1000, 0));

        ActivityController<FragmentActivity> controller = IssueFragmentTest.open(issue.getAbsolutePath());
        FragmentActivity reader = controller.get();
        // The cover is vertical 0, the one that holds the inserted blocks.
        VerticalFragment page = ((IssuePagerAdapter) ((IssueViewPager) reader.findViewById(ViewIds.pager)).getAdapter()).getVerticalFragment(0);

        // audio plays in the vertical's own player, a sound effect in a player of its own
        play("voice");
        assertTrue(page.mediaSession.isPlaying());
        play("click");
        // pendingMediaSessions is a private field read by reflection; the newest sound-effect
        // player is its last entry.
        List<AudioPlayer> effects = ReflectionHelpers.getField(page, "pendingMediaSessions");
        assertTrue(effects.get(effects.size() - 1).isPlaying());

        // an inline video plays in its view on the page
        play("clip");
        // The inline VideoView's id is the positiveHash of the source path "video/clip.mp4", not
        // of the media id.
        assertTrue(((VideoView) page.getView().findViewById(ViewUtils.positiveHash("video/clip.mp4"))).isPlaying());

        // a popup video opens MediaActivity over the reader
        play("trailer");
        Intent intent = shadowOf(reader).getNextStartedActivity();
        assertEquals(MediaActivity.class.getName(), intent.getComponent().getClassName());
        // Building MediaActivity from the captured intent checks that the intent carries the
        // clip's URI through to its VideoView.
        MediaActivity activity = Robolectric.buildActivity(MediaActivity.class, intent).setup().get();
        VideoView videoView = (VideoView) activity.findViewById(ViewIds.mediaVideoView);
        assertEquals(clip.toString(), shadowOf(videoView).getVideoURIString());

        // an external player reads a local file through the provider
        Robolectric.setupContentProvider(MIBContentProvider.class, app.getPackageName() + ".mibcontent");
        InputStream in = app.getContentResolver().openInputStream(MIBContentProvider.getContentUri(app, wav));
        // (not closed: closing a descriptor needs java.io opened to Robolectric on this JDK)
        assertEquals(new File(wav.getPath()).length(), IOUtils.toByteArray(in).length);
        controller.pause().stop().destroy();
    }

    @Test
    public void removingAnEarlierTrackLeavesThePlaylistOnTheTrackAfterTheCurrent() {
        Application app = RuntimeEnvironment.getApplication();
        // The player is used on its own, without a reader or a page.
        PlaylistPlayer player = new PlaylistPlayer(app, AudioPlayer.DEFAULT_MODE);
        Uri[] tracks = {Uri.parse("file:///one.wav"), Uri.parse("file:///two.wav"), Uri.parse("file:///three.wav")};
        for (Uri track : tracks) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, track), new ShadowMediaPlayer.MediaInfo(1000, 0));
            player.handleEvent(playlistEvent(track, "add"));
        }
        // Index 1 is "two", so it is the current track before the removal.
        player.playIndex(1);

        // Removing "one" shifts the list to [two, three]; the current position has to follow "two"
        // down to index 0.
        player.handleEvent(playlistEvent(tracks[0], "remove"));
        // as when "two" plays to its end
        player.playNext();
        assertEquals(tracks[2], player.getCurrentUri());
    }

    /**
     * Builds the playlist event with the same fields a playlist link sets.
     */
    private static AudioPlaylistEvent playlistEvent(Uri uri, String action) {
        AudioPlaylistEvent e = new AudioPlaylistEvent();
        e.mUri = uri;
        e.mAction = action;
        return e;
    }
}
