/*
 * A plain success-or-failure callback for task requests.
 */
package com.alvavex.svenbenny.serviceplus;

/**
 * Hears the outcome of a request answered through TaskResponseHandler.
 */
public interface ServicePlusTask {

  void onSuccess();

  void onFailure();
}
