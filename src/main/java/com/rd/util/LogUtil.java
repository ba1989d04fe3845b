/*
 * Passes the tag and message on unchanged to Logger2.log.
 */
package com.rd.util;

import com.rd.dialog.Logger2;

/**
 * Tagged messages to the system log, through Logger2.
 */
public final class LogUtil {

    public static void log(String tag, String message) {
        Logger2.log(tag, message);
    }
}
