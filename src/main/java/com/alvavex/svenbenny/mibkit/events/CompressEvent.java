/*
 * Mutable carrier that a compression fills and posts; it has no logic, so receivers read the
 * public fields directly.
 */
package com.alvavex.svenbenny.mibkit.events;

/**
 * Progress snapshot of a compression. All fields start at zero, false or null until they are
 * filled in.
 */
public class CompressEvent {
    public int mNumOfEntries;
    public int mProgress;
    public boolean isStarted;
    public boolean isDone;
    public String mMIBPath;
    public boolean result;
}
