/*
 * Image view for one preview page that releases its image work when it leaves the window.
 */
package com.alvavex.svenbenny.whitelabelapplication.views;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

final class PreviewImageView extends ImageView {
    final PreviewPagerAdapter adapter;

    @Override
    protected final void onDetachedFromWindow() {
        // Cancelling before clearing keeps a load that finishes late from setting a bitmap on a
        // view that is gone.
        ImageLoader.getInstance().cancelDisplayTask(this);
        setImageDrawable(null);
        super.onDetachedFromWindow();
    }

    public PreviewImageView(PreviewPagerAdapter adapter, Context context) {
        super(context);
        this.adapter = adapter;
    }
}
