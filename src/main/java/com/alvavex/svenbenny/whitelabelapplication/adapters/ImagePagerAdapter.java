package com.alvavex.svenbenny.whitelabelapplication.adapters;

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

/**
 * PagerAdapter to display a list of images loaded from their urls.
 *
 */

public final class ImagePagerAdapter extends PagerAdapter {

  /**
   * External OnClickListener for when the displayed image is clicked for any reason.
   */
  public View.OnClickListener clickListener;
  /**
   * The list of image urls to display.
   */
  public List<String> imageUrls;
  /**
   * Built once and shared by every page's image load.
   */
  private final DisplayImageOptions displayOptions;

  public ImagePagerAdapter() {
    final DisplayImageOptions.Builder b = new DisplayImageOptions.Builder();
    b.cacheInMemory(true);
    b.cacheOnDisc(true);
    b.displayer(new FadeInBitmapDisplayer(250));
    displayOptions = b.build();
  }

  @Override
  public final int getCount() {
    // There are zero pages while imageUrls is null, so positions reach imageUrls only once it is
    // set.
    return (imageUrls != null ? imageUrls.size() : 0);
  }

  @Override
  public final Object instantiateItem(ViewGroup container, int position) {

    // A null container yields no page.
    if (container == null) {
      return null;
    }

    ImageView image = new ImageView(container.getContext());
    image.setLayoutParams(new FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT,
        Gravity.CENTER
    ));
    image.setScaleType(ImageView.ScaleType.FIT_CENTER);
    // clickListener is read when the page is made, so changing it later affects only new pages.
    image.setOnClickListener(clickListener);

    // position must be within imageUrls.
    String imageUrl = imageUrls.get(position);
    ImageLoader.getInstance().displayImage(imageUrl, image, displayOptions);

    container.addView(image);

    return image;

  }

  @Override
  public final void destroyItem(ViewGroup container, int position, Object object) {
    container.removeView((View) object);
    // Only ImageView pages are passed to cancelDisplayTask after removal.
    if (ImageView.class.isInstance(object)) {
      ImageLoader.getInstance().cancelDisplayTask((ImageView) object);
    }
  }

  @Override
  public final boolean isViewFromObject(View view, Object object) {
    // instantiateItem returns the page view itself, so identity matches a view to its
    // object.
    return view == object;
  }

  @Override
  public final int getItemPosition(Object object) {
    return POSITION_NONE;
  }

}
