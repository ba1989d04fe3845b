// Stand-in for the LeCloud SDK's logger: writes to android.util.Log.
package com.lecloud.common.base.util;

import android.util.Log;

public final class Logger {
	private Logger() {
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, msg, tr);
	}
}
