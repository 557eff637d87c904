// Replacement for the app's shared logger (educommon), which this module cannot have: writes
// through android.util.Log.
package com.yy.android.educommon.log;

import android.util.Log;

public class YLog {

    public static void info(Object tag, String msg, Object... args) {
        Log.i(tagOf(tag), format(msg, args));
    }

    public static void debug(Object tag, String msg, Object... args) {
        Log.d(tagOf(tag), format(msg, args));
    }

    public static void warn(Object tag, String msg, Object... args) {
        Log.w(tagOf(tag), format(msg, args));
    }

    public static void error(Object tag, String msg, Object... args) {
        Log.e(tagOf(tag), format(msg, args));
    }

    public static void error(Object tag, String msg, Throwable t) {
        Log.e(tagOf(tag), msg, t);
    }

    // A String tag is used as it is; any other object is named by its class.
    private static String tagOf(Object tag) {
        return tag instanceof String ? (String) tag : tag.getClass().getSimpleName();
    }

    // Formats only when arguments are given, so an already formatted message may hold '%'.
    private static String format(String msg, Object... args) {
        return args == null || args.length == 0 ? msg : String.format(msg, args);
    }
}
