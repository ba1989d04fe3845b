/*
 * Offers a static like request for the older player screen by handing the video id and context on
 * to VideoApi.
 */
package com.rd.net;

import android.content.Context;

import com.rd.model.VideoPlatform;
import com.rd.net2.VideoApi;

/**
 * Video requests of the older player screen; they go through com.rd.net2.VideoApi.
 */
public final class Api {

	private Api() {
	}

	/**
	 * Sends a like for the video and shows the text the server answers with. The only caller
	 * passes like = true; the platform does not change the request.
	 */
	public static void likeVideo(Context context, VideoPlatform platform, String vid, boolean like) {
		// With like false nothing is sent, so this call can never remove a like.
		if (like) {
			VideoApi.likeVideo(context, vid);
		}
	}
}
