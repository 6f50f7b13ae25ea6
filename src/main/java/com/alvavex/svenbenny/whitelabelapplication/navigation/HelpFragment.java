/*
 * Has no view of its own. newInstance stores the issue path in the arguments, and onCreate posts a
 * LoadNewMIBEvent with that path, so the issue is requested every time the fragment is created,
 * including when it is recreated.
 */
package com.alvavex.svenbenny.whitelabelapplication.navigation;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import de.greenrobot.event.EventBus;

import com.alvavex.svenbenny.applib.events.LoadNewMIBEvent;

/**
 * The Help item: the help is the demo issue, so this opens the issue given to newInstance in the
 * reader, in place of the issue being read.
 */
public final class HelpFragment extends Fragment {

    private static final String ARG_ISSUE_PATH = "issuePath";

    public HelpFragment() {
    }

    public static HelpFragment newInstance(final String demoIssuePath) {
        final HelpFragment fragment = new HelpFragment();
        final Bundle args = new Bundle();
        args.putString(ARG_ISSUE_PATH, demoIssuePath);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final LoadNewMIBEvent e = new LoadNewMIBEvent();
        // If the fragment was built with the public constructor instead of newInstance,
        // getArguments returns null here.
        e.mMIBPath = getArguments().getString(ARG_ISSUE_PATH);
        EventBus.getDefault().post(e);
    }
}
