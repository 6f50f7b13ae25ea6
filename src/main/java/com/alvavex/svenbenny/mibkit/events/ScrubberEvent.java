/*
 * Chrome visibility message; mAction starts null and the sender sets it after construction.
 */
package com.alvavex.svenbenny.mibkit.events;

/**
 * Shows or hides the scrubber and the action bar. mAction is "on", "off" or "toggle".
 */
public class ScrubberEvent {
    public String mAction;

    public ScrubberEvent() {
        mAction = null;
    }
}
