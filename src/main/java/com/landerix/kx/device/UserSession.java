/*
 * Keeps one lazily created UserSession. Its pick limit starts at 30, and init lowers it to 15 when
 * the app's memory class is under 64 MB; the moment size is a fixed 6.
 */
package com.landerix.kx.device;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Limits of the media-picking session, fitted to the device once init has run: how many photos
 * and videos may be picked (fewer on devices with little memory), and how many media of one day
 * the date view groups (one moment's worth).
 */
public final class UserSession {
    private static final int MOMENT_SIZE = 6;
    private static final int MAX_SELECT = 30;
    private static final int MAX_SELECT_LOW_MEMORY = 15;
    private static final int LOW_MEMORY_CLASS_MB = 64;

    private static UserSession instance;

    private int maxSelectCount = MAX_SELECT;

    private UserSession() {
    }

    public static synchronized UserSession getInstance() {
        if (instance == null) {
            instance = new UserSession();
        }
        return instance;
    }

    public void init(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The memory class is the app's heap limit in megabytes. Without an ActivityManager the
        // device is treated as exactly at the threshold, which keeps the full limit.
        int memoryClass = am != null ? am.getMemoryClass() : LOW_MEMORY_CLASS_MB;
        // e.g. 48 MB gives 15, while 64 or 128 MB give 30; calling init again recomputes the limit
        // from scratch.
        maxSelectCount = memoryClass < LOW_MEMORY_CLASS_MB ? MAX_SELECT_LOW_MEMORY : MAX_SELECT;
    }

    /** How many media may be picked at once. */
    public int getMaxSelectCount() {
        return maxSelectCount;
    }

    /** How many media of one day are grouped for the date view. */
    public int getMomentSize() {
        return MOMENT_SIZE;
    }
}
