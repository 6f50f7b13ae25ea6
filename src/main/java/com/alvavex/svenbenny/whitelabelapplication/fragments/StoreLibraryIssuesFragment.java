/*
 * A library tab whose adapter filter uses item type 3. It reuses the base class's view, attaches
 * the adapter the base onCreate() built, and stays registered on the default EventBus from
 * onCreate() to onDestroy(). While registered, the inherited onEventMainThread(SearchEvent)
 * updates the empty-list text.
 */
package com.alvavex.svenbenny.whitelabelapplication.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import de.greenrobot.event.EventBus;

@SuppressLint("ValidFragment")
public final class StoreLibraryIssuesFragment extends BaseIssueListFragment {

    /**
     * The framework uses this constructor when it recreates the fragment, which leaves libraryName
     * null, so getTitle() returns null.
     */
    public StoreLibraryIssuesFragment() {

    }

    public StoreLibraryIssuesFragment(String libraryName) {

        super();
        this.libraryName = libraryName;

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered after super.onCreate(); onDestroy() undoes this with unregister(this) before
        // super.onDestroy().
        EventBus.getDefault().register(this);
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle bundle) {
        // Inflate the layout
        View issuesView = super.onCreateView(layoutInflater, container, bundle);

        // Init list
        issueList = (ListView) issuesView.findViewById(woodland.exploremore.R.id.store_library_issues);
        // This class does not override onDestroyView(), so the base onDestroyView() detaches this
        // adapter.
        issueList.setAdapter(adapter);

        // Configure listeners
        PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(), false, true);
        issueList.setOnScrollListener(listener);

        return issuesView;
    }

    @Override
    public final int getItemType() {
        // Passed to the adapter filter in the base onCreate().
        return 3;
    }

    @Override
    public final void onDestroy() {
        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }
}
