/*
 * Holds one volatile switch and mirrors it into DeviceConfig.isPhone. The encoder's size, frame
 * rate and bitrate are derived from it, so every getter follows the last setEnabled call.
 */
package com.landerix.kx.device;

import com.rd.config.DeviceConfig;

/**
 * The tablet switch, set at start-up (enabled on tablets), and the video encoding it selects:
 * 960x540 at 25 fps and 512 kbit/s on tablets, 640x360 at 20 fps and 384 kbit/s on phones.
 */
public final class FeatureToggle {
    private static volatile boolean enabled;

    private FeatureToggle() {
    }

    public static void setEnabled(boolean value) {
        enabled = value;
        // Kept inverted: enabling the tablet switch marks the device as not a phone.
        DeviceConfig.isPhone = !value;
    }

    public static int getVideoWidth() {
        return enabled ? 960 : 640;
    }

    public static int getVideoHeight() {
        return enabled ? 540 : 360;
    }

    /** Bits per second. */
    public static int getEncodeBitrate() {
        // 512 * 1024 = 524288 and 384 * 1024 = 393216 bits per second.
        return enabled ? 512 * 1024 : 384 * 1024;
    }

    public static int getEncodeFps() {
        return enabled ? 25 : 20;
    }
}
