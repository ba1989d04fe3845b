/*
 * Builds the query URLs that web pages are loaded from and configures WebViews to show them. init
 * stores a context in a static field. getBase reads that field for the version name and device
 * token, so init must run before any URL builder. Most builders append getBaseParam, which adds
 * the current user's guid to getBase. onPlayVideo fetches video details, shows and hides a loading
 * dialog around the request, and hands a parsed item to a Loader.
 */
package com.rd.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.rd.COn.LenientJsonObject;
import com.rd.dialog.AppLifecycle;
import com.rd.dialog.AppUtils;
import com.rd.dialog.Dialogs;
import com.rd.dialog.VideoInfoApi;
import com.rd.user.UserPrefs;
import com.rd.model.IVideoItemInfo;
import com.rd.model.ParseJsonUtils;
import com.rd.net2.TextResponseHandler;
import com.tencent.android.tpush.XGPushConfig;

import org.json.JSONException;

public class WebUtils {

	/**
	 * Set only by init and read by getBase; it stays null until init runs.
	 */
	private static Context mcontext;

	/**
	 * No instances; every member is static.
	 */
	private WebUtils() {
	}

	/**
	 * Appends the channel from the given context after the shared parameters.
	 */
	public static String webIndex(Context context) {
		String url = "http://api.example/kuaixiu/openapi/webapp/index" + getBaseParam()
				+ "&channel=" + AppUtils.getChannel(context);
		return url;
	}

	/**
	 * Example: themeid 7 with isShare true ends the URL with "&theme=7&share=1".
	 */
	public static String themevideolist(Context context, int themeid, boolean isShare) {
		String url = "http://api.example/kuaixiu/openapi/webapp/themevideolist2" + getBaseParam() + "&theme=" + themeid;
		if (isShare) {
			url += "&share=1";
		}
		return url;
	}

	/**
	 * 初始化
	 * */
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	public static void init(WebView webView, Context context) {
		mcontext = context;
		// JavaScript 支持设置
		WebSettings ws = webView.getSettings();
		// JavaScript must be on for page script to reach any of the bridge interfaces.
		ws.setJavaScriptEnabled(true);
		ws.setRenderPriority(WebSettings.RenderPriority.HIGH);
		ws.setJavaScriptCanOpenWindowsAutomatically(true);
		// When getNetworkType returns 0, the view loads from cache only. Any other value uses
		// default cache rules.
		if (AppUtils.getNetworkType(mcontext) == 0) {
			ws.setCacheMode(WebSettings.LOAD_CACHE_ONLY);
		} else {
			ws.setCacheMode(WebSettings.LOAD_DEFAULT);
		}
		// 缩放设置
		ws.setBuiltInZoomControls(true);
		ws.setAllowFileAccess(true);
		// 缓存设置
		ws.setDomStorageEnabled(true);
		ws.setDatabaseEnabled(true);
		// getDir creates the private directory if it does not exist yet.
		ws.setDatabasePath(mcontext.getDir("rd_database", Context.MODE_PRIVATE).getPath());
		ws.setAppCacheEnabled(true);
		ws.setAppCachePath(mcontext.getDir("rd_cache", Context.MODE_PRIVATE).getPath());
		// 1024 * 1024 * 8 = 8,388,608 bytes.
		ws.setAppCacheMaxSize(1024 * 1024 * 8);
		ws.setAppCacheEnabled(true);
	}

	private static String getBaseParam() {
		return getBase() + "&guid=" + UserPrefs.getInstance().getGuid();
	}

	/**
	 * Starts with "?", so each builder appends this directly after its path. It includes the
	 * session state as product, coordinates from AppLifecycle via Double.toString, the app
	 * version, and the push token.
	 */
	private static String getBase() {
		return "?product=" + UserPrefs.getInstance().getSessionState() //
				+ "&os=2"//
				+ "&longitude=" + Double.toString(AppLifecycle.getLongitude())//
				+ "&latitude=" + Double.toString(AppLifecycle.getLatitude())//
				+ "&versions=" + AppUtils.getVersionName(mcontext)//
				+ "&devicetoken=" + XGPushConfig.getToken(mcontext);
	}

	/**
	 * 热门页面
	 * */
	public static String hotlist() {
		String url = "http://api.example/kuaixiu/openapi/webapp/hotlist2" + getBaseParam();
		return url;
	}

	/**
	 * 广场页
	 * */
	public static String guangchang() {
		String url = "http://api.example/kuaixiu/openapi/webapp/guangchang2" + getBaseParam();
		return url;
	}

	/**
	 * 附近页面
	 * */
	public static String nearbylist() {
		String url = "http://api.example/kuaixiu/openapi/webapp/nearbylist3" + getBaseParam();
		return url;
	}

	public static String dynamiclist() {
		String url = "http://api.example/kuaixiu/openapi/webapp/dynamiclist2" + getBaseParam();
		return url;
	}

	public static String blacklist() {
		String url = "http://api.example/kuaixiu/openapi/webapp/blacklist" + getBaseParam();
		return url;
	}

	/**
	 * 网络点歌
	 * */
	public static String singerlist() {
		String url = "http://api.example/kuaixiu/openapi/music/singerlist" + getBaseParam();
		return url;
	}

	/**
	 * Uses getBase rather than getBaseParam, so guid names the listed user and myguid the current
	 * user.
	 */
	public static String fanlist(String guid) {
		String url = "http://api.example/kuaixiu/openapi/webapp/fanslist" + getBase() + " &guid=" + guid + "&myguid=" + UserPrefs.getInstance().getGuid();
		return url;
	}

	/**
	 * The token is added only when guid equals the current user's guid. guid must be non-null or
	 * equals throws.
	 */
	public static String personal(String guid, int item) {
		String url = "http://api.example/kuaixiu/openapi/webapp/personal3" + getBase() + " &guid=" + guid + "&myguid=" + UserPrefs.getInstance().getGuid() + "&item="
				+ Integer.toString(item);
		if (guid.equals(UserPrefs.getInstance().getGuid())) {
			url += "&token=" + UserPrefs.getInstance().getToken();
		}
		return url;
	}

	/**
	 * ids are inserted into mvidstr unchanged.
	 */
	public static String mvlist(String ids) {
		String url = "http://api.example/kuaixiu/openapi/music/mvlist" + getBase() + "&osstr=2" + "&mvidstr=" + ids;
		return url;
	}

	/**
	 * 消息界面
	 * */
	public static String messagelist(char index) {
		// A char is appended as its character, e.g. '1' gives "&type=1".
		String url = "http://api.example/kuaixiu/openapi/webapp/messagelist2" + getBaseParam() + "&type=" + index;
		return url;
	}

	/**
	 * Nothing reaches the loader for an empty response, a JSON error (only printed), a null parse
	 * result, or a null loader.
	 */
	public static void onPlayVideo(final Activity activity, String videoidString, final Loader loader) {
		VideoInfoApi.requestVideoInfo(videoidString, new TextResponseHandler() {
			@Override
			public void onStart() {
				Dialogs.showLoading(activity, "加载中...");
			}

			@Override
			public void onFinish() {
				Dialogs.dismissLoading();
			}

			@Override
			public void onSuccess(int statusCode, String response) {
				if (!TextUtils.isEmpty(response)) {
					LenientJsonObject json;
					IVideoItemInfo data = null;
					try {
						json = new LenientJsonObject(response);
						data = ParseJsonUtils.ParseToVideoItem(json.getJSONObject("data"));
						if (data != null) {
							// Dismissed here as well as in onFinish so the dialog is gone before
							// the loader acts.
							Dialogs.dismissLoading();
							if (loader != null) {
								loader.onPlayVideo(data);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Receives the video item parsed from the response's "data" object.
	 */
	public interface Loader {
		public void onPlayVideo(IVideoItemInfo info);
	}
}
