/*
 * A plain event carrying one flag. A new instance has mOpenArchive false.
 */
package com.alvavex.svenbenny.whitelabelapplication.events;

/**
 * Opens the archive of downloaded issues, or with mOpenArchive false (the end of its delete mode)
 * closes it.
 */
public class ArchiveEvent {
    public boolean mOpenArchive;
}
