/*
 * A single callback that reports only whether the refresh succeeded, with no other data.
 */
package com.alvavex.svenbenny.store;

/**
 * Hears the end of a refresh of the purchases the store holds.
 */
public interface PurchasesCallback {

  void onComplete(boolean success);
}
