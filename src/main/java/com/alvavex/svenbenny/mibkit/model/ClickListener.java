/*
 * Forwards a tap on a view to its ClickableArea, opening the area's link with the Context given at
 * construction rather than anything taken from the tapped view.
 */
package com.alvavex.svenbenny.mibkit.model;

import android.content.Context;
import android.view.View;

final class ClickListener implements View.OnClickListener
{
    final ClickableArea clickableArea;
    final Context context;

    ClickListener(ClickableArea clickableArea, Context context)
    {
        this.clickableArea = clickableArea;
        this.context = context;
    }

    @Override
    public final void onClick(View v)
    {
        clickableArea.open( context );
    }
}
