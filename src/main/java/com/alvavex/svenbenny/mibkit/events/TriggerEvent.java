/*
 * Carrier; mTriggerId stays null until the sender fills it in.
 */
package com.alvavex.svenbenny.mibkit.events;

/**
 * A trigger:// link: the id of the clickable area to open.
 */
public class TriggerEvent {
    public String mTriggerId;
}
