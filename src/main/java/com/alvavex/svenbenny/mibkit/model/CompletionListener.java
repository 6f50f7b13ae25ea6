/*
 * Hides a VideoElement's view when its playback ends, but only if hideMediaAtEnd is set at that
 * moment. GONE also removes the view from layout.
 */
package com.alvavex.svenbenny.mibkit.model;

import android.media.MediaPlayer;
import android.view.View;

final class CompletionListener implements MediaPlayer.OnCompletionListener
{
    final VideoElement videoElement;

    CompletionListener(VideoElement videoElement)
    {
        this.videoElement = videoElement;
    }

    @Override
    public final void onCompletion(MediaPlayer mp)
    {
        if (videoElement.hideMediaAtEnd)
            videoElement.videoView.setVisibility( View.GONE );
    }
}
