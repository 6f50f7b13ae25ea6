/*
 * An app settings object read from JSON by Jackson, using snake_case keys mapped to fields, plus
 * one local upToDate flag. The getters give read-only access; only upToDate can be changed.
 */
package com.alvavex.svenbenny.serviceplus.pojos;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The app config reply of v5/config. A null analytics key leaves that provider off.
 */
public class AppConfig {

  @JsonProperty("sharing_enabled")
  private boolean sharingEnabled;
  @JsonProperty("subscription_api_enabled")
  private boolean subscriptionApiEnabled;
  @JsonProperty("inclusive_issue_id")
  private long inclusiveIssueId;
  @JsonProperty("localytics_key")
  private String localyticsKey;
  @JsonProperty("omniture_key")
  private String omnitureKey;
  @JsonProperty("omniture_tracking_server")
  private String omnitureTrackingServer;
  @JsonProperty("flurry_key")
  private String flurryKey;
  @JsonProperty("google_analytics_key")
  private String googleAnalyticsKey;
  // Templates holding <id>, <width> and <height>
  @JsonProperty("issue_image_url_template")
  private String issueImageUrlTemplate;
  @JsonProperty("subscription_image_url_template")
  private String subscriptionImageUrlTemplate;
  @JsonIgnore
  private boolean upToDate;

  public boolean isSharingEnabled() {
    return sharingEnabled;
  }

  public boolean isSubscriptionApiEnabled() {
    return subscriptionApiEnabled;
  }

  public long getInclusiveIssueId() {
    return inclusiveIssueId;
  }

  public String getLocalyticsKey() {
    return localyticsKey;
  }

  public String getOmnitureKey() {
    return omnitureKey;
  }

  public String getOmnitureTrackingServer() {
    return omnitureTrackingServer;
  }

  public String getFlurryKey() {
    return flurryKey;
  }

  public String getGoogleAnalyticsKey() {
    return googleAnalyticsKey;
  }

  public String getIssueImageUrlTemplate() {
    return issueImageUrlTemplate;
  }

  public String getSubscriptionImageUrlTemplate() {
    return subscriptionImageUrlTemplate;
  }

  /**
   * Marking both accessors as ignored keeps Jackson from writing or reading an up_to_date
   * property.
   */
  @JsonIgnore
  public boolean isUpToDate() {
    return upToDate;
  }

  @JsonIgnore
  public void setUpToDate(boolean upToDate) {
    this.upToDate = upToDate;
  }
}
