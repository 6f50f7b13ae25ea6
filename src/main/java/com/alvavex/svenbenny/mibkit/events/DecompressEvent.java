/*
 * Mutable record of an unpacking job's progress and outcome: entry count, progress value, started
 * and done flags, the two paths, and a result flag. The constructor starts every field at zero,
 * false or null.
 */
package com.alvavex.svenbenny.mibkit.events;

public class DecompressEvent {
    public long mNumOfEntries;
    public int mProgress;
    public boolean isStarted;
    public boolean isDone;
    public String mDecompressPath;
    public String mMIBPath;
    public boolean result;

    public DecompressEvent() {
        mNumOfEntries = 0;
        mProgress = 0;
        isStarted = false;
        isDone = false;
        mDecompressPath = null;
        mMIBPath = null;
        result = false;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("DecompressEvent{");
        builder.append("mNumOfEntries=").append(mNumOfEntries);
        builder.append(", mProgress=").append(mProgress);
        builder.append(", isStarted=").append(isStarted);
        builder.append(", isDone=").append(isDone);
        builder.append(", mDecompressPath=").append(mDecompressPath);
        builder.append(", mMIBPath='").append(mMIBPath).append('\'');
        builder.append(", result=").append(result);
        builder.append('}');
        return builder.toString();
    }
}
