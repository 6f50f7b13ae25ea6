/*
 * Locates the single issue expansion file and asset. The expansion file name comes from Helpers
 * for the main file of the installed version code, its directory from Helpers.getSaveFilePath, and
 * its expected size from the value saved under Single_issue_file_size in the Single_issue_file
 * preferences. isExpansionValid checks name and size together.
 */
package com.alvavex.svenbenny.whitelabelapplication.expansion;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.Helpers;
import com.alvavex.svenbenny.applib.resolution.ScreenResolutionComparator;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class SingleIssueFiles {
    public static boolean isExpansionValid(Context context) {
        // The true argument selects the main expansion file name rather than the patch; the final
        // false keeps a file whose length differs from the saved size instead of deleting it.
        return Helpers.doesFileExist(context, Helpers.getExpansionAPKFileName(context, true, getVersionCode(context)), getExpansionFileSize(context), false);
    }

    private static int getVersionCode(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Failing to find this app's own package is treated as fatal, so callers get an
            // unchecked exception instead of a version code.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    public static String getExpansionFilePath(Context context) {
        return Helpers.getSaveFilePath(context) + File.separator + Helpers.getExpansionAPKFileName(context, true, getVersionCode(context));
    }

    public static long getExpansionFileSize(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("Single_issue_file", Context.MODE_PRIVATE);
        // -1 means no size has been saved, which is the case until a license check has allowed the
        // download and stored one.
        return preferences.getLong("Single_issue_file_size", -1);
    }


    // Path of the first single issue asset in comparator order
    public static String getSingleIssueAssetPath(Activity activity) {
        List<String> img = null;
        try {
            img = Arrays.asList(activity.getAssets().list("singleissue"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The comparator's order decides which file is used; the folder must hold at least one
        // entry for get(0).
        Collections.sort(img, new ScreenResolutionComparator(activity.getResources()));
        String imagepath = "singleissue/" +img.get(0);
        return imagepath;
    }

}
