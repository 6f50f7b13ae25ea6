/*
 * A subscription product record read from JSON by Jackson, plus a local upToDate flag. A store's
 * product id is looked up by store key.
 */
package com.alvavex.svenbenny.serviceplus.pojos;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;

/**
 * One subscription product of the v5/subscription_products reply.
 */
public class ServicePlusSubscription {

  @JsonProperty("id")
  private long id;
  @JsonProperty("title")
  private String title;
  @JsonProperty("description")
  private String description;
  // Store key ("google", "amazon") to that store's product id
  @JsonProperty("product_identifiers")
  private Map<String, String> productIdentifiers;
  @JsonProperty("available")
  private boolean available;
  @JsonProperty("display_in_issues_grid")
  private boolean displayInIssuesGrid;
  @JsonProperty("image_width")
  private String imageWidth;
  @JsonProperty("image_height")
  private String imageHeight;
  // URLs holding <width> and <height>
  @JsonProperty("secondary_images")
  private List<String> secondaryImages;
  @JsonIgnore
  private boolean upToDate;

  public long getId() {
    return id;
  }

  public String getTitle() {
    return title;
  }

  public String getDescription() {
    return description;
  }

  public String getProductIdentifier(String storeKey) {
    // null both when there is no map and when the given store has no entry.
    return productIdentifiers == null ? null : productIdentifiers.get(storeKey);
  }

  public boolean isAvailable() {
    return available;
  }

  public boolean displayInIssuesGrid() {
    // Named without the usual "is" prefix; it returns the parsed display_in_issues_grid value.
    return displayInIssuesGrid;
  }

  public String getImageWidth() {
    return imageWidth;
  }

  public String getImageHeight() {
    return imageHeight;
  }

  public List<String> getSecondaryImages() {
    return secondaryImages;
  }

  @JsonIgnore
  public boolean isUpToDate() {
    return upToDate;
  }

  @JsonIgnore
  public void setUpToDate(boolean upToDate) {
    this.upToDate = upToDate;
  }
}
