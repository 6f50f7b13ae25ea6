package com.alvavex.svenbenny.whitelabelapplication.events;

/**
 * Event requesting the subscriptions popup.
 */
public class SubscriptionPopupEvent {
}
