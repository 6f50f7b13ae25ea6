/*
 * A plain success-or-failure callback for list requests.
 */
package com.alvavex.svenbenny.serviceplus;

/**
 * Hears the outcome of a request answered through ListResponseHandler.
 */
public interface ListCallback {

  void onSuccess();

  void onFailure();
}
