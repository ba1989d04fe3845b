/*
 * Shows the current user's friend list in a pull-to-refresh list, with 108 by 108 thumbnails
 * loaded through ImageLoader2. The shared FriendListLoader does the fetching and reports through
 * friendListener, which fills the adapter and drives the list's loading, message and refresh
 * states. Pulling from the start reruns the search, and pulling from the end asks the loader for
 * the next page until it reports completion. The image loader is paused and flushed on pause,
 * resumed on resume, and its cache is closed on destroy.
 */
package com.rd.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.rd.image.ImageOptions;
import com.rd.image.ImageLoader2;
import com.rd.dialog.AppUtils;
import com.rd.friend.FriendListLoader;
import com.rd.friends.FriendListAdapter2;
import com.rd.user.UserPrefs;
import com.rd.model.FriendItemInfo;
import com.rd.model.ItemLoadListener;
import com.rd.ui.ExtPullListView;
import com.landerix.lib.R;

import java.util.ArrayList;

public class Message_chat extends Activity {
	ExtPullListView listView;
	FriendListAdapter2 adapter;
	ImageLoader2 imageLoader;;
	/**
	 * The loading indicator and the error text are shown only while the adapter is empty. A failed
	 * refresh or next page therefore leaves items already on screen and just ends the refresh
	 * animation.
	 */
	ItemLoadListener<FriendItemInfo> friendListener = new ItemLoadListener<FriendItemInfo>() {

		@Override
		public void onStart() {
			int size = adapter.getCount();
			if (size == 0) {
				listView.showLoading("加载好友中...");
			}
		}

		@Override
		public void getSize(int size) {

		}

		@Override
		public void onRefreshItems(ArrayList<FriendItemInfo> listItems) {
			adapter.addItems(listItems);

		}

		@Override
		public void onFinish() {
			
			// Once the loader reports completion, pulling from the end is turned off by limiting
			// the mode to PULL_FROM_START; a refresh pull restores BOTH.
			listView.refreshComplete();
			listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			AppUtils.showMessage(Message_chat.this, "加载全部完毕");
			listView.hideLoading();
		}

		@Override
		public void onClear() {
			adapter.clear();
		}

		@Override
		public void onException(String error) {
			listView.refreshComplete();
			int size = adapter.getCount();
			if (size == 0) {
				listView.showLoadingMessage(error);
			}
		}

		@Override
		public void onPageFinish() {
			int size = adapter.getCount();
			if (size == 0) {
				listView.hideLoading();
			}
			listView.refreshComplete();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.landerix.lib.R.layout.message_chat);
		ImageOptions.Builder build = new ImageOptions.Builder(this,
				"http_idol_thumbnail");
		build.setCachePercent(0.1F);
		imageLoader = new ImageLoader2(this, 108, 108);
	
		imageLoader.init();
		imageLoader.setLoadingImage(R.drawable.my_video_user_head_def);
		imageLoader.addImageCache(this, build);

		View button = findViewById(R.id.back_button);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("私信");
		listView = (ExtPullListView) findViewById(R.id.friend_list);
		adapter = new FriendListAdapter2(this, imageLoader);
		listView.setAdapter(adapter);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new PullToRefreshBase.com2() {

			@Override
			public void a() {// 刷新
				if (!listView.canRefresh()) {
					return;
				}
				listView.setMode(PullToRefreshBase.Mode.BOTH);
				loadFriends();
			}

			@Override
			public void b() {// 加载更多
				if (!listView.canRefresh()) {
					return;
				}
				FriendListLoader.getInstance().loadNext();
			}
		});

		listView.setVisibility(View.VISIBLE);
		// The listener is set before the first search so its callbacks reach this screen's adapter
		// from the start.
		FriendListLoader.getInstance().setListener(friendListener);
		loadFriends();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Searches with the logged-in user's id; the results arrive through whatever listener the
	 * shared loader holds.
	 */
	static void loadFriends() {
		FriendListLoader.getInstance().search(UserPrefs.getInstance().getUserId());
	}

	public void onPause() {
		imageLoader.setPaused(true);
		imageLoader.flushCache();
		super.onPause();
	};

	@Override
	public void onResume() {
		imageLoader.setPaused(false);
		super.onResume();
	}

	protected void onDestroy() {
		imageLoader.closeCache();
		super.onDestroy();
	}
}
