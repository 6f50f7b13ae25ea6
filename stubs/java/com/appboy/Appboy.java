/*
 * Stand-in for the Appboy 1.x SDK entry point (com.appboy.Appboy), written from the app's calls
 * (ReaderActivity, WhiteLabelActivity). There is no Appboy service here: the calls are accepted
 * and nothing is recorded or sent.
 */
package com.appboy;

import android.content.Context;

import com.appboy.enums.SocialNetwork;

import java.math.BigDecimal;

public class Appboy {

    private static Appboy instance;

    private Appboy() {
    }

    public static synchronized Appboy getInstance(Context context) {
        if (instance == null) {
            instance = new Appboy();
        }
        return instance;
    }

    public void logCustomEvent(String eventName) {
    }

    public void logPurchase(String productId, String currencyCode, BigDecimal price) {
    }

    public void logShare(SocialNetwork socialNetwork) {
    }

    public void requestSlideupRefresh() {
    }
}
