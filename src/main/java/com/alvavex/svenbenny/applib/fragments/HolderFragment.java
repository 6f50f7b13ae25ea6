package com.alvavex.svenbenny.applib.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Fragment holding a single value, found or added under a tag, such as the audio playlist player.
 */
public final class HolderFragment<T> extends Fragment {
    public T value;

    @SuppressWarnings({"unchecked", "ConstantConditions"})
    public static <T> HolderFragment<T> findOrCreate(android.support.v4.app.FragmentManager mgr, String name) {
        // An existing fragment under name is returned, so all callers with the same tag share one
        // value.
        Fragment fragment = mgr.findFragmentByTag(name);
        if (fragment == null) {
            fragment = new HolderFragment<T>();
            // New holders start with value null; callers must handle that.
            mgr.beginTransaction().add(fragment, name).commit();
        }
        // Unchecked cast: a different fragment type under this tag throws ClassCastException here.
        return (HolderFragment<T>) fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }
}
