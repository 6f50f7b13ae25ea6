/*
 * MIBIssue.parseNavigationMode maps text onto these, and MIBIssue's Parcel stores them by name.
 */
package com.alvavex.svenbenny.mibkit.model;

/**
 * Navigation modes of an issue.
 */
public enum NavigationMode
{
    Default, Manual, Links, LinksNoChrome
}
