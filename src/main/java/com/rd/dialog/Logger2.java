/*
 * Thin wrappers over android.util.Log: log and debug write at debug level, info writes at info
 * level, and a null message prints as "null".
 */
package com.rd.dialog;

import android.util.Log;

/**
 * Tagged messages to the system log.
 */
public final class Logger2 {

    public static void log(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void debug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void info(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }
}
