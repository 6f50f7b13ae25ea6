/*
 * Carrier for an internal link; mDestination is null until the sender sets it.
 */
package com.alvavex.svenbenny.mibkit.events;

/**
 * An internal:// link, such as "scrubber/toggle" or "toc/open".
 */
public class InternalLinkEvent {
    public String mDestination;
}
