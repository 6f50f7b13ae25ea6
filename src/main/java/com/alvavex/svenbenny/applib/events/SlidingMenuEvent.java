/*
 * Wraps one value of EVENT; BaseSlidingMenuFragment posts a new instance on the default EventBus
 * each time a menu row is tapped.
 */
package com.alvavex.svenbenny.applib.events;

/**
 * Asks the activity to show the screen of a sliding-menu item, or to go back to the issue being
 * read (NOW_READING).
 */
public class SlidingMenuEvent {

    public enum EVENT {
        NOW_READING, STORELIBRARY, IMPORT_EXPORT, FAVORITES, MYACCOUNT, HELP, LIVE, ABOUT, ALERTS, FEEDBACK
    }

    public EVENT eventType;

    public SlidingMenuEvent(EVENT eventType) {
        this.eventType = eventType;
    }
}
