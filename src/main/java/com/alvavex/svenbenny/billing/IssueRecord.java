/*
 * Holds one store product, with the id and type given at creation and the price fields a store
 * fills in after a details query; toString shows only the id, type and display price.
 */
package com.alvavex.svenbenny.billing;

/**
 * A product as the store knows it: its store product id and type (0 issue, 1 subscription), and
 * the price details the store answers with.
 */
public class IssueRecord {
  public String productIdentifier;
  public int type;
  // The display string, e.g. "$2.99"
  public String price;
  // An integer string, or null
  public String priceValue;
  public String extraId;
  public String currencyCode;
  public long priceMicros;

  /**
   * Until a store fills them, the price fields stay null and priceMicros stays 0.
   */
  public IssueRecord(String productIdentifier, int type) {
    this.productIdentifier = productIdentifier;
    this.type = type;
  }

  @Override
  public String toString() {
    return "IssueRecord{" + productIdentifier + ", type=" + type + ", price=" + price + '}';
  }
}
