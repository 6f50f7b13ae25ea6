package com.alvavex.svenbenny.whitelabelapplication;

import android.database.DataSetObservable;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

/**
 * A filterable set of products.
 */
public final class ProductSet implements Filterable, Iterable<ProductInfo> {
    /**
     * Sorts by ascending sortKey; keys 3 and 7 compare as -1, so 3 comes first. Two products with
     * the same sortKey compare as 0, so either TreeSet keeps only one of them.
     */
    static final Comparator<ProductInfo> ORDERING = new Comparator<ProductInfo>() {
        @Override
        public int compare(final ProductInfo ia, final ProductInfo ib) {
            final long da = ia.sortKey;
            final long db = ib.sortKey;
            return (db > da ? -1 : (db == da ? 0 : 1));
        }
    };
    /**
     * Held by addAll, remove and addOrReplace, by iterator while it copies products, and by
     * ProductFilter while it reads them; findByKey and findByProductId scan that copy.
     */
    final Object lock = new Object();

    /**
     * Notified by ProductFilter.publishResults after filteredProducts has been rebuilt.
     */
    public final DataSetObservable observable = new DataSetObservable();

    /**
     * The internal products set.
     */
    public Set<ProductInfo> products = new TreeSet<ProductInfo>(ORDERING);

    /**
     * The filtered products.
     */
    public Set<ProductInfo> filteredProducts = new TreeSet<ProductInfo>(ORDERING);

    private ProductFilter filter = new ProductFilter(this);

    /**
     * Returns false and skips the refilter when every incoming product's sortKey is already
     * present.
     */
    public boolean addAll(Collection<? extends ProductInfo> products) {
        synchronized (lock) {
            boolean result = this.products.addAll(products);
            if (result) {
                refreshFilter();
                return true;
            }
            return false;
        }
    }

    /**
     * Matching goes by sortKey through ORDERING, so any product with the same sortKey is removed.
     */
    public boolean remove(ProductInfo product) {
        synchronized (lock) {
            boolean result = this.products.remove(product);
            if (result) {
                refreshFilter();
                return true;
            }
            return false;
        }
    }

    /**
     * Adds or replaces the specified product in this set.
     * @return {@code true} if the product was added or replaced
     */
    public boolean addOrReplace(ProductInfo product) {
        synchronized (lock) {
            // add fails when an entry with the same sortKey exists; that entry is removed and the
            // new product inserted in its place, so the set holds the newer object.
            boolean result = products.add(product);
            if (!result) {
                if (products.remove(product)) {
                    result = products.add(product);
                    if (result) {
                        refreshFilter();
                        return true;
                    }
                }
                return false;
            }
            refreshFilter();
            return true;
        }
    }

    /**
     * Reruns the last query. Android's Filter.filter filters on a worker thread and publishes on
     * the UI thread, so filteredProducts changes after the mutating methods return. A null query
     * publishes every product.
     */
    private void refreshFilter() {
        filter.filter(filter.query);
    }

    @Override
    public Iterator<ProductInfo> iterator() {
        synchronized (lock) {
            return new ArrayList<ProductInfo>(products).iterator();
        }
    }

    /**
     * Returns the first issue in this set that matches the specified id and number.
     * @param id issue id
     * @param number issue number
     * @return the first issue whose id and number match those specified, or {@code null}
     */
    public ProductInfo findByKey(final long id, final int number) {
        ProductInfo result = null;
        // Linear scan; the first match in sortKey order wins.
        for (ProductInfo info : this) {
            if (info.id == id && info.number == number) {
                result = info;
                break;
            }
        }

        return result;
    }

    /**
     * Returns the first issue in this set that matches the specified product id.
     * @param productId product id
     * @return the first issue whose product id matches the one specified, or {@code null}
     */
    public ProductInfo findByProductId(final String productId) {
        ProductInfo result = null;
        for (ProductInfo info : this) {
            // A null productId throws NullPointerException; products whose productId is null never
            // match.
            if (productId.equals(info.productId)) {
                result = info;
                break;
            }
        }

        return result;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }
}
