/*
 * Describes one playlist entry by its URI and looping flag and passes these two through a Parcel;
 * the metadata stays on the side that created the item.
 */
package com.alvavex.svenbenny.mibkit.utils;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One audio item of the issue playlist. metaData is filled by the player when the item is added.
 */
public final class PlaylistItem implements Parcelable
{
    public Uri uri;
    public boolean looping;
    public MediaMetaData metaData;

    public PlaylistItem()
    {
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Order matters: the private Parcel constructor reads the URI and then the looping byte.
        // metaData is not written, so a copy read back has null metaData.
        dest.writeParcelable(this.uri, flags);
        dest.writeByte(this.looping ? (byte)1 : (byte)0);
    }

    private PlaylistItem(Parcel in)
    {
        this.uri = in.readParcelable(Uri.class.getClassLoader());
        this.looping = in.readByte() > 0;
    }

    public static final Creator<PlaylistItem> CREATOR = new Creator<PlaylistItem>()
    {
        @Override
        public PlaylistItem createFromParcel(Parcel in)
        {
            return new PlaylistItem(in);
        }

        @Override
        public PlaylistItem[] newArray(int size)
        {
            return new PlaylistItem[size];
        }
    };
}
