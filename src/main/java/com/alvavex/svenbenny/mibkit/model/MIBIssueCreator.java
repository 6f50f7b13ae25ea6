/*
 * Rebuilds an MIBIssue from a parcel through MIBIssue's parcel constructor; newArray only
 * allocates an empty array of the given size.
 */
package com.alvavex.svenbenny.mibkit.model;

import android.os.Parcel;
import android.os.Parcelable;

final class MIBIssueCreator implements Parcelable.Creator<MIBIssue>
{
    @Override
    public final MIBIssue createFromParcel(Parcel in)
    {
        return new MIBIssue(in);
    }

    @Override
    public final MIBIssue[] newArray(int size)
    {
        return new MIBIssue[size];
    }
}
