/*
 * Holds one slide's name, size, title and ordered blocks, and flattens them into a Parcel. Only
 * name, width, height, blocks and title are written and read, in that order. backgroundColor and
 * syncSlideId therefore come back at their defaults after a round trip.
 */
package com.alvavex.svenbenny.mibkit.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Slide implements Parcelable
{
    public String   name;

    public int      width;
    public int      height;

    public ArrayList<Block> blocks;

    public String   title;

    public int      backgroundColor;

    public String   syncSlideId;

    public Slide()
    {
        this.blocks = new ArrayList<>();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(this.name);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeList(this.blocks);
        dest.writeString(this.title);
    }

    Slide(Parcel in)
    {
        this.name = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
        this.blocks = new ArrayList<>();
        // readList appends into the fresh list, using Block's class loader to find Block.CREATOR
        // for each entry.
        in.readList(this.blocks, Block.class.getClassLoader());
        this.title = in.readString();
    }

    public static final Creator<Slide> CREATOR = new SlideCreator();
}
