package com.alvavex.svenbenny.applib.events;

/**
 * Opens the demo issue, for when the issue on screen is gone from the disk.
 */
public class LoadDemoMIBEvent {
}
