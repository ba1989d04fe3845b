/*
 * Forwards a comment or reply, with its platform, video id and callback, unchanged to
 * CommentApi.postComment, and the outcome arrives on the HttpCallback.
 */
package com.rd.service;

import com.landerix.kx.http.HttpCallback;
import com.rd.model.VideoPlatform;
import com.rd.user.CommentApi;

/**
 * Posts a comment, or a reply when replyId names the comment answered ("" for none).
 */
public final class CommentSender {

	private CommentSender() {
	}

	public static void send(HttpCallback callback, VideoPlatform platform, String vid,
			String comment, String replyId) {
		CommentApi.postComment(callback, platform, vid, comment, replyId);
	}
}
