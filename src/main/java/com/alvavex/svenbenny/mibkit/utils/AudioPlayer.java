/*
 * Wraps a single MediaPlayer whose lifecycle is initialize, then play, pause or stop, then
 * release. initialize always releases the old player first, so one AudioPlayer never holds two.
 * prepared tracks whether the MediaPlayer can start, and stop clears it, so a later play rebuilds
 * the player from currentUri, looping and hideOnPause. saveState and restoreState write and read
 * five bundle entries named from key, and transferState moves them between bundles without a
 * player.
 */
package com.alvavex.svenbenny.mibkit.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;

import java.io.IOException;

/**
 * Plays one audio file (or sound effect) with a MediaPlayer. Its state goes into a bundle under
 * keys that carry the player's key (the page position, or DEFAULT_MODE), so a page can save,
 * park and restore the state of its own player.
 */
public class AudioPlayer
{
    /**
     * The key of players that belong to no page position
     */
    public static final int DEFAULT_MODE = -1;

    /**
     * True from initialize until release
     */
    public boolean active = false;
    /**
     * Set only once prepare succeeds and cleared by stop and release. It is checked before every
     * call that needs a prepared MediaPlayer.
     */
    public boolean prepared = false;
    /**
     * Told when the media has played to its end
     */
    public MediaPlayer.OnCompletionListener completionListener = null;
    /**
     * Kept after stop so that play can prepare the same file again; release does not clear it.
     */
    protected Uri currentUri = null;

    private final Context context;
    private final int key;
    private MediaPlayer mediaPlayer = null;
    private boolean looping = false;
    private boolean hideOnPause = false;

    public AudioPlayer(Context context, int key)
    {
        this.context = context;
        this.key = key;
    }

    public final boolean initialize(Uri uri, boolean loop, boolean autoplay)
    {
        return initialize(uri, loop, autoplay, false);
    }

    /**
     * Prepares the player for the given file.
     *
     * @param hideOnPause a pause stops instead, so the media starts over
     * @return false if the file could not be opened
     */
    public final boolean initialize(Uri uri, boolean loop, boolean autoplay, boolean hideOnPause)
    {
        // Releasing first frees any earlier MediaPlayer before a new one is made.
        release();
        this.currentUri = uri;
        this.looping = loop;
        this.hideOnPause = hideOnPause;
        this.active = true;

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer mp)
            {
                if (completionListener != null)
                {
                    completionListener.onCompletion(mp);
                }
                // playNext runs after the external listener, so a subclass can move on to the next
                // item once listeners have been told.
                playNext();
            }
        });
        try
        {
            mediaPlayer.setDataSource(context, uri);
            mediaPlayer.setLooping(loop);
            mediaPlayer.prepare();
        }
        catch (IOException e)
        {
            Logger.logException("AudioPlayer", "Unable to prepare " + uri, e);
            return false;
        }
        catch (RuntimeException e)
        {
            // RuntimeException is caught as well, so an illegal state or a bad argument from the
            // MediaPlayer also makes initialize return false instead of throwing.
            Logger.logException("AudioPlayer", "Unable to prepare " + uri, e);
            return false;
        }
        prepared = true;

        if (autoplay)
        {
            play();
        }
        return true;
    }

    /**
     * Plays a sound effect from the given position (ms).
     */
    public final void playSoundEffect(Uri uri, boolean loop, boolean autoplay, boolean hideOnPause, int position)
    {
        // initialize is called with autoplay false so that the seek happens before play. For
        // example, a position of 1500 starts the effect 1.5 s in.
        if (initialize(uri, loop, false, hideOnPause))
        {
            mediaPlayer.seekTo(position);
            if (autoplay)
            {
                play();
            }
        }
    }

    public final void play()
    {
        // A stopped player prepares its file again
        if (!prepared && currentUri != null)
        {
            // Called with autoplay false and the remembered settings, so the start below is the
            // only start.
            initialize(currentUri, looping, false, hideOnPause);
        }
        if (prepared)
        {
            mediaPlayer.start();
        }
    }

    public final void pause()
    {
        if (prepared && mediaPlayer.isPlaying())
        {
            mediaPlayer.pause();
            // The seek runs only when the player was actually playing; pausing an idle player
            // changes nothing.
            if (hideOnPause)
            {
                mediaPlayer.seekTo(0);
            }
        }
    }

    public final void stop()
    {
        if (prepared)
        {
            mediaPlayer.stop();
        }
        // Cleared even when the player was not prepared, so play always prepares again after a
        // stop.
        prepared = false;
    }

    public final void release()
    {
        if (mediaPlayer != null)
        {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        active = false;
    }

    public final boolean isPlaying()
    {
        return prepared && mediaPlayer.isPlaying();
    }

    public final Uri getCurrentUri()
    {
        return currentUri;
    }

    /**
     * Called when the media has played to its end
     */
    protected void playNext()
    {
    }

    public final void saveState(Bundle outState)
    {
        outState.putParcelable(stateKey(key, "uri"), currentUri);
        // A stopped or unprepared player saves position 0. playing is saved from isPlaying, so a
        // paused player is restored paused.
        outState.putInt(stateKey(key, "position"), prepared ? mediaPlayer.getCurrentPosition() : 0);
        outState.putBoolean(stateKey(key, "playing"), isPlaying());
        outState.putBoolean(stateKey(key, "looping"), looping);
        outState.putBoolean(stateKey(key, "hideOnPause"), hideOnPause);
    }

    public final void restoreState(Bundle state)
    {
        Uri uri = state.getParcelable(stateKey(key, "uri"));
        // The uri marks saved state. When there is none, nothing is restored and the current
        // player is left alone.
        if (uri != null && initialize(uri, state.getBoolean(stateKey(key, "looping")), false,
                state.getBoolean(stateKey(key, "hideOnPause"))))
        {
            // The seek happens before play, so playback resumes at the saved position.
            mediaPlayer.seekTo(state.getInt(stateKey(key, "position")));
            if (state.getBoolean(stateKey(key, "playing")))
            {
                play();
            }
        }
    }

    /**
     * Copies the state saved by the player with the given key from one bundle to another.
     */
    public static void transferState(Bundle from, Bundle to, int key)
    {
        // Copied only when the uri key exists, which matches restoreState ignoring state that has
        // no uri.
        if (from.containsKey(stateKey(key, "uri")))
        {
            to.putParcelable(stateKey(key, "uri"), from.getParcelable(stateKey(key, "uri")));
            to.putInt(stateKey(key, "position"), from.getInt(stateKey(key, "position")));
            to.putBoolean(stateKey(key, "playing"), from.getBoolean(stateKey(key, "playing")));
            to.putBoolean(stateKey(key, "looping"), from.getBoolean(stateKey(key, "looping")));
            to.putBoolean(stateKey(key, "hideOnPause"), from.getBoolean(stateKey(key, "hideOnPause")));
        }
    }

    private static String stateKey(int key, String name)
    {
        // For example, key 3 and name position give AudioPlayer_3_position, and DEFAULT_MODE gives
        // AudioPlayer_-1_position.
        return "AudioPlayer_" + key + "_" + name;
    }
}
