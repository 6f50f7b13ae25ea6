package com.alvavex.svenbenny.mibkit.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.alvavex.svenbenny.mibkit.ViewIds;
import com.alvavex.svenbenny.mibkit.activities.MediaActivity;
import com.alvavex.svenbenny.mibkit.events.AudioPlaylistEvent;
import com.alvavex.svenbenny.mibkit.model.Block;
import com.alvavex.svenbenny.mibkit.model.IssueContent;
import com.alvavex.svenbenny.mibkit.model.MediaMode;
import com.alvavex.svenbenny.mibkit.model.VideoElement;
import com.alvavex.svenbenny.mibkit.parser.VerticalParser;

import de.greenrobot.event.EventBus;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;

/**
 * Job 3: media of each mode to its player.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MediaActionHandlerTest {

    private AudioPlaylistEvent playlistEvent;

    public void onEvent(AudioPlaylistEvent e) {
        if (playlistEvent == null) {
            playlistEvent = e;
        }
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    private static VideoElement video(MediaMode mode, Uri uri) {
        VideoElement me = new VideoElement();
        me.setUri(uri);
        me.source = uri.getLastPathSegment();
        me.mediaType = mode;
        return me;
    }

    @Test
    public void eachMediaModeReachesItsPlayer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String cover = new File("src/main/issues/demo/verticals/cover").getAbsolutePath();
        IssueContent content = VerticalParser.parse(cover + "/vertical.xml", Configuration.ORIENTATION_PORTRAIT, false, 1f, "demo");
        Block theme = content.mediaBlocks.get("theme");
        VideoElement playlistAudio = (VideoElement) theme.elements.get(1);
        Uri wav = playlistAudio.getSourceUri();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, wav), new ShadowMediaPlayer.MediaInfo(1000, 0));
        FrameLayout page = new FrameLayout(app);
        EventBus.getDefault().register(this);

        // audio of the playlist goes to the playlist player
        MediaActionHandler.playVideo(app, page, null, theme, playlistAudio, "play", "cover", "demo");
        assertEquals(wav, playlistEvent.mUri);
        assertEquals("play", playlistEvent.mAction);

        // other audio and sound effects play in their own players
        AudioPlayer player = new AudioPlayer(app, AudioPlayer.DEFAULT_MODE);
        MediaActionHandler.playVideo(app, page, player, theme, video(MediaMode.AUDIO, wav), "play", "cover", "demo");
        assertTrue(player.isPlaying());
        AudioPlayer effect = new AudioPlayer(app, AudioPlayer.DEFAULT_MODE);
        MediaActionHandler.playVideo(app, page, effect, theme, video(MediaMode.SOUNDEFFECT, wav), null, "cover", "demo");
        assertTrue(effect.isPlaying());

        // an inline video plays in its view on the page
        VideoElement inline = video(MediaMode.INLINE, Uri.parse("file://" + cover + "/assets/clip.mp4"));
        VideoView inlineView = (VideoView) inline.createView(app);
        page.addView(inlineView);
        MediaActionHandler.playVideo(app, page, player, theme, inline, "play", "cover", "demo");
        assertTrue(inlineView.isPlaying());

        // a popup video opens MediaActivity over the reader
        Activity reader = Robolectric.buildActivity(Activity.class).setup().get();
        Uri clip = Uri.parse("file://" + cover + "/assets/clip.mp4");
        MediaActionHandler.playVideo(reader, page, player, theme, video(MediaMode.POPUP, clip), null, "cover", "demo");
        Intent intent = shadowOf(reader).getNextStartedActivity();
        assertEquals(MediaActivity.class.getName(), intent.getComponent().getClassName());
        MediaActivity activity = Robolectric.buildActivity(MediaActivity.class, intent).setup().get();
        VideoView videoView = (VideoView) activity.findViewById(ViewIds.mediaVideoView);
        assertEquals(clip.toString(), shadowOf(videoView).getVideoURIString());

        // an external player reads a local file through the provider
        Robolectric.setupContentProvider(MIBContentProvider.class, app.getPackageName() + ".mibcontent");
        InputStream in = app.getContentResolver().openInputStream(MIBContentProvider.getContentUri(app, wav));
        // (not closed: closing a descriptor needs java.io opened to Robolectric on this JDK)
        assertEquals(new File(wav.getPath()).length(), IOUtils.toByteArray(in).length);
    }
}
