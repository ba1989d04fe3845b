// Stand-in for the Youku SDK client: initialising only records that it was called; no service behind it.
package com.youku.sdk;

import android.content.Context;
import android.util.Log;

public final class YoukuSdkClient {
	private static YoukuSdkClient instance;

	private YoukuSdkClient() {
	}

	public static synchronized YoukuSdkClient getInstatnce() {
		if (instance == null) {
			instance = new YoukuSdkClient();
		}
		return instance;
	}

	public void initilizeSdk(Context context) {
		Log.i("YoukuSdkClient", "initialised for " + context.getPackageName());
	}
}
