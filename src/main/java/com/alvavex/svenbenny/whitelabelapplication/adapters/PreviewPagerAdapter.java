/*
 * Pages through issue previews, one ProductPreviewItemView per page, in the same order as the
 * issue grid. Until setIssues is called the count is 0 and no pages exist; setIssues copies and
 * sorts the issues and refreshes the pager.
 */
package com.alvavex.svenbenny.whitelabelapplication.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvavex.svenbenny.whitelabelapplication.ProductInfo;
import com.alvavex.svenbenny.whitelabelapplication.views.ProductPreviewItemView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import woodland.exploremore.R;

public class PreviewPagerAdapter extends PagerAdapter {

    private List<ProductInfo> issues;
    private Context context;

    public PreviewPagerAdapter(Context context) {
        // Keeping the application context means the adapter holds no reference to an activity.
        this.context = context.getApplicationContext();
    }

    public final void setIssues(final Collection<ProductInfo> issues) {
        // Copies the collection, which must not be null, and sorts it with the grid's comparator;
        // unlike the grid's TreeSets, the sorted list keeps issues that compare as equal.
        this.issues = new ArrayList<ProductInfo>(issues);
        Collections.sort(this.issues, IssueGridAdapter.getComparator());
        notifyDataSetChanged();
    }

    public final ProductInfo getIssue(final int position) {
        final ProductInfo issue;
        // A position at or past the end, or no issues yet, gives null.
        if (this.issues != null && this.issues.size() > position) {
            issue = this.issues.get(position);
        } else {
            issue = null;
        }
        return issue;
    }

    @Override
    public final Object instantiateItem(final ViewGroup container, final int position) {

        // The page is inflated against the container for its layout params but not attached, then
        // added by hand; returning the root view lets the identity check in isViewFromObject match
        // it.
        View v = LayoutInflater.from(context).inflate(R.layout.issue_preview_item, container, false);
        ProductPreviewItemView preview = (ProductPreviewItemView) v.findViewById(R.id.issue_preview_item_frame);
        preview.bind(this.issues.get(position));
        container.addView(v);

        return v;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public final int getCount() {
        return (this.issues != null ? this.issues.size() : 0);
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public final int getItemPosition(Object object) {
        // POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged, so a list
        // passed to setIssues is shown in full.
        return POSITION_NONE;
    }

}
