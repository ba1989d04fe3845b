/*
 * Shows the signed-in user's score screen: a header with avatar, name and sex icon taken from
 * UserPrefs, a score total, and a pull-to-refresh list of score entries filled by the MyScoreItems
 * singleton. onCreate wires the views, starts loading the first page and installs the refresh
 * callbacks. Results come back through itemListener, which adds each ScoreInfo to the adapter,
 * redraws the list and closes the refresh indicator. The shared loading flag is set when a load
 * starts and cleared when a page, the whole load or an error ends, so the refresh callbacks skip
 * starting a second load while one is running.
 */
package com.rd.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rd.image.ImageLoader2;
import com.rd.image.ImageOptions;
import com.rd.dialog.Dialogs;
import com.rd.user.UserPrefs;
import com.rd.lib.ui.ExtButton;
import com.landerix.kx.ui.ExtTextView;
import com.rd.model.MyScoreItems;
import com.rd.model.ScoreInfo;
import com.rd.model.ScoreItemInfoLoadListener;
import com.rd.ui.CircleImageView;
import com.rd.ui.ScoreView;
import com.landerix.lib.R;

public class ScoreActivity extends Activity {
	private ScoreView headerView;
	private PullToRefreshListView listView;
	private CircleImageView avatarView;
	private ImageLoader2 imageLoader;

	ExtTextView titleText;
	private ExtButton backButton;
	private ExtButton rightButton;
	private TextView scoreText;

	ScoreAdapter adapter;

	/**
	 * True from onStart until onGetPageFinish, onFinish or onError; both refresh callbacks in
	 * onCreate check it and do nothing while it is set.
	 */
	boolean loading = false;

	private ScoreItemInfoLoadListener itemListener = new ScoreItemInfoLoadListener() {

		@Override
		public void onStart() {
			loading = true;
		}

		@Override
		public void onGetPageStart() {
			// The indicator is switched on through a post that runs 100 ms later on the list's
			// message queue rather than directly.
			listView.postDelayed(new Runnable() {

				@Override
				public void run() {
					listView.setRefreshing();
				}
			}, 100);
		}

		@Override
		public void onGetPageFinish() {
			// Items arrive one by one through onGotVideoItem without a redraw; this single notify
			// shows the whole page at once.
			adapter.notifyDataSetChanged();
			listView.postDelayed(new Runnable() {

				@Override
				public void run() {
					listView.onRefreshComplete();
				}
			}, 100);
			loading = false;
		}

		@Override
		public void onGotVideoItem(ScoreInfo info) {
			adapter.add(info);
		}

		@Override
		public void onFinish() {
			loading = false;
			listView.postDelayed(new Runnable() {

				@Override
				public void run() {
					listView.onRefreshComplete();
					Dialogs.showToast(ScoreActivity.this, null, "积分记录全部加载完毕", 1000);
				}
			}, 500);
		}

		@Override
		public void onError(String error) {
			loading = false;
			listView.postDelayed(new Runnable() {

				@Override
				public void run() {
					listView.onRefreshComplete();
				}
			}, 100);
			// The error toast shows at once, while the refresh indicator is closed 100 ms later by
			// the post above.
			Dialogs.showToast(ScoreActivity.this, null, error, 1000);

		}

		@Override
		public void getVipimg(String url) {

		}

		@Override
		public void getVipfg(String url) {

		}

		@Override
		public void getVipbg(String url) {

		}

		@Override
		public void getScore(final int score, final int max) {
			scoreText.postDelayed(new Runnable() {

				@Override
				public void run() {
					// Without a maximum the score is shown against itself
					int score2 = max == 0 ? score : max;
					// For score 50 and max 0 the text reads 50/50; for score 50 and max 200 it
					// reads 50/200.
					scoreText.setText(score + "/" + score2);
				}
			}, 300);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_score);
		headerView = new ScoreView(this, itemListener);

		ImageOptions.Builder builder = new ImageOptions.Builder(
				ScoreActivity.this, "http_head_thumbnail");
		builder.setMemoryCachePercent(0.1f);
		imageLoader = new ImageLoader2(ScoreActivity.this, 150, 150);
		avatarView = (CircleImageView) findViewById(R.id.avatar);
		imageLoader.init();
		imageLoader.setLoadingImage(R.drawable.main_video_head_def);
		imageLoader.addImageCache(ScoreActivity.this, builder);
		// The avatar URL from UserPrefs is loaded one second later into the circular view, which
		// shows the loading image set above until then.
		avatarView.postDelayed(new Runnable() {

			@Override
			public void run() {
				imageLoader.loadImage(UserPrefs.getInstance().getAvstar(), avatarView);
			}
		}, 1000);

		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.score_header_container);
		linearLayout.addView(headerView);
		titleText = (ExtTextView) findViewById(R.id.user_name);
		titleText.setText(UserPrefs.getInstance().getUserName());
		if (UserPrefs.getInstance().getSex() == 0) {

			titleText.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.my_video_userinfo_sex_male, 0, 0, 0);
		} else {

			titleText.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.my_video_userinfo_sex_female, 0, 0, 0);
		}
		// Created before the first load is started below, because itemListener adds every received
		// ScoreInfo to it.
		adapter = new ScoreAdapter(ScoreActivity.this);
		scoreText = (TextView) findViewById(R.id.score_text);
		backButton = (ExtButton) findViewById(R.id.back_button);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rightButton = (ExtButton) findViewById(R.id.right_button);
		rightButton.setVisibility(View.INVISIBLE);
		ExtTextView tv = (ExtTextView) findViewById(R.id.title_text);
		tv.setText(R.string.score_title);

		listView = (PullToRefreshListView) findViewById(R.id.score_list);

		((ListView) listView.getRefreshableView()).addHeaderView(getLayoutInflater().inflate(
				R.layout.score_list_header, null));
		listView.setMode(PullToRefreshBase.Mode.BOTH);

		ListView list = listView.getRefreshableView();
		list.setAdapter(adapter);

		// Requests the first page and turns the refresh indicator on at once, before any listener
		// callback arrives.
		MyScoreItems.getInstance().startGetPageVideos();
		listView.setRefreshing();

		listView.a(new PullToRefreshBase.com2<ListView>() {

			@Override
			public void a() {
				// Empties the adapter and reloads from the first page, setting both refresh
				// directions on again.
				if (!loading) {
					adapter.clear();
					listView.setMode(PullToRefreshBase.Mode.BOTH);
					MyScoreItems.getInstance().startGetPageVideos();
				}
			}

			@Override
			public void b() {
				// Asks for the following page, whose items are appended to the rows already in the
				// adapter.
				if (!loading) {
					MyScoreItems.getInstance().nextPage();

				}
			}
		});
	}
}
