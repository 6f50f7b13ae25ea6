/*
 * A FrameLayout subclass that adds nothing; its type alone sets a popup block's container apart
 * from other frames.
 */
package com.alvavex.svenbenny.mibkit.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The frame of an inline popup block. It holds the block's element views at its own origin and is
 * shown and hidden as one.
 */
public class InlinePopupView extends FrameLayout {

    public InlinePopupView(Context context) {
        this(context, null);
    }

    public InlinePopupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
