package com.alvavex.svenbenny.mibkit.events;

/**
 * A long press on the reader's content. It carries nothing; the reader toggles its chrome.
 */
public class LongPressEvent {
}
