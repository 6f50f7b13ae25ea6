/*
 * Builds the cache path of the image file shared for one page of a product, without creating or
 * writing anything.
 */
package com.alvavex.svenbenny.whitelabelapplication.navigation;

import android.content.Context;

import com.alvavex.svenbenny.whitelabelapplication.ProductInfo;

import java.io.File;

/**
 * Where the image shared with a product is written.
 */
public final class ProductShareFiles {

    /**
     * Not instantiable; the class holds only the static path method.
     */
    private ProductShareFiles() {
    }

    /**
     * One JPEG per product and preview page in the external cache directory, or the internal one
     * when there is no external storage, for example share_2_0.jpg for product 2's first page.
     */
    public static String getImagePath(Context context, ProductInfo product, int page) {
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        // The same product and page always give the same name, so a second share of that page
        // reuses the path.
        return new File(dir, "share_" + product.id + "_" + page + ".jpg").getPath();
    }
}
