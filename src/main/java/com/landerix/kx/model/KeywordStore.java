/*
 * Each value sits in a static volatile field, so a write on one thread is seen by reads on any
 * other without locking.
 */
package com.landerix.kx.model;

import android.util.Log;

/**
 * Small process-wide UI state shared by the video screens: the keyword the lists highlight,
 * the screen last shown, and whether the comment input is open.
 */
public final class KeywordStore {
    private static volatile String keyword;
    private static volatile String currentPage;
    private static volatile boolean commenting;

    private KeywordStore() {
    }

    /** The keyword to highlight; null when none was chosen. */
    public static String getKeyword() {
        return keyword;
    }

    /** Records the screen now shown. */
    public static void trackPage(String page) {
        currentPage = page;
        // Also logs the page at debug level, so screen changes show in logcat.
        Log.d("KeywordStore", "page: " + page);
    }

    public static boolean isCommenting() {
        return commenting;
    }

    public static void setCommenting(boolean value) {
        commenting = value;
    }
}
