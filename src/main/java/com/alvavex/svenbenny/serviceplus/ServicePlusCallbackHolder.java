/*
 * A success-or-failure callback whose success carries a string argument.
 */
package com.alvavex.svenbenny.serviceplus;

/**
 * Hears the outcome of a request answered through ServicePlusCallbackResponseHandler; on success it gets back the argument the
 * handler was built with.
 */
public interface ServicePlusCallbackHolder {

  void onSuccess(String argument);

  void onFailure();
}
