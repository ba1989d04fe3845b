/*
 * Hosts a web page inside a fragment and lets that page drive the app through a JavaScript bridge.
 * onCreateView inflates the layout, attaches the bridge object held in jsInterface to the
 * RdWebView and loads the page address from WebUtils.guangchang(). The resume, pause and destroy
 * callbacks pass the fragment's lifecycle on to the same RdWebView. Each bridge method turns a
 * call from the page into an activity launch, an app download or a video play request. Most of
 * them hop onto the UI thread before they touch the activity.
 */
package com.landerix.kx;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import com.rd.dialog.Dialogs;
import com.rd.dialog.Logger2;
import com.rd.activity.AdvertisHttpActivity;
import com.rd.model.ApkDownloadConfiguration;
import com.rd.model.IVideoItemInfo;
import com.rd.model.VideoTypeAdvertisItem;
import com.rd.ui.RdWebView;
import com.rd.web.IJSFindSquaree;
import com.rd.web.WebUtils;
import com.landerix.kx.device.AppHelper;
import com.landerix.kx.model.VideoItem;

/**
 * function : 查找广场
 */
public class MenuSquareeFragment extends Fragment {

	/**
	 * Set in onCreateView and used by every later lifecycle callback, so those callbacks assume
	 * the view has been created.
	 */
	private RdWebView webView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.menu_find_squaree_layout,container,false);
		// The cast assumes the layout declares this id as an RdWebView; any other view type fails
		// here with a ClassCastException.
		webView = (RdWebView)v.findViewById(R.id.menu_squaree_webview);
		
		//设置webView的JavaScript对象
		webView.setJsInterface(this.jsInterface);
		
		//读取Url
		String url = WebUtils.guangchang();
		// The bridge is attached before this load. jsInterface is a field initializer, so it
		// already exists when the fragment is constructed and is never null here.
		webView.loadWebUrl(url);
		
		return v;
	}
	
	@Override
	public void onResume() {
		// The web view is resumed before super.onResume() and paused before super.onPause(), so it
		// only runs while the fragment is in the foreground.
		webView.resumeWebView();
		super.onResume();
	}

	@Override
	public void onPause() {
		webView.pauseWebView();
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		// The web view is destroyed while its view hierarchy still exists, before
		// super.onDestroyView() detaches it.
		webView.destroyWebView();
		super.onDestroyView();
		System.gc();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		System.gc();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * 该类在使用javaScript的时候,必须实现.
	 */
	private IJSFindSquaree jsInterface = new IJSFindSquaree(){
	
		/*webview需要解析的url地址*/
		@Override
		@JavascriptInterface
        public final void WebUrlEventJump(final String webUrl){		
    		// Android calls @JavascriptInterface methods on a background bridge thread, not the UI
    		// thread, so each launch is posted to the UI thread first.
    		getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(getActivity(),KxListThemeActivity.class);
					intent.putExtra("listtheme....", webUrl);
					startActivity(intent);
				}
			});		
		}
	
		@Override
		@JavascriptInterface
        public final void ListTheme(final String webTheme, final int webThemeId){	
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent();
		    		intent.putExtra("theme....", webTheme);
		    		intent.putExtra("theme.id...", webThemeId);
		    		intent.setClass(getActivity(), KxVideoThemeActivty.class);
		    		startActivity(intent);
				}
			});			
		}
		
		@Override
		@JavascriptInterface
		public final void FindVideo(){
			//打开视频搜索
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent();
					intent.setClass(getActivity(), KxSearchActivity.class);
					startActivity(intent);
				}
			});
		}	
		
		@Override
		@JavascriptInterface
		public final void WebUrlJump(String webUrlJump){
			// The item only carries the URL and an empty title into the extras read back below.
			final VideoTypeAdvertisItem mItem = new VideoTypeAdvertisItem();
			mItem.setBigTitle("");
			mItem.setJumpUr(webUrlJump);
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Intent httpIntent = new Intent(getActivity(), AdvertisHttpActivity.class);
					httpIntent.putExtra("快秀", 1);
					httpIntent.putExtra("title",mItem.getBigTitle());
					httpIntent.putExtra("httpURL", mItem.getJumpUr());
					startActivity(httpIntent);
				}
			});	
		}
		
		@Override
		@JavascriptInterface
		public final void ClassVideoList(final String classUrl){
			getActivity().runOnUiThread(new Runnable() {	
				@Override
				public void run() {
					Intent myIntent = new Intent();
					myIntent.setClass(getActivity(), KxListVideoActivity.class);
					myIntent.putExtra("类别url", classUrl);
					startActivity(myIntent);
				}
			});			
		}
		
		@Override
		@JavascriptInterface
		public final void AppDown(String strAppPackage, String strUrl, long nSize, String strTitle){
			final VideoTypeAdvertisItem item = new VideoTypeAdvertisItem();
			item.setApk_package(strAppPackage);
			item.setFileurl(strUrl);
			item.setBigTitle(strTitle);
			item.setFilesize(nSize);
			// A Handler on the activity's main looper has the same effect as runOnUiThread: the
			// download setup runs on the UI thread.
			Handler m_Handler = new Handler(getActivity().getMainLooper());
			//在主线程中更新UI
			m_Handler.post(new Runnable() {
				@Override
				public void run() {
					Logger2.log("------->", "下载或者启动快秀");
					ApkDownloadConfiguration instance = ApkDownloadConfiguration.getInstance(getActivity());
					// Each call installs a fresh listener on the shared ApkDownloadConfiguration
					// instance. Every callback returns early once the fragment is detached
					// (getActivity() is null), and otherwise assumes the host is MainActivity,
					// whose progress UI it drives.
					instance.setOnApkDownloadListener(new ApkDownloadConfiguration.OnApkDownloadListener() {
						
						@Override
						public void downloadApkSuccess(String url) {
							if (getActivity() == null) return;
							((MainActivity)getActivity()).hideDownloadProgress();
						}
						
						@Override
						public void downloadApkProgress(int progress, int max) {
							Log.e("progres...."+progress, "max..."+max);
							if (getActivity() == null) return;
							((MainActivity)getActivity()).showDownloadProgress(progress, max);
						}
						
						@Override
						public void downloadApkFailed(String url) {
							if (getActivity() == null) return;
							((MainActivity)getActivity()).hideDownloadProgress(); 
							Dialogs.showToast(getActivity(), "", "该应用下载失败！", 0);
						}
					});
					// Passes the package, URL, size and title gathered above to the configuration,
					// which decides between opening and downloading.
					instance.onOpenOrDownloadApp(item);
				}
			});
		}
		
		@Override
		@JavascriptInterface
		public final void PlayVideo(final String strVideoId){
			//播放视频
			WebUtils.onPlayVideo(getActivity(), strVideoId, new WebUtils.Loader() {

				@Override
				public void onPlayVideo(IVideoItemInfo item) {
					// The cast requires WebUtils to hand back a VideoItem; any other
					// IVideoItemInfo throws ClassCastException.
					AppHelper.openVideoDetail(getActivity(), (VideoItem) item);
				}
			});
		}
	};
}
