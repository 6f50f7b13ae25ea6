package com.alvavex.svenbenny.mibkit.model;

import android.view.MotionEvent;
import android.view.View;

/**
 * Hands the touches of an html block to its gesture detector and leaves them to the web view.
 */
final class k$1 implements View.OnTouchListener
{
    final WebClickable webClickable;

    k$1(WebClickable webClickable)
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
