package com.alvavex.svenbenny.whitelabelapplication.adapters;

import android.support.v4.view.w;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.g.a.b.e_2;
import com.g.a.b.f_2;

import java.util.List;

/**
 * PagerAdapter to display a list of images loaded from their urls.
 *
 */

public final class ImagePagerAdapter extends w {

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
  private final com.g.a.b.d_2 displayOptions;

  public ImagePagerAdapter() {
    final e_2 b = new e_2();
    b.h = true;
    b.i = true;
    b.q = new com.g.a.b.c.b_2(250);
    displayOptions = b.a();
  }

  @Override
  public final int b() {
    // There are zero pages while imageUrls is null, so positions reach imageUrls only once it is
    // set.
    return (imageUrls != null ? imageUrls.size() : 0);
  }

  @Override
  public final Object a(ViewGroup container, int position) {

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
    f_2.a().a(imageUrl, image, displayOptions);

    container.addView(image);

    return image;

  }

  @Override
  public final void a(ViewGroup container, int position, Object object) {
    container.removeView((View) object);
    // Only ImageView pages are passed to f_2 after removal.
    if (ImageView.class.isInstance(object)) {
      f_2.a().a((ImageView) object);
    }
  }

  @Override
  public final boolean a(View view, Object object) {
    // a(container, position) returns the page view itself, so identity matches a view to its
    // object.
    return view == object;
  }

  @Override
  public final int c() {
    return -2;
  }

}
