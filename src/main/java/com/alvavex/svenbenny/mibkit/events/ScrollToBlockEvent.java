/*
 * Message aimed at one vertical; a fresh event has no action, so an event sent with only the
 * position and block set asks for a toggle.
 */
package com.alvavex.svenbenny.mibkit.events;

/**
 * Asks the vertical at mPosition to show the block mBlockID; mAction is "open", "close" or null
 * for a toggle.
 */
public class ScrollToBlockEvent {
    public int mPosition;
    public String mBlockID;
    public String mAction;

    /**
     * -1 and null mean no position, block or action has been set yet.
     */
    public ScrollToBlockEvent() {
        mPosition = -1;
        mBlockID = null;
        mAction = null;
    }
}
