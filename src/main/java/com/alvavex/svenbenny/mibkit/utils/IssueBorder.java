/*
 * Centres a page of the given size on the screen once, in the constructor, and keeps the border
 * widths and page edges as public fields.
 */
package com.alvavex.svenbenny.mibkit.utils;

import android.util.DisplayMetrics;

/**
 * The border around an issue page centred on the screen. side and top are the widths of the
 * border beside and above the page (0 when the page is larger than the screen that way); left
 * and right are the x positions of the page's edges, bottom the y position of its lower edge.
 */
public final class IssueBorder
{
    public int side;
    public int top;
    public int left;
    public int right;
    public int bottom;

    /**
     * The metrics are those of the given orientation; height and width are the scaled page size.
     */
    public IssueBorder(DisplayMetrics metrics, int orientation, int height, int width)
    {
        // Example: a screen width of 1080 and a page width of 960 give side 60, so left is 60 and
        // right is 1020; a 1200-pixel page clamps side to 0, and right is then 1200.
        this.side = Math.max(0, (metrics.widthPixels - width) / 2);
        this.top = Math.max(0, (metrics.heightPixels - height) / 2);
        this.left = this.side;
        this.right = this.side + width;
        this.bottom = this.top + height;
    }
}
