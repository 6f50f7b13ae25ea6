/*
 * Adapter that lets page content ask for sound effect players without knowing the fragment: each
 * request delegates to the fragment's newMediaSession.
 */
package com.alvavex.svenbenny.mibkit.fragments;

import com.alvavex.svenbenny.mibkit.utils.AudioPlayer;
import com.alvavex.svenbenny.mibkit.utils.SoundEffectPlayer;

/**
 * Sound effect players of a page: each one is a new media session of the fragment, so it is
 * saved, released and forgotten with the page's other sessions.
 */
final class SoundEffectPlayerProvider implements SoundEffectPlayer
{
    /**
     * The page whose session list owns every player made here.
     */
    final VerticalFragment fragment;

    SoundEffectPlayerProvider (VerticalFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final AudioPlayer createPlayer ()
    {
        return fragment.newMediaSession ();
    }
}
