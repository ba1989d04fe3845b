// Stand-in for the Youku player SDK's utilities: a tip is logged, not shown.
package com.youku.player.util;

import android.util.Log;

public final class PlayerUtil {
	private PlayerUtil() {
	}

	public static void showTips(String tip) {
		Log.i("PlayerUtil", "tip: " + tip);
	}

	public static void showTips(int resId) {
		Log.i("PlayerUtil", "tip: resource 0x" + Integer.toHexString(resId));
	}
}
