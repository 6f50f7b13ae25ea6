/*
 * An event with two public path fields set by the constructor. Both fields stay mutable, and
 * neither is checked for null here.
 */
package com.alvavex.svenbenny.whitelabelapplication.events;

/**
 * Event requesting that a downloaded issue archive be unpacked. A null destination unpacks it
 * beside the archive.
 */
public class DecompressIssueEvent {
    public String mMIBFilePath;
    public String mDestinationDirectory;

    public DecompressIssueEvent(String mibFilePath, String destinationDirectory) {
        mMIBFilePath = mibFilePath;
        mDestinationDirectory = destinationDirectory;
    }
}
