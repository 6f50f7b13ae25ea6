/*
 * Shows the session's issue products in a list where several rows can be checked, and pauses image
 * loading while the list is flung. Once the view exists, it starts an action mode on that list.
 * The list field is filled in onCreateView() and read by onViewCreated() and onItemClick(), so
 * those rely on the view having been created first. When the fragment detaches, it clears the
 * support Fragment's private child fragment manager through reflection, using a Field looked up
 * once when the class loads.
 */
package com.alvavex.svenbenny.whitelabelapplication.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.alvavex.svenbenny.mibkit.utils.Logger;
import com.alvavex.svenbenny.whitelabelapplication.AppSession;
import com.alvavex.svenbenny.whitelabelapplication.adapters.IssueListAdapter;
import com.alvavex.svenbenny.whitelabelapplication.events.DeleteIssueEvent;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class ArchiveListFragment extends Fragment implements AdapterView.OnItemClickListener {
    /**
     * Declared above the static block, so it is already set when that block logs a failed lookup.
     */
    public static final String tag = ArchiveListFragment.class.getSimpleName();

    ArrayList<DeleteIssueEvent> issues;
    AbsListView listView;

    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {

        }
    };

    // Child fragment manager field of the support Fragment, reset to null through reflection
    private static final Field childFragmentManagerField;
    static {
        Field f = null;
        try {
            // The field is looked up by the name "mChildFragmentManager". If the lookup fails, the
            // static stays null, the class still loads and onDetach() skips the reset.
            f = Fragment.class.getDeclaredField("mChildFragmentManager");
            // The field is not public, so without this call set() in onDetach() would throw
            // IllegalAccessException, which is caught and logged there.
            f.setAccessible(true);
        } catch (NoSuchFieldException e) {
            Logger.logException(tag, "Error getting mChildFragmentManager field", e);
        }
        // Assigned once from the local, so the final static is definitely assigned whether or not
        // the lookup threw.
        childFragmentManagerField = f;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null root, the layout's own root layout params are not resolved against a parent.
        View view = inflater.inflate(woodland.exploremore.R.layout.archive_list_view, null);

        listView = ((AbsListView) view.findViewById(woodland.exploremore.R.id.archive_list));
        // The adapter gets its own ArrayList built from the session's products, so products added
        // or removed in the session later do not change this list.
        IssueListAdapter issueListAdapter = new IssueListAdapter(getActivity(), 0,
                new ArrayList<>(AppSession.getInstance().getIssueProducts()));

        // Multiple choice makes each tap toggle the checked state of its row.
        listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(issueListAdapter);
        listView.setOnItemClickListener(this);

        // With pauseOnScroll false and pauseOnFling true, images keep loading during a slow drag
        // and pause only during a fling.
        PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(), false, true);
        listView.setOnScrollListener(listener);

        return view;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // The delete mode: its menu deletes the checked issues, and its end closes the archive.
        listView.startActionMode(new DeleteActionModeCallback(this));
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        listView.getCheckedItemPositions();
    }
    @Override
    public final void onDetach() {
        super.onDetach();

        // super.onDetach() runs first. The reset is skipped when the lookup failed, and any failure
        // while setting is only logged.
        if (childFragmentManagerField != null) {
            try {
                childFragmentManagerField.set(this, null);
            } catch (Exception e) {
                Logger.logException(tag, "Error setting mChildFragmentManager field", e);
            }
        }
    }
}
