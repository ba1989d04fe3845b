/*
 * A global switch between the phone layout (true, the default) and the tablet layout.
 */
package com.rd.config;

/**
 * Whether the app runs in its phone layout (true) or its tablet layout. Set at start-up through
 * FeatureToggle.setEnabled, from the app's "isphone" resource.
 */
public final class DeviceConfig {
    public static boolean isPhone = true;

    private DeviceConfig() {
    }
}
