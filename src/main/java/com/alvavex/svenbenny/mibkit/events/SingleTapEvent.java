package com.alvavex.svenbenny.mibkit.events;

/**
 * A single tap on a zoomable block. It carries nothing; the reader toggles its chrome.
 */
public class SingleTapEvent {
}
