package com.alvavex.svenbenny.mibkit.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A vertical of an issue as issue.xml lists it
 */
public final class VerticalListElement implements Parcelable
{
    /**
     * The vertical-id of its vertical.xml; bookmarks are kept under it
     */
    public String id;

    /**
     * Folder of the vertical under the verticals folder
     */
    public String directory;

    public String title;

    public String key;
    public String value;

    public VerticalListElement()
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
        dest.writeString(this.id);
        dest.writeString(this.directory);
        dest.writeString(this.title);
        dest.writeString(this.key);
        dest.writeString(this.value);
    }

    private VerticalListElement(Parcel in)
    {
        this.id = in.readString();
        this.directory = in.readString();
        this.title = in.readString();
        this.key = in.readString();
        this.value = in.readString();
    }

    public static final Creator<VerticalListElement> CREATOR = new Creator<VerticalListElement>()
    {
        @Override
        public VerticalListElement createFromParcel(Parcel in)
        {
            return new VerticalListElement(in);
        }

        @Override
        public VerticalListElement[] newArray(int size)
        {
            return new VerticalListElement[size];
        }
    };
}
