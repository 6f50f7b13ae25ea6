/*
 * VideoElement.parseMediaType maps words and the digits 0 to 4 onto these in declaration order.
 */
package com.alvavex.svenbenny.mibkit.model;

/**
 * Presentation modes of a media element.
 */
public enum MediaMode
{
    INLINE, POPUP, FULLSCREEN, AUDIO, SOUNDEFFECT
}
