/*
 * Feeds an Animation's pager: one page per block, each an image view that Universal Image Loader
 * fills asynchronously from the block's first element.
 */
package com.alvavex.svenbenny.mibkit.model;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Pages of a slideshow: the image of each of its blocks.
 */
final class AnimationPagerAdapter extends PagerAdapter
{
    final Animation animation;

    AnimationPagerAdapter(Animation animation)
    {
        this.animation = animation;
    }

    @Override
    public final int getCount()
    {
        return animation.blocks.size();
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position)
    {
        // Each block of a slideshow holds the one image the parser moved into it.
        ImageElement image = (ImageElement) animation.blocks.get(position).elements.get(0);
        ImageView page = image.createImageView(container.getContext());
        // FIT_XY stretches each image to fill the page, ignoring its aspect ratio.
        page.setScaleType(ImageView.ScaleType.FIT_XY);
        ImageLoader.getInstance().displayImage(image.getSourceUri().toString(), page);

        // The page is added to the container and returned as its own key, which isViewFromObject
        // then matches by identity.
        container.addView(page);
        return page;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object)
    {
        // Removes the same view that instantiateItem returned as the key.
        container.removeView((View) object);
    }

    @Override
    public final boolean isViewFromObject(View view, Object object)
    {
        // Pages are their own keys, so identity comparison suffices.
        return view == object;
    }
}
