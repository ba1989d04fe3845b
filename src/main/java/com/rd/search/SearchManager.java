/*
 * Runs keyword video searches against a remote service one page at a time and feeds the parsed
 * results to a single callback. search starts at page 1, and loadNextPage asks for the next page
 * of the last keyword; both go through doSearch, which posts the request asynchronously. On a
 * response the callback gets onFirstItem, then onItem for each listed video, then onHasMore, or
 * else onError, followed by onFinish. The keyword, pageNumber and callback are shared by all
 * calls, so setCallback must run before the first search because doSearch calls onStart and
 * onClear without a null check.
 */
package com.rd.search;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.rd.dialog.Logger2;
import com.rd.model.IVideoItemInfo;
import com.rd.model.ParseJsonUtils;
import com.rd.net2.HttpUtil;
import com.rd.net2.SafeJsonObject;
import com.rd.net2.TextResponseHandler;
import com.rd.user.UserPrefs;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SearchManager {
	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static SearchManager instance = null;
	private String keyword = null;
	
	private SearchCallback callback;
	private Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			return false;
		}
	});

	public interface SearchCallback{
		public void onStart();
		public void onClear();
		public void onFirstItem(IVideoItemInfo item);
		public void onItem(IVideoItemInfo item);
		public void onHasMore(boolean hasMore);
		public void onError(String msg);
		public void onFinish();
	}
	
	private SearchManager(){
		
	}
	
	public static SearchManager getInstance(){
		if(instance == null){
			instance = new SearchManager();
		}
		return instance;
	}
	
	public void setCallback(SearchCallback callback){
		this.callback = callback;
		// Assigning a callback also restarts paging at page 1.
		pageNumber = 1;
	}
	
	public void loadNextPage(){
		Logger2.log("nextpage.....", "nextpage....");
		// Incremented before the request. After each successful response, pageNumber holds the
		// page the server reported, so a reply of page 2 makes the next request ask for page 3.
		pageNumber++;
		doSearch(keyword);
	}
	
	int pageNumber = 1;
	
	private void doSearch(String str) {
		// Only a change to a different keyword clears the shown results; the first search and
		// next-page requests for the same keyword keep them.
		if (this.keyword != null && !(this.keyword.equals(str))) {
			callback.onClear();
		}
		keyword = str;
		callback.onStart();
		@SuppressWarnings("deprecation")
		TextResponseHandler handler = null;
			handler = new TextResponseHandler() {

			@Override
			public void onSuccess(String body) {
				if (callback == null) {
					return;
				}
				if (TextUtils.isEmpty(body)) {
					callback.onError("数据加载失败");
				} else {
					JSONObject data;
					JSONArray videoList;
					
					SafeJsonObject json;
					try {
						json = new SafeJsonObject(body);
						if (json.getInt("code") == 0) {
							data = json.getJSONObject("data");
							if (data != null) {
								JSONObject found = null;
								// A missing "videoone" entry is caught here, so the code falls
								// through to the no-match branch instead of failing the whole
								// response.
								try {
									found = data.getJSONObject("videoone");
								} catch (Exception e) {
									e.printStackTrace();
								}
								// Without a lead match, onFirstItem gets null and the list comes
								// from "recvideolist"; with one, the list comes from "videolist".
								if(found == null){
									callback.onFirstItem(null);
									videoList = data.getJSONArray("recvideolist");
									if(!(videoList == null || videoList.length() == 0)){
										for(int i = 0; i < videoList.length();i++){
											IVideoItemInfo item = ParseJsonUtils.ParseToVideoItem(videoList.getJSONObject(i));
											callback.onItem(item);
										}
									}
								}else{
									IVideoItemInfo firstItem = ParseJsonUtils.ParseToVideoItem(found);
									callback.onFirstItem(firstItem);
									videoList = data.getJSONArray("videolist");
									if(!(videoList == null || videoList.length() == 0)){
										for(int i = 0; i < videoList.length();i++){
											IVideoItemInfo item = ParseJsonUtils.ParseToVideoItem(videoList.getJSONObject(i));
											callback.onItem(item);
										}
									}
								}
								
								pageNumber = data.getInt("page");
								int pageTotal = data.getInt("pagecount");
								// For example, page 2 of 3 reports more pages, while page 3 of 3
								// reports none.
								if(pageNumber >= pageTotal){
									callback.onHasMore(false);
								}else{
									callback.onHasMore(true);
								}
							}
						} else {
							// A non-zero code carries its error text in the "data" field.
							callback.onError(json.getString("data"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						callback.onError("数据异常");
					}

				}
				
				callback.onFinish();
			}

			@Override
			public void onFailure(final Throwable error) {
				super.onFailure(error);
				if (callback != null) {
					callback.onError("搜索失败");
				}
			}

			@Override
			public void onFinish() {
				if (callback != null) {
					callback.onFinish();
				}
			}
		};
		// The request sends the keyword, the user's guid from UserPrefs and the current
		// pageNumber.
		HttpUtil.postAsync("http://video.example/openapi/upfile/findvideo", handler,
				new BasicNameValuePair("keyword", keyword),
				new BasicNameValuePair("guid", UserPrefs.getInstance()
						.getGuid()), new BasicNameValuePair("page", Integer.toString(pageNumber)));
		
	}

	public void search(String searchKey) {
		pageNumber = 1;
		doSearch(searchKey);
	}
	
}
