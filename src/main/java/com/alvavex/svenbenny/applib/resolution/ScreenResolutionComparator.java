/*
 * Orders image file names so that the best fit for the current screen sorts first. The part of
 * each name before the first dot is split on "_", and fields 1, 2 and 3 are read as width, height
 * and density. Images whose tablet-or-phone class matches the device come first. Ties are broken
 * by the smallest gap in width, then in height, then in density against the device, and a full tie
 * returns 0.
 */
package com.alvavex.svenbenny.applib.resolution;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.alvavex.svenbenny.applib.DimenIds;

import java.util.Comparator;

/**
 * Compares screen resolutions.
 */
public final class ScreenResolutionComparator implements Comparator {

    private Resources resources;

    public ScreenResolutionComparator(final Resources resources) {
        this.resources = resources;
    }

    @Override
    public final int compare(final Object object1, final Object object2) {
        int comparisonResult = 0;
        final String string1 = (String) object1;
        final String string2 = (String) object2;

        // A name without a dot, with fewer than four "_" fields or with non-numeric fields throws.
        // For example "img_1280_800_160.jpg" gives width 1280, height 800 and density 160.
        final String img1String = string1.substring(0, string1.indexOf("."));
        final String img2String = string2.substring(0, string2.indexOf("."));

        final String[] img1Split = img1String.split("_");
        final String[] img2Split = img2String.split("_");

        final DisplayMetrics metrics = resources.getDisplayMetrics();

        final int image1Height = Integer.valueOf(img1Split[2]);
        final int image1Width = Integer.valueOf(img1Split[1]);
        final int image1Density = Integer.valueOf(img1Split[3]);

        final int image2Height = Integer.valueOf(img2Split[2]);
        final int image2Width = Integer.valueOf(img2Split[1]);
        final int image2Density = Integer.valueOf(img2Split[3]);

        final Configuration configuration = resources.getConfiguration();

        // Width and height are taken as in landscape: a portrait screen of 800x1280 gives
        // deviceWidth 1280 and deviceHeight 800.
        final int deviceWidth;
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            deviceWidth = metrics.widthPixels;
        }
        else {
            deviceWidth = metrics.heightPixels;
        }

        final int deviceHeight;
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            deviceHeight = metrics.heightPixels;
        }
        else {
            deviceHeight = metrics.widthPixels;
        }

        // The device's class is computed from its raw pixel sizes with xdpi used for both axes.
        final boolean deviceIsTablet = isTablet(metrics.heightPixels, metrics.widthPixels, metrics.xdpi);
        final boolean image1IsTablet = isTablet(image1Width, image1Height, image1Density);
        final boolean image2IsTablet = isTablet(image2Width, image2Height, image2Density);

        // When only one image matches the device's class, that image sorts first whatever its
        // size.
        if (image1IsTablet != image2IsTablet) {
            if (deviceIsTablet == image1IsTablet) {
                comparisonResult = -1;
            }
            else {
                comparisonResult = 1;
            }
        }
        else {
            // Gaps are absolute, so an image 100 px wider than the device counts the same as one
            // 100 px narrower.
            final int image1WidthDelta = Math.abs(deviceWidth - image1Width);
            final int image2WidthDelda = Math.abs(deviceWidth - image2Width);
            if (image1WidthDelta < image2WidthDelda) {
                comparisonResult = -1;
            }
            else if (image1WidthDelta > image2WidthDelda) {
                comparisonResult = 1;
            }
            else {
                final int image1HeightDelta = Math.abs(deviceHeight - image1Height);
                final int image2HeightDelda = Math.abs(deviceHeight - image2Height);
                if (image1HeightDelta < image2HeightDelda) {
                    comparisonResult = -1;
                }
                else if (image1HeightDelta > image2HeightDelda) {
                    comparisonResult = 1;
                }
                else {
                    // xdpi is cut to an int before the density gaps are compared.
                    final int image1DensityDelta = Math.abs((int) metrics.xdpi - image1Density);
                    final int image2DensityDelta = Math.abs((int) metrics.xdpi - image2Density);
                    if (image1DensityDelta < image2DensityDelta) {
                        comparisonResult = -1;
                    }
                    else if (image1DensityDelta > image2DensityDelta) {
                        comparisonResult = 1;
                    }
                }
            }
        }

        return comparisonResult;
    }

    /**
     * Works out the diagonal in inches, for example 1280x800 at 160 gives 8 and 5 inches and
     * sqrt(89), about 9.43. It is a tablet when that exceeds the tablet_screen_size dimension as
     * getDimension returns it.
     */
    private boolean isTablet(final int width, final int height, final float density) {
        final double wInch = (double) width / density;

        final double hInch = (double) height / density;

        final double screenSize = Math.sqrt(wInch * wInch + hInch * hInch);

        return screenSize > resources.getDimension(DimenIds.tablet_screen_size);
    }
}
