package com.alvavex.svenbenny.applib.events;

/**
 * Asks the activity to fill the share intent again for the page now shown.
 */
public class UpdateShareEvent {
}
