/*
 * Wraps android.util.Log so that every message carries the "--WiFind-- " prefix and nothing is
 * written unless ENABLE_LOGGING is true.
 */
package com.synenix.wifindwallpaper.utils;

public class Log {
    public static final String LOG_PREFIX = "--WiFind-- ";

    /**
     * Off by default and not final, so logging can be switched on at runtime. Callers still build
     * their message strings even when logging is off.
     */
    public static boolean ENABLE_LOGGING = false;

    public static void d(final String TAG, final String arg) {
        if (ENABLE_LOGGING) {
            android.util.Log.d(TAG, LOG_PREFIX + arg);
        }
    }

    public static void e(final String TAG, final String arg) {
        if (ENABLE_LOGGING) {
            android.util.Log.e(TAG, LOG_PREFIX + arg);
        }
    }

    public static void w(final String TAG, final String arg) {
        if (ENABLE_LOGGING) {
            android.util.Log.w(TAG, LOG_PREFIX + arg);
        }
    }

    public static void i(final String TAG, final String arg) {
        if (ENABLE_LOGGING) {
            android.util.Log.i(TAG, LOG_PREFIX + arg);
        }
    }
}
