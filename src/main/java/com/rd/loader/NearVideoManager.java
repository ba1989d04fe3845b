package com.rd.loader;

import org.apache.http.message.BasicNameValuePair;

import com.rd.model.IVideoItemInfo;
import com.rd.model.ItemLoadListener;
import com.rd.model.VideoItems;
import com.rd.user.UserPrefs;

import java.util.ArrayList;

/**
 * Pages through the videos made near a place, with the paging and replies of {@link VideoItems}.
 * <p>
 * POST {@value #NEAR_URL} with latitude, longitude, guid, page, pagesize, product and os=2; each
 * video of the reply carries its distance.
 */
public final class NearVideoManager extends VideoItems {
	static final String NEAR_URL = "http://api.example/openapi/video/nearvideolist";

	private static NearVideoManager instance;

	public static synchronized NearVideoManager getInstance() {
		if (instance == null) {
			instance = new NearVideoManager();
		}
		return instance;
	}

	/**
	 * Each page reaches the listener whole, after onClear when it is the first of a load. A null
	 * listener drops the replies still to come.
	 */
	public void setLoadListener(final ItemLoadListener<IVideoItemInfo> listener) {
		initlize(null, listener == null ? null : new VideoItemLoadListener() {
			final ArrayList<IVideoItemInfo> page = new ArrayList<IVideoItemInfo>();

			@Override
			public void onStart() {
				listener.onStart();
			}

			@Override
			public void onGetPageStart() {
				page.clear();
			}

			@Override
			public void onGotVideoItem(IVideoItemInfo item) {
				page.add(item);
			}

			@Override
			public void onGetPageFinish(boolean isRefresh) {
				if (isRefresh) {
					listener.onClear();
				}
				listener.getSize(page.size());
				listener.onRefreshItems(new ArrayList<IVideoItemInfo>(page));
				listener.onPageFinish();
			}

			@Override
			public void onFinish() {
				listener.onFinish();
			}

			@Override
			public void onError(boolean isRefresh) {
				listener.onException("请求网络数据失败");
			}
		});
	}

	/** Starts over at page 1 of the videos near latitude, longitude. */
	public void load(double latitude, double longitude) {
		start(NEAR_URL, true, false,
				new BasicNameValuePair("latitude", String.valueOf(latitude)),
				new BasicNameValuePair("longitude", String.valueOf(longitude)),
				new BasicNameValuePair("guid", UserPrefs.getGuid()),
				new BasicNameValuePair("product", String.valueOf(UserPrefs.getSessionState())),
				new BasicNameValuePair("os", "2"));
	}

	public void loadMore() {
		nextPage();
	}
}
