package com.rd.friend;

import com.rd.model.FriendItemInfo;
import com.rd.model.ItemLoadListener;
import com.rd.net2.SafeJsonObject;
import com.rd.net2.TextResponseHandler;
import com.rd.user.UserPrefs;
import com.rd.user.UserSession;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user's friends (mutual/getfriend), a page at a time, for the private-message
 * screen. The listener is called on the main thread.
 */
public final class FriendListLoader {

	private static FriendListLoader instance;

	private ItemLoadListener<FriendItemInfo> listener;
	private int page;
	private int pageCount;
	private boolean loading;

	private FriendListLoader() {
	}

	public static synchronized FriendListLoader getInstance() {
		if (instance == null) {
			instance = new FriendListLoader();
		}
		return instance;
	}

	public void setListener(ItemLoadListener<FriendItemInfo> listener) {
		this.listener = listener;
	}

	/** Loads the first page of the friends of the account with this user id (0: nobody signed in). */
	public void search(int userId) {
		page = 0;
		pageCount = 0;
		if (listener == null) {
			return;
		}
		listener.onClear();
		if (userId == 0 || !UserPrefs.isLoggedIn()) {
			listener.onException("请先登录");
			return;
		}
		listener.onStart();
		request(1);
	}

	/** Asks for the page after the last one; when there is none, reports the end. */
	public void loadNext() {
		if (loading) {
			return;
		}
		if (page >= pageCount) {
			if (listener != null) {
				listener.onFinish();
			}
			return;
		}
		request(page + 1);
	}

	private void request(final int wanted) {
		loading = true;
		UserSession.getFriends(new TextResponseHandler() {
			@Override
			public void onSuccess(String response) {
				loading = false;
				onPage(wanted, response);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				loading = false;
				if (listener != null) {
					listener.onException("网络繁忙,稍后再试");
				}
			}
		}, UserPrefs.getGuid(), wanted);
	}

	private void onPage(int wanted, String response) {
		if (listener == null) {
			return;
		}
		try {
			SafeJsonObject json = new SafeJsonObject(response);
			if (json.getInt("result") != 1) {
				listener.onException(json.optString("data"));
				return;
			}
			JSONArray data = json.optJSONArray("data");
			ArrayList<FriendItemInfo> items = new ArrayList<FriendItemInfo>();
			for (int i = 0; data != null && i < data.length(); i++) {
				JSONObject o = data.getJSONObject(i);
				FriendItemInfo info = new FriendItemInfo();
				info.setGuid(o.optString("guid"));
				info.setNick(o.optString("nickname"));
				info.setAvatar(o.optString("avatar"));
				info.setSex(o.optInt("sex"));
				info.setIdol(o.optInt("idol"));
				info.setChat_Id(o.optString("number"));
				info.setObserver(o.optInt("observer") == 1);
				items.add(info);
			}
			page = wanted;
			pageCount = json.optInt("pagecount", wanted);
			listener.getSize(items.size());
			listener.onRefreshItems(items);
			listener.onPageFinish();
			if (page >= pageCount) {
				listener.onFinish();
			}
		} catch (JSONException e) {
			listener.onException("数据加载失败");
		}
	}
}
