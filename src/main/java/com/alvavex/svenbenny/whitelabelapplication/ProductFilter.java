/*
 * Narrows the owning ProductSet to the products whose title or description contains the typed
 * text, ignoring case. performFiltering, which android.widget.Filter runs on a worker thread,
 * builds a sorted result from a locked copy of the products and records the query, so the set can
 * rerun it after a change. publishResults, run on the main thread, replaces owner.filteredProducts
 * and notifies the owner's observers. An empty query brings back the full product list.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import android.text.TextUtils;
import android.widget.Filter;

import java.util.Collection;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Filters content of the owning {@code ProductSet} with the criteria entered in the search box
 */
final class ProductFilter extends Filter {
    final ProductSet owner;

    /**
     * the query the counsumer is currently looking for
     */
    CharSequence query;

    ProductFilter(ProductSet owner) {
        this.owner = owner;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        FilterResults filterResults = new FilterResults();
        query = constraint;
        if (!TextUtils.isEmpty(constraint)) {
            // The query is quoted, so it matches as literal text: "a.b" finds only "a.b", never
            // "axb". The (?i: group makes the match ignore case.
            Pattern pattern = Pattern.compile("(?i:.*" + Pattern.quote(constraint.toString()) + ".*)");
            // This set is sorted by ORDERING, so two matching products with the same sortKey are
            // kept as one.
            TreeSet<ProductInfo> filteredContent = new TreeSet<ProductInfo>(
                    ProductSet.ORDERING);
            for (ProductInfo info : owner) {
                // Title and description are joined with a newline, so a match in either one counts.
                String productName = info.title + "\n" + info.description;
                Matcher matcher = pattern.matcher(productName);

                if (matcher.find()) {
                    filteredContent.add(info);
                }
            }

            filterResults.values = filteredContent;
            filterResults.count = filteredContent.size();
        }

        return filterResults;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        owner.filteredProducts.clear();
        if (TextUtils.isEmpty(constraint)) {
            synchronized (owner.lock) {
                owner.filteredProducts.addAll(owner.products);
            }
        } else if (results.count != -1 && results.values != null) {
            @SuppressWarnings("unchecked")
            Collection<ProductInfo> filteredProducts = (Collection<ProductInfo>) results.values;
            owner.filteredProducts.addAll(filteredProducts);
        }
        owner.observable.notifyChanged();
    }

}
