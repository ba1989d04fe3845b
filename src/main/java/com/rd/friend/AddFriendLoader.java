package com.rd.friend;

import android.text.TextUtils;

import com.rd.model.AddFriendInfo;
import com.rd.model.ItemLoadListener;
import com.rd.net2.SafeJsonObject;
import com.rd.net2.TextResponseHandler;
import com.rd.user.UserSession;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Finds users by keyword (mutual/finduser), a page at a time, for the add-friend and search
 * screens. The listener is called on the main thread.
 */
public final class AddFriendLoader {

	private static AddFriendLoader instance;

	private ItemLoadListener<AddFriendInfo> listener;
	private String keyword = "";
	private int page;
	private int pageCount;
	private boolean loading;

	private AddFriendLoader() {
	}

	public static synchronized AddFriendLoader getInstance() {
		if (instance == null) {
			instance = new AddFriendLoader();
		}
		return instance;
	}

	public void setListener(ItemLoadListener<AddFriendInfo> listener) {
		this.listener = listener;
	}

	/** Starts a new search: the list is cleared and the first page is asked for. */
	public void search(String key) {
		keyword = key == null ? "" : key;
		page = 0;
		pageCount = 0;
		if (listener != null) {
			listener.onClear();
			listener.onStart();
		}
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
		UserSession.findUser(new TextResponseHandler() {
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
		}, keyword, wanted);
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
			ArrayList<AddFriendInfo> items = new ArrayList<AddFriendInfo>();
			for (int i = 0; data != null && i < data.length(); i++) {
				JSONObject o = data.getJSONObject(i);
				AddFriendInfo info = new AddFriendInfo();
				info.setId(o.optString("uid"));
				info.setGuid(o.optString("guid"));
				info.setNickname(o.optString("nickname"));
				info.setHeader(o.optString("avatar"));
				info.setIdol(o.optInt("idol"));
				info.setSex(o.optInt("sex"));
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
			listener.onException(TextUtils.isEmpty(response) ? "网络繁忙,稍后再试" : "数据加载失败");
		}
	}
}
