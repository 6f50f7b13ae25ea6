/*
 * Distinct integer codes, from 1 up, naming the kind of a block.
 */
package com.alvavex.svenbenny.mibkit.model;

public final class BlockTypes
{
    public static final int image = 1;
    public static final int media = 2;
    public static final int html = 3;
    public static final int popup = 4;
    public static final int spacer = 5;
    public static final int slideshow = 6;
}
