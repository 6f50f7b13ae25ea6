/*
 * Holds one issue's metadata, display settings and content lists, and carries them between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor must handle the fields in
 * exactly the same order and encoding, because a Parcel stores no field names. Booleans travel as
 * one byte each, and the nullable navigationMode is preceded by a presence byte. The name
 * constructor starts the three lists empty. getVerticalValue looks up a vertical's value by key,
 * and addFlags merges bits into flags instead of replacing them.
 */
package com.alvavex.svenbenny.mibkit.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvavex.svenbenny.mibkit.utils.PlaylistItem;

import java.util.ArrayList;

/**
 * Description for a specific Issue
 */
public final class MIBIssue implements Parcelable
{
    /**
     * The brand name
     */
    public String brand;

    private String directory;

    /**
     * Issue's GUID
     */
    public String issueGuid;

    /**
     * Issue's full length description
     */
    private String issueLongDescription;

    /**
     * Issue's short description
     */
    public String issueShortDescription;

    public String version;

    public String device;

    /**
     * Issue's title
     */
    private String title;

    public String description;

    private String slug;

    /**
     * Base assets url
     */
    private String baseAssetsUrl;

    /**
     * Date and time the issue was released
     */
    public String releasedAt;

    /**
     * Issue's orientation
     */
    public String orientation;

    public String name;

    public boolean longPressOnly;

    /**
     * TOC view width
     */
    public int tocWidth;

    /**
     * TOC view height
     */
    public int tocHeight;

    /**
     * Issue height
     */
    public int issueHeight = 1024;

    /**
     * Issue width
     */
    public int issueWidth = 768;

    /**
     * List of verticals
     */
    public ArrayList<VerticalListElement> verticals;

    /**
     * Written with writeList and read with readArrayList, so the zoom values travel as boxed
     * Floats.
     */
    public ArrayList<Float> zoomLevels;

    /**
     * Written with writeParcelable, which stores a null value as null, so a missing start vertical
     * round-trips as null.
     */
    public VerticalListElement startVertical;

    public NavigationMode navigationMode;

    /**
     * These defaults apply only to objects built with the name constructor; the Parcel constructor
     * overwrites every one.
     */
    public boolean zoomable = false;

    public float scrollSpeed;

    public VerticalListElement endVertical;

    public boolean bookmarksEnabled = false;

    public boolean scrollEnabled = true;

    public boolean compact = false;

    public ArrayList<PlaylistItem> playlist;

    /**
     * Bitwise flags for the issue
     */
    public int flags;

    /**
     * Scans in list order and returns the value of the first vertical whose key equals key, so
     * with duplicate keys the earlier entry wins. With no match, or a null key argument, the
     * result is null.
     */
    public final String getVerticalValue(String key)
    {
        final String result;

        for (VerticalListElement element : verticals)
        {
            if (element.key.equals( key ))
            {
                result = element.value;
                return result;
            }
        }

        result = null;
        return result;
    }

    /**
     * Case-insensitive. "links-no-chrome" maps to LinksNoChrome, a name that differs from the
     * text, so Enum.valueOf on the raw input would not work. Null or unknown text gives null.
     */
    public static NavigationMode parseNavigationMode(String navigationMode)
    {
        if (navigationMode != null)
        {
            if (navigationMode.equalsIgnoreCase( "default" ))
                return NavigationMode.Default;
            else if (navigationMode.equalsIgnoreCase( "manual" ))
                return NavigationMode.Manual;
            else if (navigationMode.equalsIgnoreCase( "links" ))
                return NavigationMode.Links;
            else if (navigationMode.equalsIgnoreCase( "links-no-chrome" ))
                return NavigationMode.LinksNoChrome;
        }

        return null;
    }

    /**
     * Sets only name and the lists. The size keeps its 768 by 1024 defaults, and navigationMode
     * stays null until something assigns it.
     */
    public MIBIssue(String name)
    {
        this.name = name;

        this.verticals = new ArrayList<>();
        this.zoomLevels = new ArrayList<>();

        this.playlist = new ArrayList<>();
    }

    @Override
    public final String toString()
    {
        // Lists only part of the fields: zoom, navigation, playlist and flags are left out. Labels
        // carry an m prefix that the field names lack.
        return "Issue [mBrand=" + brand + ", " + "mDirectory=" + directory + ", " + "mIssueGUID=" + issueGuid + ", "
               + "mIssueLongDescription=" + issueLongDescription + ", " + "mIssueShortDescription=" + issueShortDescription + ", " + "mVersion=" + version
               + ", " + "mDevice=" + device + ", " + "mTitle=" + title + ", " + "mDescription=" + description + ", " + "mSlug=" + slug + ", "
               + "mBaseAssetsUrl=" + baseAssetsUrl + ", " + "mReleasedAt=" + releasedAt + ", " + "mOrientation=" + orientation + ", " + "mLongPressOnly="
               + longPressOnly + ", " + "mTocWidth=" + tocWidth + ", " + "mTocHeight=" + tocHeight + ", " + "mIssueHeight=" + issueHeight + ", "
               + "mIssueWidth=" + issueWidth + ", " + "mVerticals=" + verticals + "]";
    }

    /**
     * Sets flags as be bitwise ORs the flags with those already set.
     *
     * @param flags the flags to be OR'd
     *
     * @return the result of the bitwise OR operation, the updated flags.
     */
    public final int addFlags(int flags)
    {
        // For example, with flags 0b01, addFlags(0b10) leaves 0b11 and returns it. Bits are never
        // cleared here.
        this.flags |= flags;
        return this.flags;
    }

    @Override
    public final int describeContents()
    {
        return 0;
    }

    @Override
    public final void writeToParcel(final Parcel dest, final int flags)
    {
        // This order is the wire format. Adding, removing or moving a field here means changing
        // the Parcel constructor identically, or every later read is shifted.
        dest.writeString( this.brand );
        dest.writeString( this.directory );
        dest.writeString( this.issueGuid );
        dest.writeString( this.issueLongDescription );
        dest.writeString( this.issueShortDescription );
        dest.writeString( this.version );
        dest.writeString( this.device );
        dest.writeString( this.title );
        dest.writeString( this.description );
        dest.writeString( this.slug );
        dest.writeString( this.baseAssetsUrl );
        dest.writeString( this.releasedAt );
        dest.writeString( this.orientation );
        dest.writeString( this.name );
        // Booleans go as a single byte, 1 or 0, and are read back as byte > 0.
        dest.writeByte( this.longPressOnly ? (byte)1 : (byte)0 );
        dest.writeInt( this.tocWidth );
        dest.writeInt( this.tocHeight );
        dest.writeInt( this.issueHeight );
        dest.writeInt( this.issueWidth );
        // writeList tags each element with its type, so entries must be types a Parcel can write.
        // A null list is written as length -1 and read back as null.
        dest.writeList( this.verticals );
        dest.writeList( this.zoomLevels );
        dest.writeParcelable( this.startVertical, flags );
        // The enum is stored by name, and null has no name, so a presence byte comes first. The
        // reader reads the string only when that byte is 1.
        if (this.navigationMode != null)
        {
            dest.writeByte( (byte)1 );
            dest.writeString( this.navigationMode.name() );
        }
        else
        {
            dest.writeByte( (byte)0 );
        }
        dest.writeByte( this.zoomable ? (byte)1 : (byte)0 );
        dest.writeFloat( this.scrollSpeed );
        dest.writeParcelable( endVertical, flags );
        dest.writeByte( this.bookmarksEnabled ? (byte)1 : (byte)0 );
        dest.writeByte( this.scrollEnabled ? (byte)1 : (byte)0 );
        dest.writeList( this.playlist );
        dest.writeInt( this.flags );
        dest.writeByte( this.compact ? (byte)1 : (byte)0 );
    }

    /**
     * Reads every field in the same order and encoding writeToParcel used.
     */
    MIBIssue(Parcel in)
    {
        this.brand = in.readString();
        this.directory = in.readString();
        this.issueGuid = in.readString();
        this.issueLongDescription = in.readString();
        this.issueShortDescription = in.readString();
        this.version = in.readString();
        this.device = in.readString();
        this.title = in.readString();
        this.description = in.readString();
        this.slug = in.readString();
        this.baseAssetsUrl = in.readString();
        this.releasedAt = in.readString();
        this.orientation = in.readString();
        this.name = in.readString();
        this.longPressOnly = in.readByte() > 0;
        this.tocWidth = in.readInt();
        this.tocHeight = in.readInt();
        this.issueHeight = in.readInt();
        this.issueWidth = in.readInt();
        // The class loader lets readArrayList rebuild the VerticalListElement entries.
        this.verticals = in.readArrayList( VerticalListElement.class.getClassLoader() );
        this.zoomLevels = in.readArrayList( Float.class.getClassLoader() );
        this.startVertical = in.readParcelable( VerticalListElement.class.getClassLoader() );

        boolean opt = in.readByte() > 0;
        if (opt)
        {
            // valueOf needs the exact constant name that name() wrote, such as "LinksNoChrome";
            // any other string throws IllegalArgumentException.
            this.navigationMode = NavigationMode.valueOf( in.readString() );
        }
        this.zoomable = in.readByte() > 0;
        this.scrollSpeed = in.readFloat();
        this.endVertical = in.readParcelable( VerticalListElement.class.getClassLoader() );
        this.bookmarksEnabled = in.readByte() > 0;
        this.scrollEnabled = in.readByte() > 0;
        this.playlist = in.readArrayList( PlaylistItem.class.getClassLoader() );
        this.flags = in.readInt();
        this.compact = in.readByte() > 0;
    }

    public static final Creator<MIBIssue> CREATOR = new MIBIssueCreator();
}
