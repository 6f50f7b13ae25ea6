/*
 * A factory that gives each sound effect a fresh AudioPlayer.
 */
package com.alvavex.svenbenny.mibkit.utils;

/**
 * Gives each sound effect a player of its own, so effects can overlap the page's audio.
 */
public interface SoundEffectPlayer
{
    AudioPlayer createPlayer();
}
