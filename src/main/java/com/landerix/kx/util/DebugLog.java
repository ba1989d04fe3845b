/*
 * Passes debug messages, by tag, straight to Logger2.debug.
 */
package com.landerix.kx.util;

import com.rd.dialog.Logger2;

/**
 * Debug messages to the system log, through Logger2.
 */
public final class DebugLog {

    public static void d(String tag, String message) {
        Logger2.debug(tag, message);
    }
}
