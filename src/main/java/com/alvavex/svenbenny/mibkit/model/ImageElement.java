/*
 * Image element whose two view factories both return a DetachableImageView bound to this element;
 * neither loads pixels.
 */
package com.alvavex.svenbenny.mibkit.model;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

/**
 * createView and createImageView differ only in their declared return type.
 */
public class ImageElement extends BlockElement
{
    /**
     * Creates the image view; the caller loads the image from getSourceUri() into it.
     */
    public final ImageView createImageView(Context context)
    {
        return new DetachableImageView(this, context);
    }

    @Override
    public final View createView(Context context)
    {
        return createImageView(context);
    }
}
