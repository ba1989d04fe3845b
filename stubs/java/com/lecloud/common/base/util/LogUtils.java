// Stand-in for the LeCloud SDK's log builder: writes the line to android.util.Log.
package com.lecloud.common.base.util;

import android.content.Context;
import android.util.Log;

public final class LogUtils {
	private LogUtils() {
	}

	public static void buildLog(String msg, Context context) {
		Log.i("LeCloud", msg);
	}
}
