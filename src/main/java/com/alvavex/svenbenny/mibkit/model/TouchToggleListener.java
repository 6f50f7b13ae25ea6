/*
 * Lets a touch on a visible video view play or pause it. Once the view is visible, every event on
 * it is consumed, but only ACTION_UP flips the state, so one press-and-release toggles once. For
 * another view, or a hidden video, it returns false and the touch goes to other handlers.
 */
package com.alvavex.svenbenny.mibkit.model;

import android.view.MotionEvent;
import android.view.View;

import com.alvavex.svenbenny.mibkit.views.AlvaVexVideoView;

final class TouchToggleListener implements View.OnTouchListener
{
    final VideoElement videoElement;

    TouchToggleListener(VideoElement videoElement)
    {
        this.videoElement = videoElement;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event)
    {
        if (videoElement.videoView == v && videoElement.videoView.getVisibility() == View.VISIBLE)
        {
            if (event.getAction() == MotionEvent.ACTION_UP)
            {
                AlvaVexVideoView castedV = (AlvaVexVideoView)v;
                if (castedV.isPlaying())
                    castedV.pause();
                else
                    castedV.start();
            }

            return true;
        }

        return false;
    }
}
