/*
 * Searches users by keyword on top of PagedLoader. search() stores the keyword, resets paging,
 * tells the listener to clear and start, and requests page 1. loadNext then asks for later pages
 * with the same keyword through send(). parse maps each reply row to an AddFriendInfo.
 */
package com.rd.friend;

import android.text.TextUtils;

import com.rd.model.AddFriendInfo;
import com.rd.net2.TextResponseHandler;
import com.rd.user.UserSession;

import org.json.JSONObject;

/**
 * Finds users by keyword (mutual/finduser), a page at a time, for the add-friend and search
 * screens. The listener is called on the main thread.
 */
public final class AddFriendLoader extends PagedLoader<AddFriendInfo> {

	private static AddFriendLoader instance;

	private String keyword = "";

	private AddFriendLoader() {
	}

	public static synchronized AddFriendLoader getInstance() {
		if (instance == null) {
			instance = new AddFriendLoader();
		}
		return instance;
	}

	/** Starts a new search: the list is cleared and the first page is asked for. */
	public void search(String key) {
		// A null key becomes the empty keyword, so later pages never read null.
		keyword = key == null ? "" : key;
		// Resetting first bumps the generation, so replies still in flight for the old keyword are
		// dropped.
		reset();
		if (listener != null) {
			listener.onClear();
			listener.onStart();
		}
		request(1);
	}

	@Override
	protected void send(TextResponseHandler handler, int page) {
		UserSession.findUser(handler, keyword, page);
	}

	@Override
	protected AddFriendInfo parse(JSONObject o) {
		AddFriendInfo info = new AddFriendInfo();
		// Missing fields come back as "" or 0 from optString and optInt instead of failing the
		// page.
		info.setId(o.optString("uid"));
		info.setGuid(o.optString("guid"));
		info.setNickname(o.optString("nickname"));
		info.setHeader(o.optString("avatar"));
		info.setIdol(o.optInt("idol"));
		info.setSex(o.optInt("sex"));
		return info;
	}

	@Override
	protected String unreadableText(String response) {
		// An empty reply shows the network-busy text instead of the generic load-failure text.
		return TextUtils.isEmpty(response) ? "网络繁忙,稍后再试" : super.unreadableText(response);
	}
}
