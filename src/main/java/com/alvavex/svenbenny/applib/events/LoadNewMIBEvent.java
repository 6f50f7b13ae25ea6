/*
 * Carries the folder and the starting vertical of an issue to open; both fields are public and set
 * after construction.
 */
package com.alvavex.svenbenny.applib.events;

/**
 * Opens the extracted issue at mMIBPath, at the vertical mStartVertical.
 */
public class LoadNewMIBEvent {
    public String mMIBPath;
    public int mStartVertical;

    /**
     * 0 opens the issue from the start.
     */
    public LoadNewMIBEvent() {
        mMIBPath = null;
        mStartVertical = 0;
    }
}
