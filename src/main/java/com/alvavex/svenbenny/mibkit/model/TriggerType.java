/*
 * Enum of trigger modes for a clickable area, compared by identity.
 */
package com.alvavex.svenbenny.mibkit.model;

/**
 * When a clickable area opens its link.
 */
public enum TriggerType
{
    None, Tap, Visible
}
