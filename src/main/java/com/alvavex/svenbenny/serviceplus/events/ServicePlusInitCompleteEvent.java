/*
 * An event with no extra fields, used to mark that initialization has finished.
 */
package com.alvavex.svenbenny.serviceplus.events;

/**
 * Posted once ServicePlusManager is initialized.
 */
public class ServicePlusInitCompleteEvent extends ServicePlusBaseEvent {

  public ServicePlusInitCompleteEvent() {
  }
}
