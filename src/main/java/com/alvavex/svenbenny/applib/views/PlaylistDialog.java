/*
 * Shows the playlist in a retained dialog fragment. newInstance turns on instance retention, so
 * the fragment and its player reference survive configuration changes. Each onCreateView inflates
 * the playlist layout again and hands the player to the new PlaylistView.
 */
package com.alvavex.svenbenny.applib.views;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvavex.svenbenny.applib.LayoutIds;
import com.alvavex.svenbenny.applib.StringIds;
import com.alvavex.svenbenny.applib.ViewIds;
import com.alvavex.svenbenny.mibkit.utils.PlaylistPlayer;

/**
 * The playlist in a dialog (PlaylistFragment shows it full screen). player must be set before the
 * dialog shows.
 */
public class PlaylistDialog extends DialogFragment {

    public PlaylistPlayer player;
    public PlaylistView playlistView;

    public static PlaylistDialog newInstance() {
        final PlaylistDialog dialog = new PlaylistDialog();
        dialog.setRetainInstance(true);
        return dialog;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // getDialog is non-null here because the fragment is shown as a dialog;
        // Dialog.setTitle(int) resolves the title id to text.
        getDialog().setTitle(StringIds.playlistActionBarTitle);
        final View v = inflater.inflate(LayoutIds.playlist_fragment, container, false);
        this.playlistView = (PlaylistView) v.findViewById(ViewIds.playlistView);
        // The player is passed through as it is, null included, so it must be set before show for
        // the view to get it.
        this.playlistView.setPlayer(this.player);
        return v;
    }
}
