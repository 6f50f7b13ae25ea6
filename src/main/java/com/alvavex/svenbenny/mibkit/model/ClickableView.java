/*
 * Plain View that carries its clickable area, so a touch handler given the view can reach the
 * area's data.
 */
package com.alvavex.svenbenny.mibkit.model;

import android.content.Context;
import android.view.View;

/**
 * The transparent touch target of a clickable area
 */
public final class ClickableView extends View
{
    public final ClickableArea clickableArea;

    public ClickableView(ClickableArea clickableArea, Context context)
    {
        super(context);

        this.clickableArea = clickableArea;
    }
}
