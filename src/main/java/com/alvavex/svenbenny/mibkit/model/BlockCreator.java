/*
 * Rebuilds a Block from a parcel through Block's parcel constructor; newArray only allocates an
 * empty array.
 */
package com.alvavex.svenbenny.mibkit.model;

import android.os.Parcel;
import android.os.Parcelable;

final class BlockCreator implements Parcelable.Creator<Block>
{
    @Override
    public final Block createFromParcel(Parcel in)
    {
        return new Block(in);
    }

    @Override
    public final Block[] newArray(int size)
    {
        return new Block[size];
    }
}
