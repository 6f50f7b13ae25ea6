package com.alvavex.svenbenny.whitelabelapplication.fragments;

import android.database.DataSetObserver;

import com.alvavex.svenbenny.whitelabelapplication.AppSession;
import com.alvavex.svenbenny.whitelabelapplication.adapters.IssueGridAdapter;

import java.util.Collections;
import java.util.Set;

final class RefreshObserver extends DataSetObserver {
    final BaseIssueListFragment fragment;

    RefreshObserver(BaseIssueListFragment fragment) {
        super();
        this.fragment = fragment;
    }

    /**
     * Called when the product set changes.
     *
     * Repopulates the adapter on the main thread
     */
    @Override
    public final void onChanged() {
        final BaseIssueListFragment fragment = this.fragment;
        // onChanged may arrive on any thread, so the work runs on the main-looper handler. The
        // handler is set in onCreate() before registration.
        fragment.handler.post(new Runnable() {
            @Override
            public final void run() {
                if (fragment.adapter != null) {
                    // Repopulate
                    IssueGridAdapter adapter1 = fragment.adapter;
                    synchronized (adapter1.lock) {
                        // The adapter is emptied and filtered, then refilled from the current
                        // filteredProducts and filtered again. Both changes to allIssues are made
                        // under adapter.lock.
                        adapter1.allIssues.clear();
                    }
                    adapter1.applyFilter();

                    IssueGridAdapter adapter2 = fragment.adapter;
                    Set products = Collections.unmodifiableSet(AppSession.getInstance().productSet.filteredProducts);
                    synchronized (adapter2.lock) {
                        adapter2.allIssues.addAll(products);
                        adapter2.applyFilter();
                    }
                }
            }
        });
    }
}
