/*
 * Orders ProductInfo items for the issue lists: type -1 items come first and type 1 comes before
 * type 0. After that the newest publish date comes first, undated items go ahead of dated ones,
 * and ids break ties where both dates are missing.
 */
package com.alvavex.svenbenny.whitelabelapplication.adapters;

import com.alvavex.svenbenny.whitelabelapplication.ProductInfo;

import java.util.Comparator;
import java.util.Date;

/**
 * Returns a comparison of issue types and dates for sorting issues,
 * newest first.
 */
final class IssueDateComparator implements Comparator {

  @Override
  public final int compare(Object o1, Object o2) {

    int direction = -1;

    final ProductInfo issue1 = (ProductInfo) o1;
    final ProductInfo issue2 = (ProductInfo) o2;

    final int type1 = issue1.productType;
    final int type2 = issue2.productType;

    if (type1 != -1 && type2 != -1) {
      if (type1 == 1 && type2 == 0) {
        direction = -1;

      } else if (type1 == 0 && type2 == 1) {
        direction = 1;

      } else {

        Date d1 = issue1.publishDate;
        Date d2 = issue2.publishDate;

        if (d1 == null && d2 == null) {
          if (type1 == type2) {
            direction = compareById(issue1, issue2);
          } else {
            direction = 0;
          }
        } else if (d1 != null) {
          if (d2 == null) {
            direction = 1;
          } else {
            // Dates are compared as d2 against d1, so a later d2 gives a positive result and sorts
            // d2 first; equal dates of the same type give 0, so a TreeSet using this comparator
            // keeps only one of them.
            direction = d2.compareTo(d1);
          }
        }
      }

    } else if (type1 == type2) {
      direction = compareById(issue1, issue2);
    } else if (type1 != -1) {
      direction = 1;
    }
    return direction;
  }

  /**
   * Ascending by id: ids 3 and 7 give -1.
   */
  private static int compareById(ProductInfo p1, ProductInfo p2) {
    return p1.id < p2.id ? -1 : (p1.id == p2.id ? 0 : 1);
  }
}
