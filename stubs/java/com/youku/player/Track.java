// Stand-in for the Youku player SDK's play tracker: logs what it is told; no statistics service behind it.
package com.youku.player;

import android.content.Context;
import android.util.Log;

public final class Track {
	private static boolean playCompleted;

	private Track() {
	}

	public static void onError(Context context, String vid, String guid, String playType, String errorCode,
			String source, int quality, int progress, boolean fullScreen) {
		Log.e("Track", "play error " + errorCode + " vid=" + vid + " type=" + playType + " at " + progress);
	}

	public static void setplayCompleted(boolean completed) {
		playCompleted = completed;
		Log.i("Track", "play completed=" + completed);
	}
}
