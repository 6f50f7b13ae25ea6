package com.alvavex.svenbenny.mibkit.views;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/**
 * Saved state of a TowerScrollView: its scroll position, its visibility and its adapter's state.
 */
public class TowerScrollView$SavedState extends View.BaseSavedState {
    int scrollY;
    int visibility;
    Parcelable adapterState;
    ClassLoader classLoader;

    public TowerScrollView$SavedState(Parcelable superState) {
        super(superState);
    }

    TowerScrollView$SavedState(Parcel in, ClassLoader loader) {
        super(in);
        // The loader given by the parcel is kept to read the adapter state, which may be an app
        // class.
        if (loader == null) {
            loader = getClass().getClassLoader();
        }
        this.scrollY = in.readInt();
        this.visibility = in.readInt();
        this.adapterState = in.readParcelable(loader);
        this.classLoader = loader;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(this.scrollY);
        out.writeInt(this.visibility);
        out.writeParcelable(this.adapterState, flags);
    }

    public static final Parcelable.ClassLoaderCreator<TowerScrollView$SavedState> CREATOR = new Parcelable.ClassLoaderCreator<TowerScrollView$SavedState>() {
        @Override
        public TowerScrollView$SavedState createFromParcel(Parcel in, ClassLoader loader) {
            return new TowerScrollView$SavedState(in, loader);
        }

        @Override
        public TowerScrollView$SavedState createFromParcel(Parcel in) {
            return new TowerScrollView$SavedState(in, null);
        }

        @Override
        public TowerScrollView$SavedState[] newArray(int size) {
            return new TowerScrollView$SavedState[size];
        }
    };
}
