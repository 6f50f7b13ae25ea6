/*
 * Builds a single ImageView from the image path and link that newInstance() stores in the
 * arguments, and loads the image with disc and memory caching. When the image arrives, it scales
 * it so its width matches the longer side of the screen. A tap on a link with the "internal"
 * scheme posts an InternalLinkEvent on the default EventBus. A tap on a link with any other scheme
 * opens an app chooser, and taps on links without a scheme do nothing. onCreateView() reads both
 * argument keys, so instances must come from newInstance().
 */
package com.alvavex.svenbenny.whitelabelapplication.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.alvavex.svenbenny.mibkit.events.InternalLinkEvent;
import com.alvavex.svenbenny.serviceplus.pojos.Banner;
import de.greenrobot.event.EventBus;

/**
 *  Fragment used to display a single banner image
 *
 */
public final class BannerFragment extends Fragment {
    /**
     * The banner image
     */
    ImageView imageView;

    /**
     * The url activated when tapping on the image
     */
    Uri url;

    /**
     * Log tag for link parse failures; it is built from the Banner class name.
     */
    private static final String tag = Banner.class.getSimpleName();

    /**
     * Create new BannerFragment instance
     */
    public static BannerFragment newInstance(Banner banner) {
        BannerFragment fragment = new BannerFragment();
        Bundle args = new Bundle();

        // These keys must match the ones onCreateView() reads back.
        args.putString("image", banner.getImage());
        args.putString("url", banner.getLink());

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DisplayImageOptions.Builder imageOpts = new DisplayImageOptions.Builder();
        imageOpts.cacheOnDisc(true);
        imageOpts.cacheInMemory(true);

        DisplayImageOptions imageOptions = imageOpts.build();

        // Without arguments, getArguments() returns null and the reads below throw.
        Bundle fragArguments = getArguments();
        String imagePath = fragArguments.getString("image");
        String link = fragArguments.getString("url");

        try {
            // Uri.parse throws NullPointerException for a null string, so a missing link leaves
            // url null and taps are ignored.
            this.url = Uri.parse(link);
        } catch (NullPointerException e) {
            com.alvavex.svenbenny.mibkit.utils.Logger.e(tag, "Unable to parse uri: " + link);
        }

        imageView = new ImageView(getActivity());
        imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.LEFT));

        // MATRIX makes the view draw with the matrix set once loading completes.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A relative link such as "page" has no scheme, so the tap is ignored.
                if (url != null && url.getScheme() != null) {
                    if (url.getScheme().equals("internal")) {
                        // Internal link
                        InternalLinkEvent event = new InternalLinkEvent();
                        event.mDestination = url.getSchemeSpecificPart().substring(2);

                        EventBus.getDefault().post(event);
                    } else {
                        // External link
                        Intent intent = new Intent(Intent.ACTION_VIEW, url);
                        // A null title gives the chooser its default title.
                        getActivity().startActivity(Intent.createChooser(intent, null));
                    }
                }
            }
        });

        ImageLoader.getInstance().displayImage(imagePath, new ImageViewAware(imageView), imageOptions, new SimpleImageLoadingListener() {
            /**
             * Callback fired when the banner image is loaded by the ImageLoader.
             *
             * Scales the image so it covers the entire screen
             */
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                Activity activity = getActivity();
                // The load can finish after the fragment has detached. In that case nothing is
                // resized.
                if (activity != null) {
                    DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
                    int screenWidth = metrics.widthPixels;
                    int screenHeight = metrics.heightPixels;
                    // The cast makes this a float division. For a 1080x1920 screen and an image
                    // 640 wide, scale = 1920 / 640 = 3.0.
                    float scale = (float) Math.max(screenHeight, screenWidth) / loadedImage.getWidth();
                    Matrix matrix = new Matrix();
                    matrix.setScale(scale, scale);

                    imageView.setImageMatrix(matrix);
                    imageView.setScaleType(ImageView.ScaleType.MATRIX);
                    // The view is sized to the scaled bitmap, which is 1920 by 3 times the image
                    // height in the example above.
                    view.setLayoutParams(new FrameLayout.LayoutParams((int) (loadedImage.getWidth() * scale),
                            (int) (loadedImage.getHeight() * scale)));
                }
            }
        }, null);

        return imageView;
    }
}
