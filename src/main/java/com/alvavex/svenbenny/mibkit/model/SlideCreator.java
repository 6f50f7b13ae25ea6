/*
 * Rebuilds a Slide from a parcel through Slide's parcel constructor; newArray only allocates an
 * empty array.
 */
package com.alvavex.svenbenny.mibkit.model;

import android.os.Parcel;
import android.os.Parcelable;

final class SlideCreator implements Parcelable.Creator<Slide>
{
    @Override
    public final Slide createFromParcel(Parcel in)
    {
        return new Slide(in);
    }

    @Override
    public final Slide[] newArray(int size)
    {
        return new Slide[size];
    }
}
