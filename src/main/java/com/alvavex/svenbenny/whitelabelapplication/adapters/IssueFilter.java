/*
 * Narrows the adapter's full issue set to a visible subset by a numeric filter type. The
 * one-argument a unboxes the constraint and hands it to filterIssues, which copies matching issues
 * into a new TreeSet ordered by the adapter's comparator while holding the adapter's lock. The
 * two-argument a writes a result into the adapter's visibleIssues and notifies the adapter.
 */
package com.alvavex.svenbenny.whitelabelapplication.adapters;

import android.widget.Filter;

import com.alvavex.svenbenny.whitelabelapplication.ProductInfo;

import java.io.File;
import java.util.TreeSet;

public final class IssueFilter extends d.a.a.a_2 {

    final IssueGridAdapter adapter;
    /**
     * Last filter type seen; it starts at 0, which filterIssues treats as the default case that
     * keeps every issue. IssueGridAdapter.applyFilter reads it.
     */
    int filterType;

    public IssueFilter(final IssueGridAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    /**
     * Records the filter type and runs the filter with it.
     */
    public final void setItemType(final int itemType) {
        filterType = itemType;
        b(itemType);
    }

    @Override
    protected final Filter.FilterResults a(final Object constraint) {
        // The constraint must be a non-null Integer, or the cast or unboxing fails.
        return filterIssues((Integer) constraint);
    }

    @Override
    protected final void a(final Object constraint, final Filter.FilterResults results) {

        adapter.visibleIssues.clear();

        // A count of -1 restores the whole of allIssues; otherwise the result set is copied in,
        // and a null values field, as when allIssues is empty, leaves the visible set empty.
        if (results.count != -1) {
            if (results.values != null) {
                adapter.visibleIssues.addAll((TreeSet) results.values);
            }
        } else {
            adapter.visibleIssues.addAll(adapter.allIssues);
        }

        adapter.notifyDataSetChanged();
    }

    private Filter.FilterResults filterIssues(final Integer i) {

        this.filterType = i;
        final Filter.FilterResults results = new Filter.FilterResults();

        if (adapter.allIssues.isEmpty()) {
            results.count = 0;

        } else {

            // Because the set is ordered by the shared comparator, it keeps only one of any issues
            // that compare as equal.
            final TreeSet<ProductInfo> visible = new TreeSet<ProductInfo>(IssueGridAdapter.comparator);

            synchronized (adapter.lock) {

                for (ProductInfo issue : adapter.allIssues) {

                    switch (i) {

                        // Case 4 keeps downloadable issues, except type 1 ones that are already
                        // entitled.
                        case 4:
                            if (issue.downloadable) {
                                if (issue.productType == 1) {
                                    if (!issue.entitled) {
                                        visible.add(issue);
                                    }
                                } else {
                                    visible.add(issue);
                                }
                            }

                            break;

                        case 3:
                            // Case 3 keeps an issue only if its local file exists on disk at the
                            // time of filtering.
                            if (issue.localPath != null && new File(issue.localPath).exists()) {
                                visible.add(issue);
                            }
                            break;

                        case 1:
                            if (issue.entitled) {
                                visible.add(issue);
                            }
                            break;

                        case 2:
                            if (!issue.entitled) {
                                visible.add(issue);
                            }
                            break;

                        default:
                            visible.add(issue);
                            break;
                    }
                }
            }

            results.count = visible.size();
            results.values = visible;
        }

        return results;
    }

}
