package com.alvavex.svenbenny.whitelabelapplication.navigation;

import com.alvavex.svenbenny.whitelabelapplication.WhiteLabelApplication;

/**
 * The application without its start-up: TestSession starts billing and ServicePlus against the
 * server replacement instead.
 */
public class StoreApplication extends WhiteLabelApplication {
  @Override
  public void onCreate() {
  }
}
