package com.alvavex.svenbenny.mibkit.model;

/**
 * A tower-to-deck transition: the deck moves to targetSlide when the block holding it scrolls
 * into view.
 */
public class DeckTransition
{
    /**
     * 0 push, 1 fade, -1 none given
     */
    public int effect = -1;

    /**
     * 0 linear, 1 ease-in, 2 ease-out, 3 ease-inout, -1 none given
     */
    public int easing = -1;

    /**
     * Name of the deck slide to move to
     */
    public String targetSlide = null;
}
