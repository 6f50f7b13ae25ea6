/*
 * Pairs a position with a DeckTransition; the constructor marks "no position" as -1.
 */
package com.alvavex.svenbenny.mibkit.events;

import com.alvavex.svenbenny.mibkit.model.DeckTransition;

public class TransitionEvent {
    public int mPosition;
    public DeckTransition mTransition;

    public TransitionEvent() {
        mPosition = -1;
        mTransition = null;
    }
}
