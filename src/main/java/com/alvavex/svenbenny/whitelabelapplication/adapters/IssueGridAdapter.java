/*
 * Lays out issues in a grid built from rows: each adapter position is a horizontal LinearLayout
 * holding columns cells, and cell c of row p shows the visible issue at index columns * p + c.
 * allIssues holds every issue and visibleIssues holds the subset shown. Both are TreeSets ordered
 * by the shared IssueDateComparator, and IssueFilter reads allIssues under lock and refills
 * visibleIssues. Cells reuse ProductItemView children through a ViewHolder tag, load thumbnails
 * through the image loader and hand clicks to IssueClickListener with the issue's index.
 */
package com.alvavex.svenbenny.whitelabelapplication.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.alvavex.svenbenny.whitelabelapplication.ProductInfo;
import com.alvavex.svenbenny.whitelabelapplication.views.ProductItemView;

import java.util.Comparator;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import woodland.exploremore.R;

public final class IssueGridAdapter extends BaseAdapter implements Filterable {

    private static final String TAG = IssueGridAdapter.class.getSimpleName();
    /**
     * Every issue given to the constructor, in comparator order; issues that compare as equal are
     * stored once.
     */
    public final TreeSet<ProductInfo> allIssues;
    /**
     * Guard object that IssueFilter holds while iterating allIssues.
     */
    public final Object lock;
    public IssueFilter filter;
    /**
     * Cells per row, from a resource integer; getCount and getView divide by it.
     */
    public int columns;
    public OnIssueSelectedListener listener;
    /**
     * Issues currently shown; IssueFilter refills it, and getIssue and getView read it by index.
     */
    final TreeSet<ProductInfo> visibleIssues;

    /**
     * Shared by both sets here and by IssueFilter and PreviewPagerAdapter, so all of them order
     * issues the same way.
     */
    static Comparator<ProductInfo> comparator = new IssueDateComparator();
    private final DisplayImageOptions imageOptions;
    private final Context context;

    public IssueGridAdapter(final Context context, final Set<ProductInfo> issues) {

        this.lock = new Object();

        this.context = context;
        this.allIssues = new TreeSet<ProductInfo>(comparator);

        if (issues != null) {
            this.allIssues.addAll(issues);
        }

        this.visibleIssues = new TreeSet<ProductInfo>(comparator);
        // Before any filter has run, every issue is visible.
        this.visibleIssues.addAll(this.allIssues);

        this.filter = new IssueFilter(this);

        columns = context.getResources().getInteger(R.integer.library_grid_items);

        final DisplayImageOptions.Builder b = new DisplayImageOptions.Builder();
        // Shows the brand colour while loading or when there is no URL and the cover placeholder
        // drawable when loading fails; images are cached in memory and on disc and fade in over
        // 250 ms.
        b.showImageForEmptyUri(R.color.brand_background_color);
        b.showImageOnLoading(R.color.brand_background_color);
        b.showImageOnFail(R.drawable.issue_cover_thumbnail);
        b.cacheInMemory(true);
        b.cacheOnDisc(true);
        b.displayer(new FadeInBitmapDisplayer(250));
        imageOptions = b.build();
    }

    @Override
    public final int getCount() {
        // Counts rows, not issues: 7 visible issues in 3 columns give ceil(7 / 3.0) = 3 rows, the
        // last with one filled cell.
        return (int) Math.ceil(visibleIssues.size() * 1.0F / columns);
    }

    public static Comparator<ProductInfo> getComparator() {
        return comparator;
    }

    @Override
    public final Object getItem(final int position) {
        // Takes an issue index, as IssueClickListener passes it, not a row position.
        return getIssue(position);
    }

    /**
     * Walks the TreeSet from the start because a TreeSet has no index access, so each lookup costs
     * up to n steps; an index past the end returns null.
     */
    private ProductInfo getIssue(final int issueIndex) {
        int i = 0;
        final Iterator<ProductInfo> iterator = visibleIssues.iterator();

        ProductInfo issue;
        do {
            if (!iterator.hasNext()) {
                return null;
            }
            issue = iterator.next();
            if (i == issueIndex) {
                return issue;
            }
            i++;
        } while (true);
    }

    @Override
    public final long getItemId(final int position) {
        // The row position doubles as the row's id.
        return position;
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {

        // Cell width before margins, taken from the parent's width, else the recycled row's width,
        // else 0.
        final int w = (parent != null ? parent.getWidth() / columns : (convertView != null ? convertView.getWidth() / columns : 0));
        final int margins = (int) context.getResources().getDimension(R.dimen.library_horizontal_margin);
        final int spacing = margins / columns;

        // Example: a 900 px parent, 3 columns and 30 px margins give w = 300, spacing = 10 and
        // width = 260.
        final int width = w - (margins + spacing);

        if (convertView == null) {
            convertView = new LinearLayout(this.context);
            ((LinearLayout) convertView).setOrientation(LinearLayout.HORIZONTAL);
        }

        for (int c = 0; c < columns; c++) {

            // Row 2 with 3 columns covers indices 6, 7 and 8.
            int index = (columns * position) + c;
            View view = ((LinearLayout) convertView).getChildAt(c);
            // A slot that has no child yet must be added at index c once it is filled.
            boolean add = (view == null);

            if (index < visibleIssues.size()) {
                final ProductInfo issue = getIssue(index);
                ViewHolder holder;

                ProductItemView itemView = null;
                // Only a ProductItemView child carries a ViewHolder tag; a placeholder View in
                // this slot is replaced by a freshly inflated item view.
                if (view != null && ProductItemView.class.isInstance(view)) {
                    itemView = (ProductItemView) view;
                }

                if (itemView != null) {
                    holder = (ViewHolder) itemView.getTag();

                } else {
                    itemView = (ProductItemView) LayoutInflater.from(this.context).inflate(R.layout.issue_list_item, null);
                    ImageView thumbnail = (ImageView) itemView.findViewById(R.id.product_thumbnail);
                    TextView title = (TextView) itemView.findViewById(R.id.product_title);
                    TextView description = (TextView) itemView.findViewById(R.id.product_description);
                    holder = new ViewHolder();
                    holder.thumbnail = thumbnail;
                    holder.title = title;
                    holder.description = description;
                    itemView.setTag(holder);
                }

                itemView.bind(issue);


                // An entitled issue with an empty product identifier gets the free-issue button
                // text.
                boolean myIssue = TextUtils.isEmpty(issue.productIdentifier) && issue.entitled;
                if (myIssue) {
                    itemView.setDownloadButtonText(R.string.store_free_issue_button);
                }

                ImageLoader.getInstance().displayImage(issue.thumbnailUrl, holder.thumbnail, imageOptions);

                float w2 = this.context.getResources().getDimension(R.dimen.grid_item_padding);
                // Thumbnail height is 1.33 times the cell width less padding on both sides: width
                // 260 with 10 px padding gives (260 - 20) * 1.33 = 319.2, truncated to 319.
                int h = (int) ((width * 1.0F - w2 * 2.0F) * 1.33F);
                ViewGroup.LayoutParams params = holder.thumbnail.getLayoutParams();
                params.height = h;
                holder.thumbnail.setLayoutParams(params);

                holder.title.setText(issue.title);
                if (holder.description != null) {
                    holder.description.setText(issue.description);
                }

                // When a new item view was inflated, the old child at c is removed and the new one
                // is added in its place, which keeps the columns in order.
                if (itemView != view) {
                    if (view != null) {
                        ((LinearLayout) convertView).removeView(view);
                    }
                    add = true;
                    view = itemView;
                }

                view.setVisibility(View.VISIBLE);
                // A new listener on each bind ties the cell to its current issue index, so a
                // recycled cell reports the issue it now shows.
                view.setOnClickListener(new IssueClickListener(this, index));

            } else {
                if (view == null) {
                    // Slots past the last issue get an invisible plain View so the cells of a
                    // short final row keep their width and position; a reused item view in such a
                    // slot is hidden the same way.
                    view = new View(this.context);
                }

                view.setVisibility(View.INVISIBLE);
            }


            // Adding must come before reading the layout params: a view inflated with no parent,
            // or created here, has no params until the LinearLayout supplies its defaults.
            if (add) {
                ((LinearLayout) convertView).addView(view, c);
            }

            final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
            layoutParams.width = width;
            // Outer edges get the full margin and inner edges half, so neighbouring cells sit
            // margins apart; with a single column only the first branch runs.
            if (c == 0) {
                layoutParams.setMargins(margins, 0, margins / 2, 0);
            } else if (c == (columns - 1)) {
                layoutParams.setMargins(margins / 2, 0, margins, 0);
            } else {
                layoutParams.setMargins(margins / 2, 0, margins / 2, 0);
            }
            view.setLayoutParams(layoutParams);

        }

        return convertView;
    }

    public final void applyFilter() {
        // Passes IssueFilter's last stored type back to its b method; that type is 0 if none has
        // been set.
        filter.b(filter.filterType);
    }

    @Override
    public final Filter getFilter() {
        // Returns whatever IssueFilter the public filter field holds, which starts as the one made
        // in the constructor.
        return filter;
    }


}
