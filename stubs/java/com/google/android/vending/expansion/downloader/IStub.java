/*
 * Stand-in for com.google.android.vending.expansion.downloader.IStub of the APK expansion
 * downloader library, written from the app's calls (SingleIssueActivity).
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Messenger;

public interface IStub {

    Messenger getMessenger();

    void connect(Context c);

    void disconnect(Context c);
}
