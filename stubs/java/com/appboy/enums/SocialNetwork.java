/*
 * Stand-in for com.appboy.enums.SocialNetwork of the Appboy 1.x SDK, written from the app's calls
 * (ReaderActivity).
 */
package com.appboy.enums;

public enum SocialNetwork {
    GOOGLE, FACEBOOK, TWITTER
}
