/*
 * Stateless helpers shared by the reader's views: colour parsing for issue values, quiet closing
 * and recursive deletion of files, and hit tests in screen coordinates. The deck uses the hit
 * tests to find the view under a finger and to pick a tap's hot zone.
 */
package com.alvavex.svenbenny.mibkit.utils;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

/**
 * Small static helpers of the reader: colours from the issue files, file clean-up, and the touch
 * tests of the tower and the deck.
 */
public final class Utils
{
    /**
     * Parses an "RRGGBB" hex colour into an opaque colour. A missing value gives 0, which the
     * views read as no background.
     */
    public static int parseColor(String rgb)
    {
        if (rgb == null)
        {
            return 0;
        }

        // The alpha is forced to ff, so "ff0000" gives 0xffff0000. A value that is not hex throws
        // NumberFormatException.
        return 0xff000000 | Integer.parseInt(rgb, 16);
    }

    /**
     * Same as parseColor, with the alpha given as a fraction from 0 to 1.
     */
    public static int parseColorWithAlpha(String alpha, String rgb)
    {
        // An alpha of "0.5" gives round(127.5) = 128, so 0x80 goes in the top byte; the alpha of
        // the rgb value is masked off first. A null rgb leaves only the alpha.
        int a = Math.round(Float.parseFloat(alpha) * 255);
        return (a << 24) | (parseColor(rgb) & 0x00ffffff);
    }

    public static void closeQuietly(Closeable closeable)
    {
        if (closeable != null)
        {
            try
            {
                closeable.close();
            }
            catch (IOException e)
            {
            }
        }
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static boolean delete(File file)
    {
        // listFiles returns null for a plain file, so the recursion stops there. A child that
        // fails to delete is ignored; the folder's own delete then fails, and that result is what
        // is returned.
        File[] children = file.listFiles();
        if (children != null)
        {
            for (File child : children)
            {
                delete(child);
            }
        }

        return file.delete();
    }

    /**
     * The topmost visible view of the given type under the touch point, searched among the
     * descendants of parent, or null.
     */
    public static <T extends View> T findViewUnderTouch(ViewGroup parent, MotionEvent event, Class<T> type)
    {
        // Children are tried from the last down, because later children are drawn over earlier
        // ones, so the first hit is the topmost. A group's descendants are tried before the group
        // itself, and invisible or gone views are skipped together with their subtrees.
        for (int i = parent.getChildCount() - 1; i >= 0; i--)
        {
            View child = parent.getChildAt(i);
            if (child.getVisibility() != View.VISIBLE || !isTouchOn(child, event))
            {
                continue;
            }
            if (child instanceof ViewGroup)
            {
                T found = findViewUnderTouch((ViewGroup) child, event, type);
                if (found != null)
                {
                    return found;
                }
            }
            if (type.isInstance(child))
            {
                return type.cast(child);
            }
        }

        return null;
    }

    /**
     * Whether the touch point lies on the picture the image view shows, not only on the view.
     */
    public static boolean isTouchWithin(ImageView view, MotionEvent event)
    {
        Drawable drawable = view.getDrawable();
        if (drawable == null)
        {
            return false;
        }

        // The drawable's bounds are mapped through the image matrix into the view's content area,
        // then moved by the view's screen position and padding, so they can be compared with the
        // raw screen coordinates of the touch.
        RectF bounds = new RectF(drawable.getBounds());
        view.getImageMatrix().mapRect(bounds);
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        bounds.offset(location[0] + view.getPaddingLeft(), location[1] + view.getPaddingTop());
        return bounds.contains(event.getRawX(), event.getRawY());
    }

    /**
     * The hot zone a tap falls in: -1 for the left edge, 1 for the right edge, 0 between them. An
     * edge zone is margin pixels wide, measured from the issue's side border (from the screen edge
     * when compact).
     */
    public static int computeHotZone(MotionEvent event, DisplayMetrics metrics, float margin, IssueBorder border, boolean compact)
    {
        // Example: a width of 1080, side 60 and margin 100 give a left zone of x < 160 and a right
        // zone of x > 920; compact mode gives x < 100 and x > 980.
        int side = compact ? 0 : border.side;
        float x = event.getRawX();
        if (x < side + margin)
        {
            return -1;
        }
        if (x > metrics.widthPixels - side - margin)
        {
            return 1;
        }

        return 0;
    }

    private static boolean isTouchOn(View view, MotionEvent event)
    {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        float x = event.getRawX() - location[0];
        float y = event.getRawY() - location[1];
        // Raw coordinates make the test independent of which view received the event; the right
        // and bottom edges are exclusive.
        return x >= 0 && y >= 0 && x < view.getWidth() && y < view.getHeight();
    }
}
