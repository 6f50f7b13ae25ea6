/*
 * The result event of an app config request. Different constructors build a success, a plain
 * failure or a stale failure.
 */
package com.alvavex.svenbenny.serviceplus.events;

/**
 * Posted when a app config request ends. fromCache tells a success read from the cached copy; stale
 * tells, on a failure, that the app config already held is out of date.
 */
public class ServicePlusGetAppConfigCompleteEvent extends ServicePlusBaseEvent {
  public boolean fromCache;
  public boolean stale;

  public ServicePlusGetAppConfigCompleteEvent() {
  }

  /**
   * The success form; it leaves exception null and stale false.
   */
  public ServicePlusGetAppConfigCompleteEvent(boolean fromCache) {
    this.fromCache = fromCache;
  }

  public ServicePlusGetAppConfigCompleteEvent(Exception exception) {
    // A failure without the stale flag; stale stays false.
    super(exception);
  }

  public ServicePlusGetAppConfigCompleteEvent(Exception exception, boolean stale) {
    super(exception);
    // The failure form that also says whether the config already held is out of date.
    this.stale = stale;
  }
}
