/*
 * A callback that receives lists of issues and, optionally, a failure.
 */
package com.alvavex.svenbenny.serviceplus;

import com.alvavex.svenbenny.serviceplus.pojos.ServicePlusIssue;

import java.util.List;

/**
 * Receives issues from ServicePlusManager.loadIssues: the cached ones first, then the fetched
 * ones, or onFailure when the fetch fails.
 */
public interface IssueCallback {

  void onIssuesLoaded(List<ServicePlusIssue> issues);

  /**
   * Empty by default, so a caller that does not override it ignores failures.
   */
  default void onFailure() {
  }
}
