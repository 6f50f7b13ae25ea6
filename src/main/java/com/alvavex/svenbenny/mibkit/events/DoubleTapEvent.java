/*
 * Carrier for a double tap; receivers compare mPosition, set after construction, with their own
 * position.
 */
package com.alvavex.svenbenny.mibkit.events;

/**
 * A double tap on the deck or the tower of the vertical at mPosition.
 */
public class DoubleTapEvent {
    public int mPosition;

    /**
     * -1 means no vertical has been set yet.
     */
    public DoubleTapEvent() {
        mPosition = -1;
    }
}
