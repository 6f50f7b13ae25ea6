/*
 * Callback that AppSession invokes after each update to its featured product.
 */
package com.alvavex.svenbenny.whitelabelapplication;

public interface ProductChangeListener {
  void onProductsChanged();
}
