// Stands in for the clone engine (com.lody.virtual), which can't be had: its log helper, on
// android.util.Log.
package com.lody.virtual.helper.utils;

import android.util.Log;

public class VLog {

    public static void e(String tag, String msg, Object... args) {
        Log.e(tag, args.length == 0 ? msg : String.format(msg, args));
    }

    public static void i(String tag, String msg, Object... args) {
        Log.i(tag, args.length == 0 ? msg : String.format(msg, args));
    }
}
