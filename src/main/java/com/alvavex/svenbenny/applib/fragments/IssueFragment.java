package com.alvavex.svenbenny.applib.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.greenrobot.event.EventBus;

import com.alvavex.svenbenny.applib.BoolIds;
import com.alvavex.svenbenny.applib.ViewIds;
import com.alvavex.svenbenny.applib.bookmarks.BookmarksDatabase;
import com.alvavex.svenbenny.applib.events.MIBIssueAvailableEvent;
import com.alvavex.svenbenny.mibkit.PagerFactory;
import com.alvavex.svenbenny.mibkit.model.MIBIssue;
import com.alvavex.svenbenny.mibkit.parser.IssueLoader;
import com.alvavex.svenbenny.mibkit.utils.Logger;
import com.alvavex.svenbenny.mibkit.utils.PlaylistItem;
import com.alvavex.svenbenny.mibkit.utils.PlaylistPlayer;
import com.alvavex.svenbenny.mibkit.views.DrawerView;
import com.alvavex.svenbenny.mibkit.views.IssueViewPager;
import com.alvavex.svenbenny.mibkit.views.ScrubberDrawer;

import java.util.Collections;

import org.xml.sax.SAXException;

/**
 * Shows the MIB issue at the "MIBPath" argument; the start page and the shared playlist player are
 * chosen from that path.
 */
public class IssueFragment extends BaseFragment {

    private static final String TAG = IssueFragment.class.getSimpleName();

    private PlaylistPlayer playlistPlayer;
    private String path;

    public MIBIssue issue;

    /**
     * onCreateView() returns a null view when path is null.
     */
    public static IssueFragment newInstance(String path) {
        Bundle args = new Bundle();
        args.putString("MIBPath", path);
        IssueFragment fragment = new IssueFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View result;

        // A null path gives a null view and nothing else is set up.
        this.path = getArguments().getString("MIBPath");
        if (this.path == null) {
            result = null;
        } else {

            int startingPosition = 0;

            BookmarksDatabase db = BookmarksDatabase.getInstance(getActivity());

            SharedPreferences sp = getActivity().getSharedPreferences("com.alvavex.svenbenny.mibkit.ContentFragment", Context.MODE_PRIVATE);

            // if we have been passed a starting position in SharedPrefs
            // for the file path we're loading, use this as our starting point
            SharedPreferences startingPosSP = getActivity().getSharedPreferences("StartingPosition", Context.MODE_PRIVATE);
            // -1 means no entry; the entry is removed once read, so a start position applies only
            // once.
            int savedPosition = startingPosSP.getInt(this.path, -1);

            if (savedPosition != -1) {
                startingPosSP.edit().remove(this.path).apply();
                startingPosition = savedPosition;

                // otherwise resume at the page stored in onPause() for this issue
            } else if (this.path.equals(sp.getString("issue", null))) {

                // "vertical" is used only when the stored "issue" equals this path; clear()
                // removes both entries.
                startingPosition = sp.getInt("vertical", 0);

                // the stored page is used only once
                sp.edit().clear().apply();
            }

            // Create the pager

            PagerFactory pagerFactory = new PagerFactory();

            // An issue saved by onSaveInstanceState() is reused; IssueLoader runs only when none
            // was saved.
            if (savedInstanceState != null) {
                this.issue = savedInstanceState.getParcelable("issue");
            }

            // If nothing, load fresh issue
            if (this.issue == null ) {
                // A SAXException only prints its stack trace; issue stays null and onCreateView()
                // returns a null view.
                try {
                    this.issue = IssueLoader.load(this.path, getResources());
                } catch (SAXException e) {
                    e.printStackTrace();
                }
            }

            if (this.issue == null) {
                result = null;
            } else {

                // Get the shared playlist player
                HolderFragment<PlaylistPlayer> playlistPlayerHolder = HolderFragment.findOrCreate(getFragmentManager(), "audioPlaylistPlayer");
                // value is null until something sets it on a newly created holder, and then the
                // playlist is left untouched.
                this.playlistPlayer = playlistPlayerHolder.value;

                if (this.playlistPlayer != null) {
                    // The player remembers its issue by path hash; on a different path it is
                    // stopped and its playlist rebuilt from this issue, on the same path it keeps
                    // playing.
                    if (this.playlistPlayer.pathHash != this.path.hashCode()) {
                        this.playlistPlayer.stop();
                        this.playlistPlayer.pathHash = this.path.hashCode();

                        // clear the playlist
                        PlaylistPlayer player = this.playlistPlayer;
                        Logger.debug("PlaylistPlayer", "clearPlaylist");
                        player.itemsByUri.clear();
                        player.playlist.clear();
                        player.notifyPlaylistChanged();
                        // -1 marks no current item after the clear.
                        player.currentIndex = -1;

                        for (PlaylistItem item : Collections.unmodifiableList(this.issue.playlist)) {
                            this.playlistPlayer.addItem(item);
                        }
                    }
                }

                // Posted before the pager is built.
                EventBus.getDefault().post(new MIBIssueAvailableEvent());

                // startingPosition is 0 unless a stored position applied.
                result = pagerFactory.create(this, db, startingPosition, this.issue);
            }
        }

        return result;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // A missing "scrubberVisible" reads false, so the scrubber reopens only if it was saved
        // open.
        if (savedInstanceState != null) {
            if (savedInstanceState.getBoolean("scrubberVisible")) {
                ScrubberDrawer scrubberDrawer = (ScrubberDrawer) getView().findViewById(ViewIds.scrubber_drawer);
                if (scrubberDrawer != null) {
                    scrubberDrawer.open();
                }
            }
        }

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // With no root view the scrubber state is not saved and it comes back closed.
        if (getView() != null) {
            DrawerView scrubberDrawer = (ScrubberDrawer) getView().findViewById(ViewIds.scrubber_drawer);
            if (scrubberDrawer != null) {
                outState.putBoolean("scrubberVisible", scrubberDrawer.isOpen);
            }
        }

        // save our current issue so it doesn't have to reload
        outState.putParcelable("issue", this.issue);

        super.onSaveInstanceState(outState);
    }

    /**
     * Saves the current pager page under "vertical" and, outside single-issue builds, the path
     * under "issue"; onCreateView() reads both next time.
     */
    @Override
    public final void onPause() {
        super.onPause();

        // Same preferences file that onCreateView() reads the resume page from.
        SharedPreferences sp = getActivity().getSharedPreferences("com.alvavex.svenbenny.mibkit.ContentFragment", Context.MODE_PRIVATE);

        //only save if we have a root view
        if ((sp != null) && (this.path != null) && (getView() != null)) {

            //persist the current page
            sp.edit().putInt("vertical", ((IssueViewPager)getView().findViewById(ViewIds.pager)).getCurrentItem()).apply();

            // single issue apps do not persist the issue path
            if ( !getResources().getBoolean(BoolIds.is_single_issue_app_google) && !getResources().getBoolean(BoolIds.is_single_issue_app_amazon)) {
                //persist the fileName
                sp.edit().putString("issue", this.path).apply();
            }
        }
    }
}
