/*
 * Two public fields and no constructor, so both start as false and null.
 */
package com.alvavex.svenbenny.whitelabelapplication.events;

/**
 * Posted by the library's search field on each change: searchIsOpen while it holds text, and the
 * text the products are filtered with.
 */
public class SearchEvent {
    public boolean searchIsOpen;
    public String mQuery;
}
