/*
 * The common fields shared by the ServicePlus events: a success flag and an optional exception.
 */
package com.alvavex.svenbenny.serviceplus.events;

/**
 * Base of the ServicePlus events. success is set by the manager just before posting; exception
 * tells why a failed call failed.
 */
public class ServicePlusBaseEvent {
  /**
   * false until it is set; none of the constructors here set it.
   */
  public boolean success;
  public Exception exception;

  /**
   * Leaves exception null, for events that do not carry an error.
   */
  public ServicePlusBaseEvent() {
  }

  public ServicePlusBaseEvent(Exception exception) {
    this.exception = exception;
  }
}
