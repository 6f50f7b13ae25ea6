/*
 * Distinct integer codes 1 to 5, covering both axes plus center, for a block's snap target.
 */
package com.alvavex.svenbenny.mibkit.model;

/**
 * Where a tower block snaps to when scrolling stops
 */
public final class SnapAlignment
{
    public static final int left = 1;
    public static final int right = 2;
    public static final int top = 3;
    public static final int bottom = 4;
    public static final int center = 5;
}
