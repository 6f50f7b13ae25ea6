package com.alvavex.svenbenny.whitelabelapplication.navigation;

import android.content.Context;

import com.alvavex.svenbenny.whitelabelapplication.ProductInfo;

import java.io.File;

/**
 * Where the image shared with a product is written.
 */
public final class ProductShareFiles {

    private ProductShareFiles() {
    }

    /**
     * One JPEG per product in the external cache directory, or the internal one when there is no
     * external storage, for example share_2.jpg for product 2.
     */
    public static String getImagePath(Context context, ProductInfo product) {
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return new File(dir, "share_" + product.id + ".jpg").getPath();
    }
}
