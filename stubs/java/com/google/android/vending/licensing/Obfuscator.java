/*
 * Stand-in for com.google.android.vending.licensing.Obfuscator of the Play Licensing library (LVL),
 * written from the app's calls (SingleIssueActivity): only the type handed to APKExpansionPolicy.
 * Nothing is stored here, so nothing is obfuscated.
 */
package com.google.android.vending.licensing;

public interface Obfuscator {
}
