/*
 * Pages through the signed-in user's friends on top of PagedLoader. search() resets paging, clears
 * the listener and checks sign-in before requesting page 1. send always uses UserPrefs.getGuid(),
 * not the id given to search.
 */
package com.rd.friend;

import com.rd.model.FriendItemInfo;
import com.rd.net2.TextResponseHandler;
import com.rd.user.UserPrefs;
import com.rd.user.UserSession;

import org.json.JSONObject;

/**
 * The signed-in user's friends (mutual/getfriend), a page at a time, for the private-message
 * screen. The listener is called on the main thread.
 */
public final class FriendListLoader extends PagedLoader<FriendItemInfo> {

	private static FriendListLoader instance;

	private FriendListLoader() {
	}

	public static synchronized FriendListLoader getInstance() {
		if (instance == null) {
			instance = new FriendListLoader();
		}
		return instance;
	}

	/** Loads the first page of the friends of the account with this user id (0: nobody signed in). */
	public void search(int userId) {
		// Reset comes before the listener checks, so even a search that stops early drops replies
		// from an earlier one.
		reset();
		if (listener == null) {
			return;
		}
		listener.onClear();
		// userId only screens out 0; the request itself uses the stored guid.
		if (userId == 0 || !UserPrefs.isLoggedIn()) {
			listener.onException("请先登录");
			return;
		}
		listener.onStart();
		request(1);
	}

	@Override
	protected void send(TextResponseHandler handler, int page) {
		UserSession.getFriends(handler, UserPrefs.getGuid(), page);
	}

	@Override
	protected FriendItemInfo parse(JSONObject o) {
		FriendItemInfo info = new FriendItemInfo();
		info.setGuid(o.optString("guid"));
		info.setNick(o.optString("nickname"));
		info.setAvatar(o.optString("avatar"));
		info.setSex(o.optInt("sex"));
		info.setIdol(o.optInt("idol"));
		info.setChat_Id(o.optString("number"));
		// Only observer 1 counts as true; FriendListAdapter2 refuses to open a chat for anything
		// else.
		info.setObserver(o.optInt("observer") == 1);
		return info;
	}
}
