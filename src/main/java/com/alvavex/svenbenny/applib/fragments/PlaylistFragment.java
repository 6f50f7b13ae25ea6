package com.alvavex.svenbenny.applib.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvavex.svenbenny.applib.LayoutIds;
import com.alvavex.svenbenny.applib.StringIds;
import com.alvavex.svenbenny.applib.ViewIds;
import com.alvavex.svenbenny.applib.views.PlaylistView;
import com.alvavex.svenbenny.mibkit.utils.PlaylistPlayer;

/**
 * playlistPlayer must be assigned before onCreateView() runs, since it is passed to the
 * PlaylistView there.
 */
public class PlaylistFragment extends BaseFragment {

    private static String TAG = PlaylistFragment.class.getSimpleName();
    public PlaylistPlayer playlistPlayer;
    public PlaylistView playlistView;

    public static PlaylistFragment newInstance() {
        PlaylistFragment playListFragment = new PlaylistFragment();
        playListFragment.setRetainInstance(true);
        return playListFragment;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int titleId = StringIds.playlistActionBarTitle;
        setActionBarTitle(titleId);
        // Home display stays hidden while this is shown; onDestroyView() turns it back on.
        getActivity().getActionBar().setDisplayShowHomeEnabled(false);

        ViewGroup v = (ViewGroup) inflater.inflate(LayoutIds.playlist_fragment, container, false);
        this.playlistView = (PlaylistView) v.findViewById(ViewIds.playlistView);
        this.playlistView.setPlayer(this.playlistPlayer);

        return v;
    }

    /**
     * Home display is restored before super.onDestroyView().
     */
    @Override public final void onDestroyView() {
        getActivity().getActionBar().setDisplayShowHomeEnabled(true);
        super.onDestroyView();
    }
}
