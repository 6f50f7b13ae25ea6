/*
 * Routes all app logging to android.util.Log through thin static wrappers, where several names map
 * to the same level. The debug flags are compile-time constants that other classes read to turn
 * their debug output on or off.
 */
package com.alvavex.svenbenny.mibkit.utils;

import android.util.Log;

/**
 * The app's logger. Every method writes to android.util.Log: the names that callers use for the
 * same level lead to the same call.
 */
public final class Logger
{
    /**
     * Debug output of the views (touch areas, link marks) and of the analytics services. The three
     * names are one setting.
     */
    public static final boolean debugEnabled = false;
    /**
     * Both aliases copy debugEnabled when the class loads. As static final booleans they are
     * constants, so code that tests any of them is compiled as if they were false while
     * debugEnabled stays false.
     */
    public static final boolean debug = debugEnabled;
    public static final boolean DEBUG = debugEnabled;

    /**
     * Writes whatever debugEnabled says; the flag only affects callers that check it first.
     */
    public static void debug(String tag, String message)
    {
        Log.d(tag, message);
    }

    public static void log(String tag, String message)
    {
        debug(tag, message);
    }

    public static void info(String tag, String message)
    {
        Log.i(tag, message);
    }

    public static void logInfo(String tag, String message)
    {
        info(tag, message);
    }

    public static void warn(String tag, String message)
    {
        Log.w(tag, message);
    }

    public static void warning(String tag, String message, Throwable throwable)
    {
        Log.w(tag, message, throwable);
    }

    public static void error(String tag, String message)
    {
        Log.e(tag, message);
    }

    public static void error(String tag, String message, Throwable throwable)
    {
        Log.e(tag, message, throwable);
    }

    public static void e(String tag, String message)
    {
        error(tag, message);
    }

    public static void logError(String tag, String message)
    {
        error(tag, message);
    }

    public static void logException(String tag, String message, Throwable throwable)
    {
        error(tag, message, throwable);
    }
}
