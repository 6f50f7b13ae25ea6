/*
 * Integer constants for horizontal (1 to 5) and vertical (6 to 10) pinning; the ranges do not
 * overlap, so one value tells both the axis and the edge.
 */
package com.alvavex.svenbenny.mibkit.model;

/**
 * Edges a block is pinned to. The NO_BORDER edges are those of the screen, the others those of
 * the issue page.
 */
public final class Alignment
{
    public static final int LEFT = 1;
    public static final int LEFT_NO_BORDER = 2;
    public static final int RIGHT = 3;
    public static final int RIGHT_NO_BORDER = 4;
    public static final int HORIZONTAL_NONE = 5;
    public static final int TOP = 6;
    public static final int TOP_NO_BORDER = 7;
    public static final int BOTTOM = 8;
    public static final int BOTTOM_NO_BORDER = 9;
    public static final int VERTICAL_NONE = 10;
}
