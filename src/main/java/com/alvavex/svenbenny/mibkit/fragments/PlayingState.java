/*
 * Mutable holder; playing starts false, so nothing resumes unless it was set.
 */
package com.alvavex.svenbenny.mibkit.fragments;

/**
 * Whether an inline video was playing when its slide was left, so it resumes when the slide comes
 * back.
 */
public class PlayingState
{
    public boolean playing = false;
}
