/*
 * Wraps VideoView so that a looping flag is applied whenever the player is prepared, and so that
 * playback can be stopped in a way that allows a restart.
 */
package com.alvavex.svenbenny.mibkit.views;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * The view of an inline video: a VideoView that can loop and be stopped.
 */
public class AlvaVexVideoView extends VideoView implements MediaPlayer.OnPreparedListener {
    private boolean looping;

    public AlvaVexVideoView(Context context) {
        this(context, null);
    }

    public AlvaVexVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The view is its own prepared listener, so every preparation, including the one after
        // stop(), gets the current looping flag.
        setOnPreparedListener(this);
    }

    public void setSource(Uri source) {
        setVideoURI(source);
    }

    /**
     * Takes effect on the player once it is prepared.
     */
    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    /**
     * Stops playback and releases the player; the next start() prepares it again from the start.
     */
    public void stop() {
        stopPlayback();
        resume();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.setLooping(looping);
    }
}
