/*
 * A bottom panel whose visibility and slide animation follow isOpen. open and close do nothing
 * when the panel is already in that state, so repeated calls start no extra animation.
 */
package com.alvavex.svenbenny.mibkit.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

/**
 * A panel at the bottom of the reader that slides up when opened and down when closed. It starts
 * closed.
 */
public class DrawerView extends FrameLayout {
    /**
     * Duration of the slide, in milliseconds.
     */
    private static final long SLIDE_TIME = 250;

    public boolean isOpen;

    public DrawerView(Context context) {
        this(context, null);
    }

    public DrawerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.isOpen = false;
        setVisibility(GONE);
    }

    public void open() {
        if (!isOpen) {
            isOpen = true;
            // Made visible first so the slide-up is drawn; the panel starts one panel height below
            // its place and ends there.
            setVisibility(VISIBLE);
            startAnimation(slide(1.f, 0.f));
        }
    }

    public void close() {
        if (isOpen) {
            isOpen = false;
            // Started before the panel goes, so it is drawn sliding out.
            startAnimation(slide(0.f, 1.f));
            setVisibility(GONE);
        }
    }

    /**
     * Moves the panel between the two offsets, given in its own heights below its place.
     */
    private static Animation slide(float fromY, float toY) {
        // X stays put; Y is measured in the panel's own height, so 1 means fully below its resting
        // place.
        Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.f, Animation.RELATIVE_TO_SELF, 0.f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        slide.setDuration(SLIDE_TIME);
        return slide;
    }
}
