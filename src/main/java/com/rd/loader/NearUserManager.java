/*
 * One shared instance serves every screen. PagedLoader does the paging and calls send for each
 * page and parse for each user object of the reply. load records the place and restarts at page 1,
 * and loadMore asks PagedLoader for the next page, which send builds with the same place.
 */
package com.rd.loader;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import com.rd.friend.PagedLoader;
import com.rd.model.DistanceUser;
import com.rd.model.ItemLoadListener;
import com.rd.model.ParseJsonUtils;
import com.rd.net2.HttpUtil;
import com.rd.net2.TextResponseHandler;
import com.rd.user.UserPrefs;

/**
 * The people near a place, a page at a time. POST {@value #NEAR_USER_URL} with guid, latitude,
 * longitude, page and os=2; each user of the reply carries its distance.
 */
public final class NearUserManager extends PagedLoader<DistanceUser> {
	static final String NEAR_USER_URL = "http://api.example/openapi/mutual/nearuser";

	/**
	 * Created on the first getInstance call. Its place fields are therefore shared by every screen
	 * that uses it.
	 */
	private static NearUserManager instance;

	private double latitude, longitude;

	public static synchronized NearUserManager getInstance() {
		if (instance == null) {
			instance = new NearUserManager();
		}
		return instance;
	}

	public void setLoadListener(ItemLoadListener<DistanceUser> listener) {
		setListener(listener);
	}

	/** Starts over at page 1 of the people near latitude, longitude. */
	public void load(double latitude, double longitude) {
		// Stored before the request because send reads these fields for every page. Later pages
		// from loadMore therefore use the place of the last load.
		this.latitude = latitude;
		this.longitude = longitude;
		reset();
		// onClear runs before request(1), so the listener drops the items of an earlier place
		// before page 1 arrives.
		if (listener != null) {
			listener.onClear();
			listener.onStart();
		}
		request(1);
	}

	public void loadMore() {
		loadNext();
	}

	@Override
	protected void send(TextResponseHandler handler, int page) {
		// guid is read at send time, so each page carries the current signed-in user.
		HttpUtil.postAsync(NEAR_USER_URL, handler,
				new BasicNameValuePair("guid", UserPrefs.getGuid()),
				new BasicNameValuePair("latitude", String.valueOf(latitude)),
				new BasicNameValuePair("longitude", String.valueOf(longitude)),
				new BasicNameValuePair("page", Integer.toString(page)),
				new BasicNameValuePair("os", "2"));
	}

	@Override
	protected DistanceUser parse(JSONObject o) {
		return ParseJsonUtils.getDistanceIfno(o);
	}
}
