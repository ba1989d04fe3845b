// Stand-in for the ad SDK's device info: the screen size and density, filled by JallaTixManager.
package com.jallatix.android;

public final class JallaTixDeviceInfo {
	public static int screenWidth;
	public static int screenHeight;
	public static float density = 1f;

	private JallaTixDeviceInfo() {
	}
}
