/*
 * Fetches videos related to a source video, one page at a time, from a single endpoint. Parsing
 * runs on a TaskExecutor worker and listener calls go through a main-looper handler. currentPage
 * holds the page number the server last reported, and each request asks for currentPage + 1.
 * hasMore decides whether nextPage sends another request. The caller uses initlize, which resets
 * the page to 0, then startGetPageVideos, then nextPage.
 */
package com.rd.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.rd.dialog.AppUtils;
import com.rd.dialog.TaskExecutor;
import com.rd.user.UserPrefs;
import com.rd.net2.HttpUtil;
import com.rd.net2.SafeJsonObject;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 相关视频列表
 * 
 */

public class RelevantVideoItems {
	private Context context;
	private VideoItems.VideoItemLoadListener listener;
	/**
	 * Becomes true only after a page that returns at least as many items as the server's
	 * pagecount. Until then nextPage does nothing.
	 */
	private boolean hasMore = false;
	private int currentPage = 0;
	private IVideoItemInfo sourceVideo;
	private static RelevantVideoItems instance;

	public static RelevantVideoItems getInstance() {
		if (instance == null) {
			instance = new RelevantVideoItems();
		}
		return instance;
	}

	private RelevantVideoItems() {
	}

	protected final Handler handler = new Handler(Looper.getMainLooper(),
			new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					return false;
				}
			});

	/**
	 * Resets the page to 0 but leaves hasMore as it was.
	 */
	public void initlize(Context context, VideoItems.VideoItemLoadListener listener) {
		this.context = context;
		this.listener = listener;
		currentPage = 0;
	}

	/**
	 * The page is not reset here, so a fresh list must follow initlize to start from page 1.
	 */
	public void startGetPageVideos(IVideoItemInfo iVideoItemInfo) {
		sourceVideo = iVideoItemInfo;
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onStart();
			}
		});
		// 第一页
		TaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				requestPage(true);
			}
		});
	}

	/**
	 * Returns false without any callback when no more pages are expected; onFinish has already
	 * been posted by parseVideos.
	 */
	public boolean nextPage() {
		if (!hasMore) {
			return false;
		}
		TaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				requestPage(false);
			}
		});
		return true;
	}

	protected final void requestPage(final boolean isFirstPage) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onGetPageStart();
			}
		});
		// Page is currentPage + 1. product carries the session state, versions the app version
		// code, and os is fixed at 2.
		NameValuePair[] params = {
				new BasicNameValuePair("page", String.valueOf(currentPage + 1)),
				new BasicNameValuePair("product", Integer.toString(UserPrefs
						.getInstance().getSessionState())),
				new BasicNameValuePair("versions", String
						.valueOf(AppUtils.getVersionCode(context))),
				new BasicNameValuePair("fid", sourceVideo.getFid()),
				new BasicNameValuePair("os", String.valueOf(2)) };
		final String result = HttpUtil.post(
				"http://api.example/kuaixiu/openapi/upfile/relationlist", params);

		// If code is non-zero, parseVideos still returns true, so onGetPageFinish is posted with
		// no items.
		if (!TextUtils.isEmpty(result) && parseVideos(result, isFirstPage)) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onGetPageFinish(isFirstPage);
				}
			});
		} else {
			Log.e("RelevantVideoItems",
					"onGetPageVideosList network exception!");
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onError(isFirstPage);
				}
			});
		}
	}

	private boolean parseVideos(String result, final boolean isFirstPage) {
		boolean jsonAnalysisSuccess = false;

		try {

			final SafeJsonObject jsonObject = new SafeJsonObject(result);
			// Here code 0 means success, unlike the "result" value of 1 used by MyVideoItems.
			final int code = jsonObject.getInt("code");
			if (code == 0) {
				final JSONObject data = jsonObject.getJSONObject("data");
				JSONArray ja = data.getJSONArray("videolist");
				// Stores the page number the server reports, so the next request asks for that
				// page + 1.
				currentPage = data.getInt("page");

				if (ja == null) {
					return jsonAnalysisSuccess;
				} else {
					final int size = ja.length();
					hasMore = true;
					// Example: with pagecount 10, ten items keep hasMore true, while seven items,
					// or none, clear it and post onFinish.
					if (size == 0 || size < data.getInt("pagecount")) {
						hasMore = false;
						handler.post(new Runnable() {
							@Override
							public void run() {
								listener.onFinish();
							}
						});
					}
					for (int i = 0; i < size; i++) {
						if (ja.get(i) instanceof JSONObject) {
							// Entries that are not JSON objects are skipped. An object that fails
							// to parse is passed on as null.
							final IVideoItemInfo info = ParseJsonUtils
									.ParseToVideoItem(ja.getJSONObject(i));// 获取视频实体
							if (listener != null) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										listener.onGotVideoItem(info);
									}
								});

							} else {
								break;
							}
						}

					}

				}
			}
			jsonAnalysisSuccess = true;
		} catch (JSONException e) {
			Log.e("RelevantVideoItems",
					"jsonAnalysis exception! detail:" + e.getMessage());
			// requestPage also posts onError when this method returns false, so a JSON failure
			// posts onError twice.
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onError(isFirstPage);
				}
			});

		}
		return jsonAnalysisSuccess;
	}

}
