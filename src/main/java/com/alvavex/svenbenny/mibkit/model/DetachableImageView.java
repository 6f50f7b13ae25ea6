/*
 * An ImageView tied to an ImageElement. When detached from its window, it cancels any pending
 * ImageLoader display task for itself and drops its drawable, so a late load does not fill a
 * detached view.
 */
package com.alvavex.svenbenny.mibkit.model;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public final class DetachableImageView extends ImageView
{
    final ImageElement imageElement;

    public DetachableImageView(ImageElement imageElement, Context context)
    {
        super(context);

        this.imageElement = imageElement;
    }

    @Override
    public final void onDetachedFromWindow()
    {
        ImageLoader.getInstance().cancelDisplayTask(this);
        setImageDrawable( null );
        super.onDetachedFromWindow();
    }
}
