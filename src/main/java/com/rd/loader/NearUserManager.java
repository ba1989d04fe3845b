package com.rd.loader;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.rd.dialog.TaskExecutor;
import com.rd.model.DistanceUser;
import com.rd.model.ItemLoadListener;
import com.rd.model.ParseJsonUtils;
import com.rd.net2.HttpUtil;
import com.rd.net2.SafeJsonObject;
import com.rd.user.UserPrefs;

import java.util.ArrayList;

/**
 * Pages through the people near a place. Requests run on TaskExecutor; every listener call is
 * posted to the main thread.
 * <p>
 * POST {@value #NEAR_USER_URL} with latitude, longitude, guid, page, pagesize and os=2. Reply:
 * {"code":0,"data":{"userlist":[{guid,avatar,nickname,summary,sex,distance,idol}],"page":n,"pagecount":n}}.
 */
public final class NearUserManager {
	static final String NEAR_USER_URL = "http://api.example/openapi/mutual/nearuser";
	static final int PAGE_SIZE = 21;

	private static NearUserManager instance;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private ItemLoadListener<DistanceUser> listener;
	private double latitude, longitude;
	private int currentPage;
	private volatile boolean hasMore, loading;

	public static synchronized NearUserManager getInstance() {
		if (instance == null) {
			instance = new NearUserManager();
		}
		return instance;
	}

	public void setLoadListener(ItemLoadListener<DistanceUser> listener) {
		this.listener = listener;
	}

	/** Starts over at page 1 of the people near latitude, longitude. */
	public void load(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
		currentPage = 0;
		hasMore = false;
		request(true);
	}

	public void loadMore() {
		if (hasMore && !loading) {
			request(false);
		}
	}

	private void request(final boolean first) {
		loading = true;
		final ItemLoadListener<DistanceUser> l = listener;
		handler.post(new Runnable() {
			@Override
			public void run() {
				l.onStart();
			}
		});
		TaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				String result = HttpUtil.post(NEAR_USER_URL,
						new BasicNameValuePair("latitude", String.valueOf(latitude)),
						new BasicNameValuePair("longitude", String.valueOf(longitude)),
						new BasicNameValuePair("guid", UserPrefs.getGuid()),
						new BasicNameValuePair("page", String.valueOf(currentPage + 1)),
						new BasicNameValuePair("pagesize", String.valueOf(PAGE_SIZE)),
						new BasicNameValuePair("os", "2"));
				final ArrayList<DistanceUser> users = parse(result);
				loading = false;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (users == null) {
							l.onException("请求网络数据失败");
							return;
						}
						if (first) {
							l.onClear();
						}
						l.getSize(users.size());
						l.onRefreshItems(users);
						l.onPageFinish();
						if (!hasMore) {
							l.onFinish();
						}
					}
				});
			}
		});
	}

	private ArrayList<DistanceUser> parse(String result) {
		if (TextUtils.isEmpty(result)) {
			return null;
		}
		try {
			SafeJsonObject json = new SafeJsonObject(result);
			if (json.getInt("code") != 0) {
				return null;
			}
			JSONObject data = json.getJSONObject("data");
			JSONArray list = data.optJSONArray("userlist");
			ArrayList<DistanceUser> users = new ArrayList<DistanceUser>();
			for (int i = 0; list != null && i < list.length(); i++) {
				users.add(ParseJsonUtils.getDistanceIfno(list.getJSONObject(i)));
			}
			currentPage = data.optInt("page", currentPage + 1);
			int pageCount = data.optInt("pagecount", 0);
			hasMore = users.size() > 0 && (pageCount > 0 ? currentPage < pageCount : users.size() >= PAGE_SIZE);
			return users;
		} catch (JSONException e) {
			return null;
		}
	}
}
