/*
 * Carrier; both fields are null until set, and a null action toggles.
 */
package com.alvavex.svenbenny.mibkit.events;

/**
 * A media:// link: the media id and "play", "pause", "stop" or null to toggle.
 */
public class MediaEvent {
    public String mMediaId;
    public String mAction;
}
