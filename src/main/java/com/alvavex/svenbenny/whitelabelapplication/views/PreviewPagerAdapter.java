/*
 * Supplies ViewPager pages from a list of image URLs. Each page is a fresh PreviewImageView,
 * centred, with side margins and padding taken from dimension resources. The universal image
 * loader fills each page asynchronously, with memory and disc caching and a fade-in. Pages are
 * added to the container when instantiated and removed when destroyed. The view itself is the page
 * key, so isViewFromObject compares by identity.
 */
package com.alvavex.svenbenny.whitelabelapplication.views;

import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

import woodland.exploremore.R;

final class PreviewPagerAdapter extends PagerAdapter {
    private DisplayImageOptions displayOptions;
    final ProductPreviewItemView previewView;
    /**
     * Set directly by package code; after changing it the pager must be told through
     * notifyDataSetChanged.
     */
    List<String> imageUrls;

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        PreviewImageView imageView = new PreviewImageView(this, container.getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        params.setMargins(previewView.getResources().getDimensionPixelSize(R.dimen.issue_preview_item_image_margin), 0, previewView.getResources().getDimensionPixelSize(R.dimen.issue_preview_item_image_margin), 0);
        imageView.setLayoutParams(params);
        imageView.setPadding(previewView.getResources().getDimensionPixelSize(R.dimen.issue_preview_item_image_side_padding), 0, previewView.getResources().getDimensionPixelSize(R.dimen.issue_preview_item_image_side_padding), 0);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Returns before the bitmap arrives; position must be below imageUrls.size().
        ImageLoader.getInstance().displayImage(imageUrls.get(position), imageView, displayOptions);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object view) {
        // Removing an attached view detaches it, which makes PreviewImageView cancel its pending
        // load.
        container.removeView((View) view);
    }

    @Override
    public final int getCount() {
        // A null list counts as zero pages.
        return imageUrls != null ? imageUrls.size() : 0;
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public PreviewPagerAdapter(ProductPreviewItemView previewView) {
        super();
        this.previewView = previewView;
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.cacheOnDisc(true);
        // Each image fades in over 250 milliseconds once loaded.
        builder.displayer(new FadeInBitmapDisplayer(250));
        displayOptions = builder.build();
    }
}
