/*
 * Thin wrappers over android.util.Log at four levels, each with a default-tag overload that
 * forwards to the tagged form. Every call checks the public enabled flag first, so setting it to
 * false anywhere silences all output at once.
 */
package com.ixletro.engine.util;

import android.util.Log;

/**
 * 日志工具类，输出到 android.util.Log
 */
public class Logger {

    /**
     * 默认的日志tag
     */
    public static final String TAG = "JoyEngine";

    /**
     * whether logs are written
     */
    public static boolean enabled = true;

    /**
     * avoid instantiating
     */
    private Logger() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    public static void log(String msg) {
        log(TAG, msg);
    }

    public static void log(String tag, String msg) {
        if (enabled) {
            // String.valueOf turns a null message into the text null instead of passing null to
            // Log.
            Log.v(tag, String.valueOf(msg));
        }
    }

    public static void info(String msg) {
        info(TAG, msg);
    }

    public static void info(String tag, String msg) {
        if (enabled) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void debug(String msg) {
        debug(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        if (enabled) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void error(String msg) {
        error(TAG, msg);
    }

    public static void error(String tag, String msg) {
        if (enabled) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
