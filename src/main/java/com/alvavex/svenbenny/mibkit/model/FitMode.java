package com.alvavex.svenbenny.mibkit.model;

/**
 * Two integer mode constants, fit (1) and fill (2); neither is 0.
 */
public final class FitMode
{
    public static final int fit = 1;

    public static final int fill = 2;
}
