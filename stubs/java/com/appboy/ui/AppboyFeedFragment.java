/*
 * Stand-in for com.appboy.ui.AppboyFeedFragment of the Appboy 1.x SDK, written from the app's
 * calls (AlertsFragment extends it and wraps the view it builds). There is no feed here: the view
 * is an empty list.
 */
package com.appboy.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

public class AppboyFeedFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new ListView(getActivity());
    }
}
