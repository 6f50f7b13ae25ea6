/*
 * An issue record read from JSON by Jackson, plus two local flags, entitled and upToDate, that
 * code sets after parsing. A store's product id is looked up by store key.
 */
package com.alvavex.svenbenny.serviceplus.pojos;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;

/**
 * One issue of the v5/issues reply.
 */
public class ServicePlusIssue {

  @JsonProperty("id")
  private long id;
  @JsonProperty("title")
  private String title;
  @JsonProperty("description")
  private String description;
  // Store key ("google", "amazon") to that store's product id
  @JsonProperty("product_identifiers")
  private Map<String, String> productIdentifiers;
  @JsonProperty("mib_id")
  private int mibId = -1;
  @JsonProperty("content_url")
  private String contentUrl;
  @JsonProperty("preview_images")
  private List<String> previewImages;
  // "yyyy-MM-dd'T'HH:mm:ss'Z'"
  @JsonProperty("release_date")
  private String releaseDate;
  @JsonIgnore
  private boolean entitled;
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

  public int getMibId() {
    return mibId;
  }

  public String getContentUrl() {
    return contentUrl;
  }

  public List<String> getPreviewImages() {
    return previewImages;
  }

  public String getReleaseDate() {
    return releaseDate;
  }

  @JsonIgnore
  public boolean isEntitled() {
    return entitled;
  }

  @JsonIgnore
  public void setEntitled(boolean entitled) {
    this.entitled = entitled;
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
