/*
 * Drives a two-tab list of nearby videos and nearby people, both served by the singleton managers
 * NearVideoManager and NearUserManager, which report back through the two ItemLoadListener fields.
 * Loading waits for two things: a location result from LocationHelper, and the refresh button,
 * which sets loadState to 2. The location callback, the tab clicks, the refresh button and the
 * list's refresh listener all branch on the same coordinate states. Those states are -1/-1 while
 * locating, 0/0 after a failed fix, and real values after a good fix. Listeners are registered in
 * onCreate and cleared in onDestroy.
 */
package com.rd.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.image.cache.ClassifyEventListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.rd.dialog.Dialogs;
import com.rd.util.LogUtil;
import com.rd.adapters.NearUserAdapter;
import com.rd.loader.NearUserManager;
import com.rd.loader.NearVideoManager;
import com.rd.location.LocationHelper;
import com.rd.model.DistanceUser;
import com.rd.model.IVideoItemInfo;
import com.rd.model.ItemLoadListener;
import com.rd.model.NearLoader;
import com.rd.ui.ExtPullListView;
import com.landerix.lib.R;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class NearFragment extends Fragment {
	
	protected Context context;
	View rootView;
	ExtPullListView listView;
	View emptyView;
	protected BaseAdapter videoAdapter;
	NearUserAdapter nearUserAdapter;
	protected ClassifyEventListener videoController;
	protected ClassifyEventListener peopleController;
	
	protected AbsListView.OnScrollListener scrollListener;
	TextView videoTab,peopleTab;
	TextView refreshButton;
	LocationHelper locationHelper;
	/**
	 * Video items fetched by NearVideoManager are passed to this loader rather than to
	 * videoAdapter, so it must be set through setVideoLoader before a video load delivers items.
	 */
	NearLoader<IVideoItemInfo> videoLoader;
	final int pageSize = 21;
	boolean isVideoMode = true;
	/**
	 * Load gate: it starts at 0 and only the refresh button sets it to 2. The location callback,
	 * onResume and both tab handlers act on data only when it is 2.
	 */
	int loadState = 0;
	/**
	 * -1/-1 means no location result yet and 0/0 means the last fix failed. Each trigger shows
	 * loading for -1/-1, re-locates for a 0 coordinate, and loads otherwise.
	 */
	double latitude = -1, longitude = -1;
	public final void setVideoLoader(NearLoader<IVideoItemInfo> loader){
		 
		videoLoader = loader;
		
	}

	/**
	 * Receives NearVideoManager's callbacks; it touches both videoAdapter (for counts) and
	 * videoLoader (for items and clearing).
	 */
	ItemLoadListener<IVideoItemInfo> videoLoadListener = new ItemLoadListener<IVideoItemInfo>() {

		@Override
		public void onStart() {
			// The loading indicator only replaces an empty list; when items are already shown, the
			// pull-to-refresh header is the only feedback.
			if(videoAdapter.getCount() == 0)
				listView.showLoading("");
		}

		@Override
		public void onRefreshItems(ArrayList<IVideoItemInfo> items) {
			videoLoader.GetData(items);
		}

		@Override
		public void getSize(int size) {
		}

		@Override
		public void onFinish() {
			listView.onRefreshComplete();
			// Switching to PULL_FROM_START disables pulling from the end once all items are in;
			// the refresh button and a() set BOTH again.
			listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			Dialogs.showToast(getActivity(), null, "当前视频加载完毕", 1);
		}

		@Override
		public void onException(String msg) {
			if (videoAdapter.getCount() == 0) {
				listView.showError(msg);
			}
			listView.onRefreshComplete();
		}

		@Override
		public void onClear() {
			videoLoader.onClear();
		}

		@Override
		public void onPageFinish() {
			if(videoAdapter.getCount() == 0)
				listView.showEmpty();
			listView.onRefreshComplete();
		}
	};

	/**
	 * Same flow for nearby people, but items go straight into nearUserAdapter, and onFinish also
	 * shows the empty view when the adapter is still empty.
	 */
	ItemLoadListener<DistanceUser> peopleLoadListener = new ItemLoadListener<DistanceUser>() {

		@Override
		public void onStart() {
			if (nearUserAdapter.getCount() == 0) {
				listView.showLoading("");
			}
		}

		@Override
		public void onRefreshItems(ArrayList<DistanceUser> items) { 
			nearUserAdapter.addItems(items);
		}

		@Override
		public void getSize(int size) {

		}

		@Override
		public void onFinish() {
			if (nearUserAdapter.getCount() == 0) {
				listView.showEmpty();
			}
			listView.onRefreshComplete();
			listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			Dialogs.showToast(getActivity(), null, "附近的人加载完毕", 1);
		}

		@Override
		public void onException(String msg) {
			if (nearUserAdapter.getCount() == 0) {
				listView.showError(msg);
			}
			listView.onRefreshComplete();
		}

		@Override
		public void onClear() {
			nearUserAdapter.clear();
		}

		
		@Override
		public void onPageFinish() {
			if(nearUserAdapter.getCount() == 0)
			listView.showEmpty();
			
			listView.onRefreshComplete();
		}

	};

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isVideoMode = true;
		LogUtil.log("parent...", "onCreate " + this.toString());

		// The managers are singletons, so these listeners stay attached to them until onDestroy
		// sets them to null.
		NearVideoManager.getInstance().setLoadListener(videoLoadListener);
		NearUserManager.getInstance().setLoadListener(peopleLoadListener);
		nearUserAdapter = new NearUserAdapter(getActivity());
		locationHelper=new LocationHelper(getActivity());
		locationHelper.setCallback(new LocationHelper.LocationCallback() {
			
			@Override
			public void onLocation(double lng, double lat, String loc) {
				// also after a failed fix (0, 0), so the retry that succeeds loads
				boolean isStart = (latitude == -1 && longitude == -1) || latitude == 0 || longitude == 0;
				// A fix counts only when both coordinates are non-zero and a location string came
				// back; anything else records 0/0 so later triggers re-locate.
				if(lat != 0 && lng != 0 && !TextUtils.isEmpty(loc)){
					latitude = lat;
					longitude = lng;
				}else{
					latitude = 0;
					longitude = 0;
				}
				// Example: refresh is pressed while still locating (loadState 2, coordinates
				// -1/-1), so the list only shows loading; when the fix arrives isStart is true and
				// the current tab's manager loads.
				if( isStart && loadState == 2 ){
					if(isVideoMode){
						NearVideoManager.getInstance().load(latitude, longitude);
					}else{
						NearUserManager.getInstance().load(latitude, longitude);
					}
				}
			}
		});
		// Locating starts at creation, before the view exists, so coordinates may already be known
		// when the user first presses refresh.
		locationHelper.locate();
	}
	
	@Override
	public void onResume() {
		videoController.setPaused(false);
		peopleController.setPaused(false);
		LogUtil.log("parent...", "onResume " + this.toString());
		// The adapter and tab styling are reapplied only after refresh has been pressed; before
		// that the empty view with the refresh button stays visible.
		if( loadState == 2 ){
			if(isVideoMode){
				emptyView.setVisibility(View.GONE);	
				selectVideoTab();
				listView.setAdapter(videoAdapter);
			}else{
				emptyView.setVisibility(View.GONE);
				listView.setAdapter(nearUserAdapter);
				selectPeopleTab();
			}
		}else{
			emptyView.setVisibility(View.VISIBLE);
		}
		 
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtil.log("parent...", "onCreateView  " + this.toString());
		rootView = inflater.inflate(R.layout.fragment_near, container, false);
		videoTab = (TextView) rootView.findViewById(R.id.tab_video);
		videoTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectVideoTab();
				isVideoMode = true;
				// Ends any pending pull from the previous tab before swapping adapters.
				listView.onRefreshComplete();
				listView.setAdapter(videoAdapter);
				// Loads only when the tab is empty and nothing is refreshing, so returning to a
				// filled tab reuses its items.
				if(loadState == 2 && videoAdapter.getCount() == 0 && !listView.isRefreshing()){
					NearVideoManager.getInstance().load(latitude, longitude);
				}
			}
		});
		peopleTab = (TextView) rootView.findViewById(R.id.tab_people);
		peopleTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectPeopleTab();
				listView.onRefreshComplete();
				isVideoMode = false;
				listView.setAdapter(nearUserAdapter);
				// Still locating: show loading and let the location callback start the load once a
				// fix arrives.
				if(latitude == -1 && longitude == -1){
					listView.showLoading("");
				}else {
					// After a failed fix, this branch starts a new location lookup instead of
					// loading.
					if(longitude == 0 || longitude == 0){
						listView.onRefreshComplete();
						refreshLocation();
					}else 
					if(loadState == 2 && nearUserAdapter.getCount() == 0 && !listView.isRefreshing()){
						NearUserManager.getInstance().load(latitude, longitude);
					}
				}
			}
		});
		
		//默认选择视频选项卡
		selectVideoTab();
		emptyView = rootView.findViewById(R.id.empty_view);
		refreshButton = (TextView) rootView.findViewById(R.id.refresh_button);
		refreshButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the load gate and re-enables both pull directions, then takes the same
				// locating / failed-fix / load branches as the tabs for whichever tab is current.
				loadState = 2;
				listView.setMode(PullToRefreshBase.Mode.BOTH);
				if(latitude == -1 && longitude == -1){
					listView.showLoading("");
				}else {
					if(longitude == 0 || latitude == 0){
						listView.onRefreshComplete();
						refreshLocation();
					}else 
					if( isVideoMode ){
						NearVideoManager.getInstance().load(latitude, longitude);
					}else{
						NearUserManager.getInstance().load(latitude, longitude);
					}
				}
				// Hidden in every branch; the list's own loading or error state shows instead.
				emptyView.setVisibility(View.GONE);
			}
		});

		listView = (ExtPullListView) rootView.findViewById(R.id.list_view);
		 
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setAdapter(videoAdapter);
		// Both overrides act only while the list reports it is refreshing. a() calls load() with
		// the stored coordinates, b() calls loadMore(), and each re-locates instead when its
		// coordinate check finds a 0.
		listView.setOnRefreshListener(new PullToRefreshBase.com1() {
			@Override
			public void a() {
				if(listView.isRefreshing()){
					if(longitude == 0 || latitude == 0){
						listView.onRefreshComplete();
						refreshLocation();
					}else {
					// Restores pulling from the end, which onFinish turns off.
					listView.setMode(PullToRefreshBase.Mode.BOTH);
					if( isVideoMode ){
						NearVideoManager.getInstance().load(latitude, longitude);
					}else{
						NearUserManager.getInstance().load(latitude, longitude);
					}
					}
				}
			}
			
			@Override
			public void b() {				
				if(listView.isRefreshing()){
					if(longitude == 0 || longitude == 0){
						listView.onRefreshComplete();
						refreshLocation();
					}else
					if( isVideoMode ){
						NearVideoManager.getInstance().loadMore();
					}else{
						NearUserManager.getInstance().loadMore();
					}
				}
			}
		});
		listView.setOnScrollListener(scrollListener);
		return rootView;
	}
	 
	
	
	@Override
	public void onStart() {
		LogUtil.log("parent...", "onStart " + this.toString());
		super.onStart();
	}
	
	@Override
	public void onDestroy() {
		LogUtil.log("parent...", "onDestroy " + this.toString());
		// The singleton managers outlive this fragment, so their listeners are cleared before the
		// controllers and the location helper are released.
		NearVideoManager.getInstance().setLoadListener(null);
		NearUserManager.getInstance().setLoadListener(null);
		videoController.release();
		peopleController.release();
		locationHelper.release();
		super.onDestroy();
	}
	
	@Override
	public void onStop() {
		LogUtil.log("parent...", "onStop  " + this.toString());
		super.onStop();
	}
	
	@Override
	public void onDestroyView() {
		LogUtil.log("parent...", "onDestroyView  " + this.toString());
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		// Each controller is both paused and stopped here, while onResume only unpauses them.
		videoController.setPaused(true);
		videoController.stop();
		peopleController.setPaused(true);
		peopleController.stop();
		super.onPause();
		LogUtil.log("parent...", "onPause " + this.toString());
	}
	
	/**
	 * Marks the video tab as selected by giving it the selected text and background colours, and
	 * gives the people tab the same two colours swapped.
	 */
	final void selectVideoTab(){
		Resources res = getResources();
		videoTab.setTextColor(res.getColor(R.color.tab_selected_text));
		videoTab.setBackgroundColor(res.getColor(R.color.tab_selected_bg));
		peopleTab.setTextColor(res.getColor(R.color.tab_selected_bg));
		peopleTab.setBackgroundColor(res.getColor(R.color.tab_selected_text));
	}
	
	final void selectPeopleTab(){
		Resources res = getResources();
		peopleTab.setTextColor(res.getColor(R.color.tab_selected_text));
		peopleTab.setBackgroundColor(res.getColor(R.color.tab_selected_bg));
		videoTab.setTextColor(res.getColor(R.color.tab_selected_bg));
		videoTab.setBackgroundColor(res.getColor(R.color.tab_selected_text));
	}
	
	/**
	 * Shows the error state with an empty message while locating again. Because a coordinate is 0,
	 * the callback's isStart is true, so a successful fix loads the current tab if loadState is 2.
	 */
	final void refreshLocation(){
		listView.showError("");
		locationHelper.locate();
	}
}
