/*
 * Holds only static version checks against Build.VERSION.SDK_INT and cannot be instantiated.
 */
package com.rd.lib.util;

import android.os.Build;

/**
 * Checks of the platform version.
 */
public final class DeviceUtils {

    private DeviceUtils() {
    }

    /** API 16 or later: the media store has width and height columns. */
    public static boolean hasJellyBean() {
        return Build.VERSION.SDK_INT >= 16;
    }
}
