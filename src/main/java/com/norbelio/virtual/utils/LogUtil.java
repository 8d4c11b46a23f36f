/*
 * Thin wrappers over Android's Log: log writes at info level and debug writes at debug level.
 */
package com.norbelio.virtual.utils;

import android.util.Log;

public class LogUtil {

    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }
}
