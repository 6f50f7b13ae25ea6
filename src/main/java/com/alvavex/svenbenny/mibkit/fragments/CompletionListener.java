/*
 * Drops one AudioPlayer from the fragment's pendingMediaSessions once its MediaPlayer reports that
 * playback is complete.
 */
package com.alvavex.svenbenny.mibkit.fragments;

import android.media.MediaPlayer;

import com.alvavex.svenbenny.mibkit.utils.AudioPlayer;

final class CompletionListener implements MediaPlayer.OnCompletionListener
{
    /**
     * This is the entry removed from pendingMediaSessions; the MediaPlayer passed to onCompletion
     * is not consulted.
     */
    final AudioPlayer media;
    final VerticalFragment fragment;

    CompletionListener (VerticalFragment fragment, AudioPlayer media)
    {
        this.fragment = fragment;
        this.media = media;
    }

    @Override
    public final void onCompletion (MediaPlayer player)
    {
        fragment.pendingMediaSessions.remove (media);
    }
}
