/*
 * Distinct integer codes 1 to 3 for a block's layout mode.
 */
package com.alvavex.svenbenny.mibkit.model;

/**
 * Pinning edges of a block
 */
public final class LayoutMode
{
    public static final int top = 1;
    public static final int innerTop = 2;
    public static final int outerTop = 3;
}
