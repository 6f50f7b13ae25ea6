package com.alvavex.svenbenny.mibkit.model;

import android.content.Context;
import android.widget.ImageView;

import com.g.a.b.f_2;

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
        f_2.a().a(this);
        setImageDrawable( null );
        super.onDetachedFromWindow();
    }
}
