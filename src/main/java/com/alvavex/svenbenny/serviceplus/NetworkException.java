/*
 * A checked exception that carries the failed request's body and its cause.
 */
package com.alvavex.svenbenny.serviceplus;

/**
 * A request that failed at the network or with a non-2xx status. The message is the response body,
 * if any.
 */
public class NetworkException extends Exception {

  public NetworkException(String responseBody, Throwable cause) {
    // responseBody becomes the message and may be null.
    super(responseBody, cause);
  }
}
