/*
 * Holds a page's pixel size and carries it through a Parcel, so it can travel in bundles and
 * intents.
 */
package com.alvavex.svenbenny.mibkit.utils;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Size of an issue page in pixels. The constructor takes the height first.
 */
public final class IssueSize implements Parcelable
{
    public int width;
    public int height;

    public IssueSize(int height, int width)
    {
        this.height = height;
        this.width = width;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(this.height);
        dest.writeInt(this.width);
    }

    public static final Creator<IssueSize> CREATOR = new Creator<IssueSize>()
    {
        @Override
        public IssueSize createFromParcel(Parcel in)
        {
            // Java evaluates the arguments left to right, so the first int read becomes the
            // height, in the order writeToParcel wrote it.
            return new IssueSize(in.readInt(), in.readInt());
        }

        @Override
        public IssueSize[] newArray(int size)
        {
            return new IssueSize[size];
        }
    };
}
