/*
 * Pages through a user's published videos and hands the results to a listener on the main thread.
 * The caller uses getInstance, then initlize, then startGetPageVideos, then repeated nextPage.
 * requestPage runs on a TaskExecutor worker and posts the HTTP request. It then hands the response
 * to parseVideos or parseCountedVideos, and the session state decides which. Counts, items, errors
 * and page-finish events are queued on the main-looper handler, so the listener sees them in
 * posting order. currentPage and pageCount are written on the calling or worker thread, while the
 * static firstPage is read and cleared inside main-thread posts.
 */
package com.rd.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.rd.dialog.Logger2;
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
 * 我的视频列表
 * 
 */

public class MyVideoItems {
	private Context context;
	private VideoItemInfoLoadListener listener;
	/**
	 * Tells the listener whether an error or finish belongs to the first page. It is cleared only
	 * after the first onGetPageFinish runs, so errors before that still report true.
	 */
	private static boolean firstPage = true;
	private int currentPage;
	/**
	 * -1 means the total page count is unknown, and nextPage then never reports the end. It is set
	 * only after a page that contains at least one video.
	 */
	private int pageCount = -1;
	private String guid;

	private static MyVideoItems instance;

	public static MyVideoItems getInstance() {
		if (instance == null) {
			instance = new MyVideoItems();
			// firstPage is reset here only when the instance is first created; later resets happen
			// in startGetPageVideos.
			firstPage = true;
		}
		return instance;
	}

	private MyVideoItems() {
	}

	/**
	 * The callback handles no messages; the handler exists only to run posted Runnables on the
	 * main thread.
	 */
	protected final Handler handler = new Handler(Looper.getMainLooper(),
			new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					return false;
				}
			});

	/**
	 * Must be called before any request, because every callback uses listener without a null
	 * check.
	 */
	public void initlize(Context context, VideoItemInfoLoadListener listener,
			String guid) {
		this.context = context;
		this.listener = listener;
		this.guid = guid;
	}

	/**
	 * Both branches reset to page 1. With isgetcount true only onStart is posted and nothing is
	 * fetched; otherwise page 1 is requested on a worker thread.
	 */
	public void startGetPageVideos(final boolean isgetcount) {
		currentPage = 1;
		firstPage = true;
		if (isgetcount)
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onStart();
				}
			});
		// 每页获取数据

		else
			TaskExecutor.execute(new Runnable() {
				@Override
				public void run() {
					requestPage();
				}
			});

	}

	public boolean nextPage() {
		// Example: with pageCount 3 and currentPage 3, onFinish is posted and false is returned.
		// With pageCount -1 the page always advances.
		if (currentPage >= pageCount && pageCount != -1) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onFinish();
				}
			});
			return false;
		}

		// The increment happens on the calling thread before the worker reads currentPage to build
		// the request.
		currentPage++;
		// 每页获取数据
		TaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				requestPage();
			}
		});
		return true;
	}

	/**
	 * Runs on a worker thread because HttpUtil.post blocks; every listener call is posted to the
	 * main thread.
	 */
	protected final void requestPage() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onGetPageStart();
			}
		});
		String url = null;
		// Session state 1 selects the mutual endpoint, which nests count and list under "data".
		// Any other state selects the list endpoint, whose fields sit at the top level.
		boolean mutual = UserPrefs.getInstance().getSessionState() == 1;

		if (mutual) {
			url = "http://api.example/kuaixiu/openapi/mutual/getvideo";
		} else {
			url = "http://api.example/kuaixiu/openapi/upfile/getvideolist";
		}

		NameValuePair[] params = {
				new BasicNameValuePair("guid", guid),

				new BasicNameValuePair("myguid", UserPrefs.getInstance()
						.getGuid()),
				
				new BasicNameValuePair("page", String.valueOf(currentPage)),
				new BasicNameValuePair("pagesize", String
						.valueOf(10)) };

		// An empty or null result takes the network-error branch below.
		final String result = HttpUtil.post(url, params);
		if (!TextUtils.isEmpty(result)) {
			if (mutual) {
				parseVideos(result);
			} else {
				parseCountedVideos(result);
			}

			// Posted after parsing whatever the parse returned, so it follows any error already
			// posted and arrives after every item of this page.
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onGetPageFinish(firstPage);
					if (firstPage) {
						firstPage = false;
					}
				}
			});
		} else {
			Logger2.log("MyVideoItems",
					"Get my video network exception!");
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onError("", firstPage);// 获取已发布视频失败
				}
			});
		}
	}

	/**
	 * A result of 1 posts the count, then one onGotVideoItem per parsed entry, then updates
	 * pageCount. An empty or missing list posts an error instead. Code 0 reports the "data" text.
	 * Other codes report optString("") and a positive videocount. requestPage ignores the returned
	 * flag.
	 */
	private boolean parseVideos(String result) {

		try {

			final SafeJsonObject jsonObject = new SafeJsonObject(result);
			final int code = jsonObject.getInt("result");
			if (code == 1) {
				final JSONObject data = jsonObject.getJSONObject("data");

				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onGetCount(data.optInt("videocount", 0));

					}
				});
				JSONArray ja = data.optJSONArray("videolist");

				if (ja == null || ja.length() == 0) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onError("尚未发布任何视频！", firstPage);
						}
					});

					return false;
				} else {
					int size = ja.length();
					for (int i = 0; i < size; i++) {
						final JSONObject jo2 = (JSONObject) ja.get(i);
						final IVideoItemInfo info = ParseJsonUtils
								.ParseToVideoItem(jo2);
						// ParseToVideoItem returns null for an entry missing a required field, so
						// that entry is dropped silently.
						if (info != null) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									listener.onGotVideoItem(info);
								}
							});
						}

					}

					// A missing pagecount sets -1, which leaves paging open-ended.
					pageCount = data.optInt("pagecount", -1);

				}
			} else {
				if (code == 0) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onError(jsonObject.optString("data", ""),
									firstPage);// 获取已发布视频失败
						}
					});
				} else {
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onError(jsonObject.optString(""),
									firstPage);// 获取已发布视频失败

							int count = jsonObject.optInt("videocount", 0);

							if (count > 0) {
								listener.onGetCount(count);
							}

						}
					});
				}

			}
			
			return true;
		} catch (JSONException e) {
			Logger2.log("MyVideoItems",
					"jsonAnalysis my video exception! detail:" + e.getMessage());
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onError("获取已发布视频失败！", firstPage);
				}
			});
			return false;
		}

	}

	/**
	 * Follows the same flow as parseVideos. Here the count ("counts"), the list and "countpages"
	 * are read from the top level, and every failure code reports the "data" text.
	 */
	private boolean parseCountedVideos(String result) {

		try {

			final SafeJsonObject jsonObject = new SafeJsonObject(result);
			final int code = jsonObject.getInt("result");
			if (code == 1) {

				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onGetCount(jsonObject.optInt("counts", 0));

					}
				});
				JSONArray ja = jsonObject.optJSONArray("videolist");

				if (ja == null || ja.length() == 0) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onError("尚未发布任何视频！", firstPage);
						}
					});

					return false;
				} else {
					int size = ja.length();
					for (int i = 0; i < size; i++) {
						final JSONObject jo2 = (JSONObject) ja.get(i);
						final IVideoItemInfo info = ParseJsonUtils
								.ParseToVideoItem(jo2);
						if (info != null) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									listener.onGotVideoItem(info);
								}
							});
						}

					}

					pageCount = jsonObject.optInt("countpages", -1);

				}
			} else {
				if (code == 0) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onError(jsonObject.optString("data", ""),
									firstPage);// 获取已发布视频失败
						}
					});
				} else {
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onError(jsonObject.optString("data", ""),
									firstPage);// 获取已发布视频失败

						}
					});
				}

			}

			return true;
		} catch (JSONException e) {
			Logger2.log("MyVideoItems",
					"jsonAnalysis my video exception! detail:" + e.getMessage());
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onError("获取已发布视频失败！", firstPage);
				}
			});
			return false;
		}

	}

}
