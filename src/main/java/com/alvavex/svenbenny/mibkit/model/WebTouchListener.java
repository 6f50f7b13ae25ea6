/*
 * Observes an html block's touches: each event reaches the gesture detector first, and returning
 * false then passes it on to the web view's own handling.
 */
package com.alvavex.svenbenny.mibkit.model;

import android.view.MotionEvent;
import android.view.View;

/**
 * Hands the touches of an html block to its gesture detector and leaves them to the web view.
 */
final class WebTouchListener implements View.OnTouchListener
{
    final WebClickable webClickable;

    WebTouchListener(WebClickable webClickable)
    {
        this.webClickable = webClickable;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event)
    {
        webClickable.gestureDetector.onTouchEvent(event);
        return false;
    }
}
