/*
 * A listener for the result of reporting a finished download. It turns one boolean result into a
 * choice between two callbacks.
 */
package com.alvavex.svenbenny.serviceplus;

/**
 * Tells whether a download report reached the server. A failed report can be sent again later.
 */
public interface DownloadCompleteListener {

  void onSuccess();

  void onFailure();

  /**
   * The form the manager reports in: true when the report failed.
   */
  default void onDownloadCompleteReported(boolean failed) {
    // true calls onFailure and false calls onSuccess; exactly one of them runs per report.
    if (failed) {
      onFailure();
    } else {
      onSuccess();
    }
  }
}
