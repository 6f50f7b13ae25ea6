/*
 * Hosts the library tabs under a search field and serves bus requests from other screens: search
 * text filters the shared product set, a preview request opens a full-screen pager dialog, an
 * archive request adds or removes the archive child fragment, and a download request starts
 * through a detached store item. Preview and download requests are taken sticky, so one posted
 * before this screen exists, or before its product is loaded, is kept until it can be served. The
 * bus and product-set registrations are made in onCreate and undone in onDestroy.
 */
package com.alvavex.svenbenny.whitelabelapplication.navigation;

import android.app.Dialog;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.alvavex.svenbenny.applib.fragments.BaseFragment;
import com.alvavex.svenbenny.whitelabelapplication.AppSession;
import com.alvavex.svenbenny.whitelabelapplication.ProductInfo;
import com.alvavex.svenbenny.whitelabelapplication.adapters.IssueTabsAdapter;
import com.alvavex.svenbenny.whitelabelapplication.adapters.PreviewPagerAdapter;
import com.alvavex.svenbenny.whitelabelapplication.events.ArchiveEvent;
import com.alvavex.svenbenny.whitelabelapplication.events.DownloadMIBEvent;
import com.alvavex.svenbenny.whitelabelapplication.events.IssuePreviewEvent;
import com.alvavex.svenbenny.whitelabelapplication.events.SearchEvent;
import com.alvavex.svenbenny.whitelabelapplication.fragments.ArchiveListFragment;
import com.alvavex.svenbenny.whitelabelapplication.views.ProductItemView;
import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import de.greenrobot.event.EventBus;
import woodland.exploremore.R;

/**
 * The library screen: a search field over the tabs of all, my and downloaded issues. It opens the
 * preview pages, the archive and the downloads other screens ask for. The tabs read isSearchOpen
 * and isMenuOpen from it as their parent fragment. BaseFragment lets go of the tabs' stale child
 * fragment manager when it is detached, so the screen can be added again.
 */
public class StoreLibraryFragment extends BaseFragment {
    static final String TAG = StoreLibraryFragment.class.getSimpleName();

    private EditText searchField;
    /**
     * Mirrors whether the search field holds text; the text watcher sets it on every edit.
     */
    private boolean searchOpen = false;
    /**
     * At most one preview is kept: a new preview dismisses the previous dialog, and onDestroy
     * dismisses the last one.
     */
    private Dialog previewDialog;
    /**
     * Bound to the main looper so the sticky-event replay runs on the main thread, like the other
     * onEventMainThread handlers and the dialog code.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * A preview or download asked for before its product was loaded waits, sticky, for the next
     * change of the products.
     */
    private final DataSetObserver productsObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Each product change posts one replay of both sticky kinds; a handler removes its
            // sticky event only after finding the product, so an unmatched request waits for the
            // next change.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    IssuePreviewEvent previewEvent = EventBus.getDefault().getStickyEvent(IssuePreviewEvent.class);
                    if (previewEvent != null) {
                        onEventMainThread(previewEvent);
                    }
                    DownloadMIBEvent downloadEvent = EventBus.getDefault().getStickyEvent(DownloadMIBEvent.class);
                    if (downloadEvent != null) {
                        onEventMainThread(downloadEvent);
                    }
                }
            });
        }
    };

    public StoreLibraryFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppSession.getInstance().productSet.observable.registerObserver(productsObserver);
        // registerSticky delivers any preview or download request already posted, so a request
        // sent before this screen was created is still served.
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.store_library_fragment, container, false);
        ViewPager tabs = (ViewPager) view.findViewById(R.id.library_tabs);
        tabs.setAdapter(new IssueTabsAdapter(getActivity(), getChildFragmentManager()));
        searchField = (EditText) view.findViewById(R.id.library_search);
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                searchOpen = s.length() > 0;
                SearchEvent event = new SearchEvent();
                event.searchIsOpen = searchOpen;
                event.mQuery = s.toString();
                // This fragment is registered on the bus, so the post comes back through
                // onEventMainThread(SearchEvent) and filters the product set.
                EventBus.getDefault().post(event);
            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        AppSession.getInstance().productSet.observable.unregisterObserver(productsObserver);
        if (previewDialog != null) {
            previewDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * True while the search field holds text.
     */
    public boolean isSearchOpen() {
        return searchOpen;
    }

    /**
     * True while the sliding menu the activity carries is open.
     */
    public boolean isMenuOpen() {
        // A SlidingMenu attached to the activity sits as the decor view's first child; any other
        // first child, or none, reads as a closed menu.
        View root = ((ViewGroup) getActivity().getWindow().getDecorView()).getChildAt(0);
        return root instanceof SlidingMenu && ((SlidingMenu) root).isMenuShowing();
    }

    public void onEventMainThread(SearchEvent event) {
        AppSession.getInstance().filterProducts(event.mQuery);
    }

    /**
     * Opens the preview pages at the product, alone or among all products. The product is looked up
     * by id and type, so the request may carry only those.
     */
    public void onEventMainThread(IssuePreviewEvent event) {
        // From here on the stored product object is used, because the pager below finds its page
        // by reference.
        ProductInfo product = AppSession.getInstance().productSet.findByKey(event.mProduct.id, event.mProduct.sourceType);
        // Returning before removeStickyEvent leaves the request sticky, so productsObserver tries
        // it again after the next product change.
        if (product == null || getActivity() == null) {
            return;
        }
        EventBus.getDefault().removeStickyEvent(event);
        // The full list is a copy of the current filtered products, so later filtering leaves this
        // preview's pages unchanged.
        Collection<ProductInfo> products = event.mOnlyThisProduct ? Collections.singletonList(product)
                : new ArrayList<ProductInfo>(AppSession.getInstance().productSet.filteredProducts);
        PreviewPagerAdapter adapter = new PreviewPagerAdapter(getActivity());
        adapter.setIssues(products);
        ViewPager pager = new ViewPager(getActivity());
        pager.setAdapter(adapter);
        // The scan does not stop at a match; if the product is not among the filtered products,
        // the pager stays on page 0.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getIssue(i) == product) {
                pager.setCurrentItem(i);
            }
        }
        if (previewDialog != null) {
            previewDialog.dismiss();
        }
        previewDialog = new Dialog(getActivity(), android.R.style.Theme_Holo_Light_NoActionBar);
        previewDialog.setContentView(pager);
        previewDialog.show();
    }

    /**
     * Shows the archive over the tabs, or closes it.
     */
    public void onEventMainThread(ArchiveEvent event) {
        FragmentManager fm = getChildFragmentManager();
        Fragment archive = fm.findFragmentByTag(ArchiveListFragment.tag);
        // The tag lookup makes repeats harmless: opening while the archive is shown, or closing
        // while it is not, does nothing.
        if (event.mOpenArchive && archive == null) {
            fm.beginTransaction().add(R.id.library_archive_frame, new ArchiveListFragment(), ArchiveListFragment.tag).commit();
        } else if (!event.mOpenArchive && archive != null) {
            fm.beginTransaction().remove(archive).commit();
        }
    }

    /**
     * Starts the download of the issue as its store item does; the items shown follow it through
     * the stored item state.
     */
    public void onEventMainThread(DownloadMIBEvent event) {
        ProductInfo product = AppSession.getInstance().productSet.findByKey(Long.valueOf(event.mMIBId), 0);
        if (product == null || getActivity() == null) {
            return;
        }
        EventBus.getDefault().removeStickyEvent(event);
        // The layout root must be a ProductItemView. Inflated with no parent, it is never
        // attached, so its constructor's preference and bus registrations stay live until the call
        // below, and the progress poll startDownload asks for stays pending. The shown items pick
        // up the stored state 2 through their own listeners and poll instead.
        ProductItemView item = (ProductItemView) LayoutInflater.from(getActivity()).inflate(R.layout.issue_list_item, null);
        item.bind(product);
        item.startDownload();
        // The item is never shown: this lets go of its event and preference registrations.
        item.onViewDetachedFromWindow(item);
    }
}
