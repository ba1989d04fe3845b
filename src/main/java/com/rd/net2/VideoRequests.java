/*
 * Forwards play-url lookups and likes to VideoApi with the arguments unchanged; the class holds no
 * state.
 */
package com.rd.net2;

import android.content.Context;

/**
 * The video detail screen's name for the requests of {@link VideoApi}.
 */
public final class VideoRequests {

	private VideoRequests() {
	}

	public static void fetchPlayUrl(String fid, TextResponseHandler callback) {
		VideoApi.fetchPlayUrl(fid, callback);
	}

	public static void likeVideo(Context context, String fid) {
		VideoApi.likeVideo(context, fid);
	}
}
