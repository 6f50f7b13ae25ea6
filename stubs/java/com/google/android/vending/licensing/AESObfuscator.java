/*
 * Stand-in for com.google.android.vending.licensing.AESObfuscator of the Play Licensing library
 * (LVL), written from the app's calls (SingleIssueActivity). APKExpansionPolicy stores nothing
 * here, so there is nothing to obfuscate.
 */
package com.google.android.vending.licensing;

public class AESObfuscator implements Obfuscator {

    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
