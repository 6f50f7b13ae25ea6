package com.alvavex.svenbenny.mibkit.utils;

import android.util.DisplayMetrics;
import android.widget.FrameLayout;

import com.alvavex.svenbenny.mibkit.model.Alignment;
import com.alvavex.svenbenny.mibkit.model.Block;

/**
 * This class contains helper methods to generate Layout Params and Ids from Block Objects.
 */
public final class ViewUtils
{
    /**
     * Layouts provides LayoutParams that sit on top of the issue.
     *
     * @param container The container the view derived from
     */
    public static FrameLayout.LayoutParams createLayoutParams(final Block container, final IssueBorder border)
    {
        // A null block yields null params and not a zero-sized view.
        if (container == null)
        {
            return null;
        }
        // An alignment of 0 means unset. Then the size comes straight from right/bottom and the
        // margin stays 0.
        int width = 0, xm = 0, height = 0, ym = 0;
        // horizontal
        if (container.horizontalAnchor != 0)
        {
            switch (container.horizontalAnchor)
            {
                case Alignment.LEFT:
                    // For example, left=10, right=110 and border.left=20 give a margin of 30 and a
                    // width of 100.
                    xm = container.left + border.left;
                    width = container.right - container.left;
                    break;
                case Alignment.LEFT_NO_BORDER:
                    xm = container.left;
                    width = container.right - container.left;
                    break;
                case Alignment.RIGHT:
                    xm = border.right - border.left - container.right;
                    width = container.right - container.rightPadding;
                    break;
                case Alignment.HORIZONTAL_NONE:
                    break;
                default:
                    break;
            }
        }
        else
        {
            // Not set, use the block's size without a margin
            width = container.right;
        }
        // vertical
        if (container.verticalAnchor != 0)
        {
            switch (container.verticalAnchor)
            {
                case Alignment.TOP:
                    ym = container.top + border.top;
                    height = container.bottom - container.top;
                    break;
                case Alignment.TOP_NO_BORDER:
                    ym = container.top;
                    height = container.bottom - container.top;
                    break;
                case Alignment.BOTTOM:
                    ym = border.bottom - border.top - container.bottom;
                    height = container.bottom - container.bottomPadding;
                    break;
                case Alignment.VERTICAL_NONE:
                    break;
                default:
                    break;
            }
        }
        else
        {
            height = container.bottom;
        }
        // return the computed params
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
        // Only the left and top margins are set. Right and bottom placement is also expressed
        // through these two values.
        lp.setMargins(xm, ym, 0, 0);
        return lp;
    }

    /**
     * This is a simple method to compute a positive hash from a given String which we
     * then can use as a view id.
     */
    public static int positiveHash(final String s)
    {
        // Different strings can share a hash and so get the same view id. Negating
        // Integer.MIN_VALUE overflows to itself, so that one hash stays negative.
        int h = s.hashCode();

        if (h < 0)
        {
            h = -h;
        }

        return h;
    }

    /**
     * Compute the best scale factor for the current container
     */
    public static float computeScale(final DisplayMetrics metrics, final IssueSize size)
    {
        // Comparing the shorter screen side to the issue width and the longer side to its height
        // makes the result the same in both orientations.
        float pw = metrics.widthPixels < metrics.heightPixels ? metrics.widthPixels : metrics.heightPixels;
        float ph = metrics.widthPixels > metrics.heightPixels ? metrics.widthPixels : metrics.heightPixels;
        float sw = pw / size.width;
        float sh = ph / size.height;
        // The smaller ratio wins so the issue fits. For example, 800x1280 against 768x1024 gives
        // 1.0417 and 1.25, so the result is 1.0417.
        float scale = sw < sh ? sw : sh;
        // Scales within 1% of 1.0 snap to exactly 1.0. For example, 1.005 becomes 1.0.
        if (scale > 0.99F && scale < 1.01F)
        {
            scale = 1.0F;
        }
        return scale;
    }

}
