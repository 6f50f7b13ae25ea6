/*
 * A library object read from JSON by Jackson: lists of ids, optional expiry dates, featured
 * content, banners, and a local upToDate flag. The getters return the parsed collections
 * themselves, not copies.
 */
package com.alvavex.svenbenny.serviceplus.pojos;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The library reply of v5/library: what the user may see and what the user owns.
 */
public class Library {

  @JsonProperty("available_issues")
  private List<Long> availableIssues = new ArrayList<Long>();
  @JsonProperty("entitlements")
  private List<Long> entitlements = new ArrayList<Long>();
  @JsonProperty("available_subscription_products")
  private List<Long> availableSubscriptionProducts = new ArrayList<Long>();
  @JsonProperty("active_subscription_products")
  private List<Long> activeSubscriptionProducts = new ArrayList<Long>();
  // Product id to expiry date, "yyyy-MM-dd'T'HH:mm:ss'Z'" in UTC
  @JsonProperty("expiry_dates")
  private Map<String, String> expiryDates;
  @JsonProperty("featured_content")
  private FeaturedContent featuredContent;
  @JsonProperty("banners")
  private List<Banner> banners;
  @JsonProperty("banner_display_time")
  private int bannerDisplayTime;
  @JsonIgnore
  private boolean upToDate;

  /**
   * Its fields are package-private and read only through Library's getters.
   */
  public static class FeaturedContent {
    @JsonProperty("id")
    long id;
    // "issue" or "subscription"
    @JsonProperty("type")
    String type;
  }

  public List<Long> getAvailableIssues() {
    return availableIssues;
  }

  public List<Long> getEntitlements() {
    return entitlements;
  }

  public List<Long> getAvailableSubscriptionProducts() {
    return availableSubscriptionProducts;
  }

  public List<Long> getActiveSubscriptionProducts() {
    return activeSubscriptionProducts;
  }

  /**
   * The ids of the products with an expiry date, or null when the reply had no expiry dates.
   */
  @JsonIgnore
  public List<Long> getExpiredProducts() {
    if (expiryDates == null) {
      return null;
    }
    List<Long> ids = new ArrayList<Long>();
    // Every key becomes an id, in the map's iteration order: {"12": …, "40": …} gives [12, 40]. A
    // key that is not a number makes Long.valueOf throw NumberFormatException.
    for (String id : expiryDates.keySet()) {
      ids.add(Long.valueOf(id));
    }
    return ids;
  }

  public String getExpiredProductExpiryDate(long id) {
    // Looks the id up by its decimal string, so 12 matches the key "12". The result is null when
    // there are no dates or no entry for that id.
    return expiryDates == null ? null : expiryDates.get(String.valueOf(id));
  }

  public boolean hasFeaturedContent() {
    return featuredContent != null;
  }

  public long getFeaturedContentId() {
    // Returns 0 both when there is no featured content and when its id is 0, so check
    // hasFeaturedContent first.
    return featuredContent == null ? 0 : featuredContent.id;
  }

  public String getFeaturedContentType() {
    return featuredContent == null ? null : featuredContent.type;
  }

  public List<Banner> getBanners() {
    // Null when the key is missing, unlike the id lists.
    return banners;
  }

  public int getBannerDisplayTime() {
    return bannerDisplayTime;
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
