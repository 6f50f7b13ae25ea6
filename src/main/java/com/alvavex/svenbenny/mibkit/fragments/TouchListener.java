/*
 * Feeds every touch on its view to the fragment's gesture detector and always consumes the event.
 * The detector therefore receives the whole event stream, starting with ACTION_DOWN, which it
 * needs to recognise taps and long presses.
 */
package com.alvavex.svenbenny.mibkit.fragments;

import android.view.MotionEvent;
import android.view.View;

final class TouchListener implements View.OnTouchListener
{
    /** Forwards touch events to the fragment's gesture detector. */
    final VerticalFragment fragment;

    TouchListener (VerticalFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final boolean onTouch (View v, MotionEvent event)
    {
        fragment.gestureDetector.onTouchEvent (event);
        return true;
    }
}
