// Stand-in for the LeCloud SDK's entry point: init only records that it was called; no service behind it.
package com.lecloud.common.cde;

import android.content.Context;
import android.util.Log;

public final class LeCloud {
	private LeCloud() {
	}

	public static void init(Context context) {
		Log.i("LeCloud", "init " + context.getPackageName());
	}
}
