/*
 * Navigation message; testing mPath for null and mVerticalPosition for -1 tells a receiver which
 * target the sender set.
 */
package com.alvavex.svenbenny.mibkit.events;

/**
 * A jump to another vertical: mPath is the link's target, mVerticalPosition a position in the
 * issue.
 */
public class JumpEvent {
    public String mPath;
    public int mVerticalPosition;

    /**
     * null and -1 mean no path or position has been set yet.
     */
    public JumpEvent() {
        mPath = null;
        mVerticalPosition = -1;
    }
}
