/*
 * Turns one follow toggle into either an unfollow through FollowApi or a follow request through
 * UserSession.setIdol, and routes both outcomes into the caller's Callback. The constructor wires
 * FollowApi's unfollow result straight to Callback.onUnfollowResult, so changeFollow(true, ...)
 * finishes there. changeFollow(false, ...) parses the setIdol reply itself and finishes in
 * onFollowResult. Every failed follow reports idol 0 with a text to show.
 */
package com.rd.service;

import android.content.Context;
import android.text.TextUtils;

import com.rd.net2.SafeJsonObject;
import com.rd.net2.TextResponseHandler;
import com.rd.user.FollowApi;
import com.rd.user.UserSession;

import org.json.JSONException;

/**
 * Follows or unfollows a video's author and reports the outcome to its Callback. Unfollowing
 * asks the user to confirm first (as FollowApi does); following reports the idol state the
 * server answers with.
 */
public final class FollowManager {

	public interface Callback {
		public void onFollowResult(boolean succeed, int idol, String errorMsg);

		public void onUnfollowResult(boolean succeed, String errorMsg);
	}

	private final Callback callback;
	/**
	 * Built once in the constructor and reused for every unfollow.
	 */
	private final FollowApi unfollowApi;

	public FollowManager(Context context, final Callback callback) {
		this.callback = callback;
		this.unfollowApi = new FollowApi(context, new FollowApi.FollowCallback() {
			@Override
			public void onFollowResult(boolean success, String message) {
				// FollowApi is used here for unfollowing only.
			}

			@Override
			public void onUnfollowResult(boolean success, String message) {
				callback.onUnfollowResult(success, message);
			}
		});
	}

	/**
	 * @param followed whether the author is followed now: true unfollows, false follows
	 */
	public void changeFollow(boolean followed, String authorGuid) {
		if (followed) {
			unfollowApi.toggleFollow(true, authorGuid);
			return;
		}
		UserSession.setIdol(new TextResponseHandler() {
			@Override
			public void onSuccess(String content) {
				if (TextUtils.isEmpty(content)) {
					callback.onFollowResult(false, 0, "服务器繁忙,请稍后重试");
					return;
				}
				try {
					SafeJsonObject json = new SafeJsonObject(content);
					// Only a result of 1 succeeds; any other value fails with the server's data
					// text, or the empty default when there is none, and any JSONException falls
					// to the server-busy text.
					if (1 == json.getInt("result")) {
						callback.onFollowResult(true, json.getInt("idol"), "");
					} else {
						callback.onFollowResult(false, 0, json.optString("data", ""));
					}
				} catch (JSONException e) {
					callback.onFollowResult(false, 0, "服务器繁忙,请稍后重试");
				}
			}

			@Override
			public void onFailure(Throwable error) {
				callback.onFollowResult(false, 0, "网络繁忙,稍后再试");
			}
		}, authorGuid);
	}
}
