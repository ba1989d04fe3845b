/*
 * Fails fast with an IllegalStateException unless the shared storage is mounted, read-only mounts
 * included, so callers can stop before touching the gallery.
 */
package com.landerix.kx.device;

import android.os.Environment;

/**
 * Checks that the device can serve a request to pick media: its shared storage, where the
 * gallery lives, must be mounted.
 */
public final class DeviceCheck {

    private DeviceCheck() {
    }

    /** @throws IllegalStateException when the shared storage is not mounted */
    public static void verify() {
        String state = Environment.getExternalStorageState();
        // A read-only mount passes as well; any other state, such as removed or unmounted, throws
        // with the state in the message.
        if (!Environment.MEDIA_MOUNTED.equals(state) && !Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            throw new IllegalStateException("storage not mounted: " + state);
        }
    }
}
