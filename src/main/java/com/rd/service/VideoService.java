/*
 * Sends two video-page requests through UserSession. The author card lookup passes its reply
 * straight to the HttpCallback. The comment permission check has its Listener answer translated
 * into the CommentCheckCallback.
 */
package com.rd.service;

import com.landerix.kx.http.HttpCallback;
import com.rd.callback.CommentCheckCallback;
import com.rd.callback.Listener;
import com.rd.user.UserSession;

/**
 * Video-page requests of the older player screen.
 */
public final class VideoService {

	private VideoService() {
	}

	/**
	 * Asks for the author's card and whether the viewer follows them; the reply carries
	 * result and data {avatar, nickname, sex, status}. Sent only when signed in.
	 */
	public static void loadAuthor(HttpCallback callback, String authorGuid) {
		UserSession.getIdolStatus(callback, authorGuid);
	}

	/**
	 * Asks the server whether comments are open on the video: onAllowed when they are, else
	 * onDenied with the text to show.
	 */
	public static void checkCommentAllowed(final CommentCheckCallback callback, String vid) {
		// The anonymous Listener adapts UserSession's answer to the two-way callback and passes
		// the refusal text on unchanged.
		UserSession.requestDiscussAuth(new Listener() {
			@Override
			public void notifyReady() {
				callback.onAllowed();
			}

			@Override
			public void notifyChanged(String message) {
				callback.onDenied(message);
			}
		}, vid);
	}
}
