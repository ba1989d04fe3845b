// Stand-in for the ad SDK's manager: initialising reads the screen metrics into JallaTixDeviceInfo.
package com.jallatix.android;

import android.content.Context;
import android.util.DisplayMetrics;

public final class JallaTixManager {
	private static final JallaTixManager INSTANCE = new JallaTixManager();

	private JallaTixManager() {
	}

	public static JallaTixManager getInstance() {
		return INSTANCE;
	}

	public void initJallaTixManager(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		JallaTixDeviceInfo.screenWidth = metrics.widthPixels;
		JallaTixDeviceInfo.screenHeight = metrics.heightPixels;
		JallaTixDeviceInfo.density = metrics.density;
	}
}
