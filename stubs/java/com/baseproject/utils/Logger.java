// Stand-in for the Youku base project's logger: writes to android.util.Log; debug lines only in debug mode.
package com.baseproject.utils;

import android.util.Log;

public final class Logger {
	private static boolean debug;

	private Logger() {
	}

	public static void setDebugMode(boolean on) {
		debug = on;
	}

	public static void d(String tag, String msg) {
		if (debug) {
			Log.d(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
