/*
 * Base for block elements: each subclass builds its own view in createView, while all share one
 * public uri, read through getSourceUri and null until set.
 */
package com.alvavex.svenbenny.mibkit.model;

import android.content.Context;
import android.net.Uri;
import android.view.View;

/**
 * An element of a block: an image, a media item, a clickable area, an html page or a slideshow.
 */
public abstract class BlockElement
{
    /**
     * The element's source or link
     */
    public Uri uri = null;

    public final void setUri(Uri uri)
    {
        this.uri = uri;
    }

    public final Uri getSourceUri()
    {
        return uri;
    }

    /**
     * Creates the view showing this element
     *
     * @param context UI context
     */
    public abstract View createView(Context context);
}
