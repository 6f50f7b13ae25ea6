/*
 * Stand-in for com.google.android.vending.expansion.downloader.Helpers of the APK expansion
 * downloader library, written from the app's calls (SingleIssueFiles).
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class Helpers {

    private Helpers() {
    }

    /** For example "main.3.com.example.app.obb". */
    public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode) {
        return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
    }

    /** The folder of this package's expansion files: external storage/Android/obb/package. */
    public static String getSaveFilePath(Context c) {
        return Environment.getExternalStorageDirectory().toString() + File.separator + "Android"
                + File.separator + "obb" + File.separator + c.getPackageName();
    }

    /**
     * True when the file is in getSaveFilePath with exactly fileSize bytes. A file of another size
     * is deleted if deleteFileOnMismatch is set.
     */
    public static boolean doesFileExist(Context c, String fileName, long fileSize, boolean deleteFileOnMismatch) {
        final File file = new File(getSaveFilePath(c), fileName);
        if (file.exists()) {
            if (file.length() == fileSize) {
                return true;
            }
            if (deleteFileOnMismatch) {
                file.delete();
            }
        }
        return false;
    }
}
