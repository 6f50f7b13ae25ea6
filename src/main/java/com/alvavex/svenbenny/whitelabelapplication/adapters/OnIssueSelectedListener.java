/*
 * A one-method callback that receives the tapped cell's ProductInfo as it is.
 */
package com.alvavex.svenbenny.whitelabelapplication.adapters;

import com.alvavex.svenbenny.whitelabelapplication.ProductInfo;

/**
 * Told when a cell of the issue grid is tapped.
 */
public interface OnIssueSelectedListener {
    void onIssueSelected(ProductInfo issue);
}
