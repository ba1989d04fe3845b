/*
 * Fetches one category page of videos over HTTP and streams the parsed banners and categories to a
 * single registered listener. initlize must supply the context and listener before
 * startGetClassifyVideos. The request and parsing run on a TaskExecutor thread. onStart, onFinish
 * and onError are posted to the main thread, but per-item callbacks are invoked directly on the
 * worker thread. Any failure posts onError and suppresses onFinish, though items already delivered
 * stay delivered.
 */
package com.rd.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.rd.account.LoginManager;
import com.rd.dialog.TaskExecutor;
import com.rd.dialog.AppUtils;
import com.landerix.kx.http.JsonResult;
import com.landerix.kx.http.HttpUtil;
import com.tencent.android.tpush.XGPushConfig;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 为分类页面获取网络视频数据
 * 
 */
public class ClassifyVideoItems {
	/**
	 * Created lazily by getInstance; context and listener are shared by every caller, so a later
	 * initlize replaces the previous listener.
	 */
	private static ClassifyVideoItems instance;
	private Context context;
	private VideoItemDataLoadListener listener;
	/**
	 * Bound to the main looper, so posted start, finish and error Runnables run on the UI thread;
	 * the callback returns false and consumes no messages itself.
	 */
	protected final Handler mainHandler = new Handler(
			Looper.getMainLooper(), new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					return false;
				}
			}
	);

	public interface VideoItemDataLoadListener {
        /**
         * 开始进行网络请求
         */
        void onStart();
        /**
         * 完成最后一个视频分类项的数据填充
         */
        void onFinish();
        /**
         * 网络异常
         */
        void onError(String msg);
        /**
         * 解析运营广告通知对象
         */
        void onGetVideoTypeAdvertisItem(VideoTypeAdvertisItem item);
        /**
         * 解析视频分类列表项
         */
        void onGetVideoTypeItem(VideoTypeItem item);
    }

	/**
	 *
	 * 设置单例模式
	 */
	public static ClassifyVideoItems getInstance() {
		if (instance == null) {
			instance = new ClassifyVideoItems();
		}
		return instance;
	}
	
	private ClassifyVideoItems() {	}
	
	/**
	 * The stored context is read on the worker thread to build the request parameters, so this
	 * must run before any fetch.
	 */
	public void initlize(Context cxt,VideoItemDataLoadListener listener) {
		this.context = cxt;
		this.listener = listener;
	}

    /**
     * 获取某个指定视频分类页面数据
     * @param product 分类ID
     */
	public void startGetClassifyVideos(final int product) {
		// 通知调用方开始请求
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				ClassifyVideoItems.this.listener.onStart();
			}
		});
		// Work runs on another thread, so onStart is only queued before the request starts and may
		// be delivered after it has begun.
		TaskExecutor.execute(new Runnable() {

			@Override
			public void run() {

				fetchClassifyVideos(product, context);
			}
		});
	}
	
	protected final void fetchClassifyVideos(int product, Context cxt) {
		// The version name is sent without dots, for example "2.3.1" becomes "231"; system is
		// always sent as "2".
		String json = HttpUtil.request("",false,
				new BasicNameValuePair("product", String.valueOf(product)),
				new BasicNameValuePair("system", "2"),
				new BasicNameValuePair("devicetoken", XGPushConfig.getToken(cxt)), // 推送唯一编号
				new BasicNameValuePair("versions", AppUtils.getVersionName(cxt).replace(".", "").toString().trim()), // 版本号
				new BasicNameValuePair("channel", AppUtils.getChannel(cxt)), // 渠道
				new BasicNameValuePair("myguid", LoginManager.getInstance().getGuid())
				);
		
		// A null or empty response is treated as a network failure and reported as
		// onError("http_exception").
		if(!TextUtils.isEmpty(json)){
			// 解析数据; a parse failure has already posted onError
			if (parseClassifyJson(json)) {
				// 通知调用方网络请求结束
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						ClassifyVideoItems.this.listener.onFinish();
					}
				});
			}
		}else {
			// 网络请求异常
			Log.e("ClassifyVideoItems", "get hotVideos network exception!");
			// 通知调用方加载异常
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					ClassifyVideoItems.this.listener.onError("http_exception");
				}
			});
		}
	}
	
	private boolean parseClassifyJson(String j) {
		try {
			JsonResult jsonResult = new JsonResult(j);
			// Only result == 1 counts as success; any other value posts one onError and returns
			// false.
			boolean isSuccess = jsonResult.getInt("result") == 1;
			if (isSuccess) {
				JSONObject data = jsonResult.getJSONObject("data");
				// 视频分类头部运营广告通知栏
				JSONArray advertisment = data.getJSONArray("banners");
				// 视频分类列表项
				JSONArray videoList = data.getJSONArray("videolist");
				// Banners are parsed first, and && skips the video list if they fail. Items
				// already handed to the listener are not withdrawn, so an error can follow partial
				// output.
				if(parseBanners(advertisment) && parseVideoList(videoList)){
					return true;
				}else {
					return false;
				}
			} else {
				// the server refused the request
				this.mainHandler.post(new Runnable() {
					@Override
					public void run() {
						ClassifyVideoItems.this.listener.onError("");
					}
				});
			}
		} catch (JSONException e) {
			//视频列表数据解析异常
			this.mainHandler.post(new Runnable() {
				@Override
				public void run() {
					ClassifyVideoItems.this.listener.onError("");
				}
			});
		}
		// Reached after a non-success result or a JSONException, each of which has already posted
		// onError.
		return false;
	}

	/**
	 * 视频分类adapter头部的通知广告
	 */
	private boolean parseBanners(JSONArray banners) {
		// 解析数据
		if (banners == null) {
			return false;
		}
		// Banner items go to the listener directly on the worker thread, not through mainHandler.
		try {
			for (int i = 0; i < banners.length(); i++) {
				VideoTypeAdvertisItem item = new VideoTypeAdvertisItem();
				JSONObject j = (JSONObject) banners.get(i);
				item.setType(j.getString("type"));
				item.setProduct(j.getString("product"));
				item.setBigTitle(j.getString("title"));
				item.setSmallTitle(j.getString("stitle"));
				item.setImgUrl(j.getString(""));
				item.setImgUrlHd(j.optString(""));
				item.setJumpUr(String.valueOf(j.get("jumpurl")));
				item.setvId(j.getString(""));
				item.setmPlatform(VideoPlatform.valueBy(j.get("pingtai").toString()));
				item.setApk_package(String.valueOf(j.getString("package")));
				item.setFileurl(String.valueOf(j.get("fileurl")));
				// An empty filesize becomes 0, so "" gives 0 and "2048" gives 2048. A non-numeric
				// value throws NumberFormatException, which stops the remaining banners and posts
				// onError.
				String filesize = j.getString("filesize");
                if (!TextUtils.isEmpty(filesize)){
                    item.setFilesize(Long.parseLong(j.getString("filesize")));
                }else{
                    item.setFilesize(0l);
                }

				item.setFilemd5(String.valueOf(j.get("filemd5")));
                // Banners without an image URL are parsed but never delivered.
                if(TextUtils.isEmpty(item.getImgUrl())) continue;
                listener.onGetVideoTypeAdvertisItem(item);
			}
			return true;
		} catch (JSONException | NumberFormatException e) {
			Log.e("ClassifyVideoItems", "JSONArrayAdvertis exception! detail:" + e.getMessage());
			//数据解析异常
			this.mainHandler.post(new Runnable() {
				@Override
				public void run() {
					ClassifyVideoItems.this.listener.onError("");
				}
			});
			return false;
		}
	}

	/**
	 * 解析视频分类列表项数据
	 */
	private boolean parseVideoList(JSONArray videoList) {
		// 解析数据
		if (videoList == null) {
			return false;
		}
		try {		
			// Each entry becomes a VideoTypeItem with its parsed videos; entries for which
			// ParseToVideoItem returns null are dropped.
			for (int i = 0; i < videoList.length(); i++) {
				JSONObject itObj = (JSONObject) videoList.get(i);
				VideoTypeItem item;
				item = new VideoTypeItem(itObj.getString(""), itObj.getString("name"));
				JSONArray itemInfos = itObj.getJSONArray("video");
				ArrayList<IVideoItemInfo> videoItems = new ArrayList<IVideoItemInfo>();
				for (int j = 0; j < itemInfos.length(); j++) {
                    JSONObject videoItem = (JSONObject)itemInfos.get(j);
					IVideoItemInfo videoitemInfo =  ParseJsonUtils.ParseToVideoItem(videoItem);
                    if(videoitemInfo != null)
					videoItems.add(videoitemInfo);
				}
                // A category left with no videos is skipped, so the listener only receives
                // non-empty categories.
                if(videoItems.size() <=0) continue;
				item.setVideoItems(videoItems);
                listener.onGetVideoTypeItem(item);
			}
			return true;
		} catch (JSONException e) {
			Log.e("ClassifyVideoItems", "classifyJsonAnalysis exception! detail:" + e.getMessage());
			//视频列表数据解析异常
			this.mainHandler.post(new Runnable() {
				@Override
				public void run() {
					ClassifyVideoItems.this.listener.onError("");
				}
			});
			return false;
		}
	}
}
