/*
 * Orders ProductInfo items for sorting. Because it is a raw Comparator, any other element type
 * throws ClassCastException on the cast.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import java.util.Comparator;

// Subscriptions first, then ascending by id
final class SubscriptionsFirstComparator implements Comparator {
    @Override
    public int compare(Object obj1 , Object obj2 ) { 
          ProductInfo product1 = (ProductInfo) obj1;
          ProductInfo product2 = (ProductInfo) obj2;
          if (product1.sourceType != product2.sourceType) {
            // Only sourceType 1 counts as a subscription. For example, types 1 and 2 return -1,
            // and types 2 and 1 return 1.
            return product1.sourceType == 1 ? -1 : 1;
          }
          // Ids are compared explicitly rather than subtracted, which could overflow a long and
          // flip the sign.
          return product1.id < product2.id ? -1 : product1.id == product2.id ? 0 : 1;
    }
}
