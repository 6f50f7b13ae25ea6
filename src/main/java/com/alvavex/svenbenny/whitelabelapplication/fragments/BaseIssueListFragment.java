package com.alvavex.svenbenny.whitelabelapplication.fragments;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.alvavex.svenbenny.whitelabelapplication.AppSession;
import com.alvavex.svenbenny.whitelabelapplication.ProductInfo;
import com.alvavex.svenbenny.whitelabelapplication.ProductSet;
import com.alvavex.svenbenny.whitelabelapplication.adapters.IssueGridAdapter;
import com.alvavex.svenbenny.whitelabelapplication.adapters.OnIssueSelectedListener;
import com.alvavex.svenbenny.whitelabelapplication.adapters.Tab;
import com.alvavex.svenbenny.whitelabelapplication.events.IssuePreviewEvent;
import com.alvavex.svenbenny.whitelabelapplication.events.SearchEvent;
import com.alvavex.svenbenny.whitelabelapplication.navigation.StoreLibraryFragment;

import java.util.Collections;

import de.greenrobot.event.EventBus;

/**
 * Base for the library tabs. Subclasses give the filter item type and attach the adapter to
 * issueList.
 */
public abstract class BaseIssueListFragment extends Fragment implements Tab {
    protected String libraryName;
    protected IssueGridAdapter adapter;

    /**
     * Observer of the products watched by the adapter (ProductSet)
     */
    private DataSetObserver dataObserver = new RefreshObserver(this);

    /**
     * List containing the issues
     */
    protected ListView issueList;

    protected Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // RefreshObserver posts its repopulation to this main-looper handler, so it must exist
        // before the observer is registered below.
        handler = new Handler(Looper.getMainLooper());

        AppSession appSession = AppSession.getInstance();

        ProductSet productSet = appSession.productSet;
        // The adapter wraps a read-only view of the live filteredProducts set, not a copy.
        adapter = new IssueGridAdapter(getActivity().getApplicationContext(),
                Collections.unmodifiableSet(productSet.filteredProducts));

        // getItemType() is called from onCreate(), before any view exists, so overrides must return
        // a constant.
        adapter.filter.setItemType(getItemType());
        adapter.columns = getResources().getInteger(woodland.exploremore.R.integer.library_grid_items);
        adapter.notifyDataSetChanged();
        // A tapped cell opens the preview pages of the listed products at its product.
        adapter.listener = new OnIssueSelectedListener() {
            @Override
            public void onIssueSelected(ProductInfo issue) {
                IssuePreviewEvent event = new IssuePreviewEvent();
                event.mProduct = issue;
                EventBus.getDefault().post(event);
            }
        };

        // Register watcher for products
        DataSetObserver dataObserver = this.dataObserver;

        // Paired with unregisterObserver in onDestroy(). Registering the same observer twice
        // without onDestroy() in between makes the observable throw IllegalStateException.
        productSet.observable.registerObserver(dataObserver);
    }

    public abstract int getItemType();

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle bundle) {
        // Inflate the layout
        View issuesView = layoutInflater.inflate(woodland.exploremore.R.layout.issue_list_view, container, false);

        // Set placeholder for empty list
        View emptyView = issuesView.findViewById(woodland.exploremore.R.id.empty_view);

        // Init list
        issueList = (ListView) issuesView.findViewById(woodland.exploremore.R.id.store_library_issues);

        // Configure listeners
        PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(), false, true);
        issueList.setOnScrollListener(listener);
        // The empty view is shown whenever the adapter has no rows.
        issueList.setEmptyView(emptyView);

        TextView emptyText = (TextView) emptyView.findViewById(woodland.exploremore.R.id.empty_view_text);

        // The parent must be a StoreLibraryFragment, or this cast throws. The empty text follows
        // whether search is open.
        if (((StoreLibraryFragment) getParentFragment()).isSearchOpen()) {
            emptyText.setText(woodland.exploremore.R.string.issues_search_empty);
        } else {
            emptyText.setText(woodland.exploremore.R.string.issues_search_default);
        }

        return issuesView;
    }

    /**
     * Causes the ListView to update it's data
     */
    public final void refreshViews() {
        // Null before onCreateView has run, in which case there is nothing to redraw.
        if (issueList != null) {
            issueList.invalidateViews();
        }
    }

    /**
     * Detaches the adapter from the list
     *
     */
    @Override
    public void onDestroyView() {
        issueList.setAdapter(null);

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregister watcher for products
        ProductSet productSet = AppSession.getInstance().productSet;
        productSet.observable.unregisterObserver(dataObserver);
    }

    @Override
    public String getTitle() {
        return libraryName;
    }

    public void onEventMainThread(SearchEvent searchEvent) {
        // Without a view the event is ignored. The layout must contain empty_view_text.
        if (getView() != null) {
            TextView emptyText = (TextView) getView().findViewById(woodland.exploremore.R.id.empty_view_text);

            if (searchEvent.searchIsOpen) {
                emptyText.setText(woodland.exploremore.R.string.issues_search_empty);
            } else {
                emptyText.setText(woodland.exploremore.R.string.issues_search_default);
            }
        }
    }
}
