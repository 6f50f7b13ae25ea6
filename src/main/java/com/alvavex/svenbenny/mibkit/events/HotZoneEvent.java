/*
 * Tap message; mZone stays 0 until the sender sets the zone.
 */
package com.alvavex.svenbenny.mibkit.events;

/**
 * A tap in an image or on the turn overlay; mZone is the hot zone of the screen it fell in.
 */
public class HotZoneEvent {
    public int mZone;

    public HotZoneEvent() {
        mZone = 0;
    }
}
