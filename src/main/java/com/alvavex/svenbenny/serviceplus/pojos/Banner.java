/*
 * One banner entry read from JSON: an image string and a link string.
 */
package com.alvavex.svenbenny.serviceplus.pojos;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A banner of the library reply: an image and the link it opens.
 */
public class Banner {

  @JsonProperty("image")
  private String image;
  @JsonProperty("link")
  private String link;

  public String getImage() {
    return image;
  }

  public String getLink() {
    return link;
  }
}
