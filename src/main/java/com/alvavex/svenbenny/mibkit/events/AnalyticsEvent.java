/*
 * Mutable analytics record holding a description, a map of string parameters and an optional
 * screen tag. The constants provide the description texts and the parameter keys for that map.
 * Some keys share a text value: ATTR_PARAM_ARTICLE and REPORT_ATTR_PARAM_EXIT_ARTICLE are both
 * "article", and ATTR_PARAM_VIDEO_DURATION and REPORT_ATTR_PARAM_DURATION are both "duration". In
 * one HashMap such keys collide, so a later put replaces the earlier value.
 */
package com.alvavex.svenbenny.mibkit.events;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsEvent {
    public static final String ATTR_PARAM_ISSUE = "issue";
    public static final String ATTR_PARAM_TYPE = "type";
    public static final String ATTR_PARAM_PRICE = "price";
    public static final String ATTR_PARAM_CURRENCY = "currency";
    public static final String ATTR_PARAM_NAV_METHOD = "navigation method";
    public static final String ATTR_PARAM_ARTICLE = "article";
    public static final String ATTR_PARAM_LINK = "link";
    public static final String ATTR_PARAM_LINK_TYPE = "link type";
    public static final String ATTR_PARAM_VIDEO_ID = "video id";
    public static final String ATTR_PARAM_VIDEO_DURATION = "duration";
    public static final String ATTR_PARAM_SHARE_METHOD = "method";
    public static final String ATTR_PARAM_ARTICLES_READ = "articles read";
    public static final String ATTR_PARAM_SHARED_PAGES = "shared pages";
    public static final String ATTR_PARAM_GESTURE = "gesture";

    public static final String REPORT_ATTR_PARAM_EXIT_ARTICLE = "article";
    public static final String REPORT_ATTR_PARAM_DURATION = "duration";
    public static final String REPORT_ATTR_PARAM_PCT_READ = "pct read";
    public static final String REPORT_ATTR_PARAM_ISSUE_SIZE = "issue size";
    public static final String REPORT_ATTR_PARAM_DOWNLOAD_TIME = "download time";

    public static final String DESC_ITEM_PURCHASED = "Item purchased";
    public static final String DESC_APP_EXIT_KEY = "App Exit";
    public static final String DESC_ISSUE_OPENED_KEY = "Issue Opened";
    public static final String DESC_ISSUE_DELIVERED_KEY = "Issue Delivered";
    public static final String DESC_ISSUE_DELIVERY_FAILED_KEY = "Issue Delivery Failed";
    public static final String DESC_ARTICLE_ENTERED_KEY = "Article Entered";
    /**
     * The text stored under this key is "Article Viewed", not "Article Exited".
     */
    public static final String DESC_ARTICLE_EXITED_KEY = "Article Viewed";
    public static final String DESC_ARTICLE_SHARED_KEY = "Article Shared";
    public static final String DESC_LINK_INVOKED_KEY = "Link Invoked";
    public static final String DESC_VIDEO_PLAYED_KEY = "Video Played";
    public static final String DESC_GESTURE_KEY = "Gesture";


    public String mEventDescription;
    public Map<String,String> mParameters;
    public String mScreenTag;

    /**
     * Starts with an empty, modifiable parameter map and null description and tag, so callers fill
     * in all three.
     */
    public AnalyticsEvent() {
        mParameters = new HashMap<>();
        mEventDescription = null;
        mScreenTag = null;
    }
}
