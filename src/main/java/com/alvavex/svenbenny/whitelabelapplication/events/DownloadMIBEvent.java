/*
 * The id is held as a string, so numeric ids must be converted before posting.
 */
package com.alvavex.svenbenny.whitelabelapplication.events;

/**
 * Event requesting the download of the issue with the id mMIBId. It is posted sticky, so the
 * library screen gets it once it is shown.
 */
public class DownloadMIBEvent {
    public String mMIBId;
}
