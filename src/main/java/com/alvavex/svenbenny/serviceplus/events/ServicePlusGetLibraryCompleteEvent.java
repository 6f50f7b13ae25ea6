/*
 * The result event of a library request. Different constructors build a success, a plain failure
 * or a stale failure.
 */
package com.alvavex.svenbenny.serviceplus.events;

/**
 * Posted when a library request ends. fromCache tells a success read from the cached copy; stale
 * tells, on a failure, that the library already held is out of date.
 */
public class ServicePlusGetLibraryCompleteEvent extends ServicePlusBaseEvent {
  public boolean fromCache;
  public boolean stale;

  public ServicePlusGetLibraryCompleteEvent() {
  }

  public ServicePlusGetLibraryCompleteEvent(boolean fromCache) {
    // The success form; it leaves exception null and stale false.
    this.fromCache = fromCache;
  }

  public ServicePlusGetLibraryCompleteEvent(Exception exception) {
    // A failure without the stale flag; stale stays false.
    super(exception);
  }

  public ServicePlusGetLibraryCompleteEvent(Exception exception, boolean stale) {
    super(exception);
    // The failure form that also says whether the library already held is out of date.
    this.stale = stale;
  }
}
