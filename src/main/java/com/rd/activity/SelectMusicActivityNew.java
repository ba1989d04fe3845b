/*
 * Two-tab music picker in a pager that does not swipe. Tab 0 is local music in MyMusicFragment,
 * and tab 1 is web music in WebMusicFragment. The fragments report back by broadcasts, which are
 * received only while the activity is resumed; these change the title, the confirm button's text
 * and colour, the chosen web song and whether the control bar is shown. Confirming takes a
 * "path,name,duration" string from the current tab and returns it as result extras. Back can
 * instead return the old music path.
 */
package com.rd.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.rd.dialog.Dialogs;
import com.rd.dialog.Logger2;
import com.rd.lib.ui.ExtButton;
import com.rd.ui.ExtViewPagerNoScroll;
import com.rd.ui.MyRadioBtn;
import com.landerix.lib.R;

import java.io.File;
import java.util.ArrayList;

/**
 * 选择音乐.
 * 
 */
public class SelectMusicActivityNew extends FragmentActivity {

	public SelectMusicActivityNew() {
	}

	private ExtViewPagerNoScroll viewPager;
	private String oldMusicPath;
	private MusicPagerAdapter pagerAdapter;
	private View pagerContainer;
	private int scanType;
	private TextView titleView;

	private MusicActionReceiver musicReceiver;
	private IntentFilter receiverFilter;
	/**
	 * Shown as the title on tab 1 until a title broadcast replaces it.
	 */
	private String title = "选择音乐人";
	WebMusicFragment webMusicFragment;
	protected String webMusicPath;
	MyMusicFragment myMusicFragment;
	MyRadioBtn myMusicTab;
	MyRadioBtn downloadTab;
	private ExtButton confirmButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_music);

		// The four actions match the branches in MusicActionReceiver. The receiver is registered
		// only from onResume to onPause, so broadcasts sent while paused are missed.
		musicReceiver = new MusicActionReceiver();
		receiverFilter = new IntentFilter();
		receiverFilter.addAction("完成按钮");
		receiverFilter.addAction("标题栏");
		receiverFilter.addAction("webmusicinfo");
		receiverFilter.addAction("隐藏控制按钮");

		// May be null. In onBackPressed, new File(null) throws, which is caught and treated as a
		// missing file.
		oldMusicPath = getIntent().getStringExtra("oldMusic");
		scanType = getIntent().getIntExtra("scantype", 0);
		pagerContainer = findViewById(R.id.music_control_bar);
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText(R.string.select_music);
		confirmButton = (ExtButton) findViewById(R.id.btn_right);
		confirmButton.setText("完成");
		confirmButton.setBackgroundResource(0);
		confirmButton.setVisibility(View.VISIBLE);
		findViewById(R.id.btn_back).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						onBackPressed();
					}
				});
		confirmButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				confirmSelection();
			}
		});
		myMusicTab = (MyRadioBtn) findViewById(R.id.tab_my_music);
		myMusicTab.setTextRes(R.string.my_music);
		downloadTab = (MyRadioBtn) findViewById(R.id.tab_download_music);
		downloadTab.setTextRes(R.string.download_more_music);
		myMusicTab.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clicking the tab that is already selected does nothing.
				if (!myMusicTab.isTabSelected()) {
					selectTab(0);
					myMusicFragment.setCheckable(true);
				}
			}
		});
		downloadTab.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!downloadTab.isTabSelected())
					selectTab(1);
			}
		});
		viewPager = (ExtViewPagerNoScroll) findViewById(R.id.music_pager);
		viewPager.setFastSwipe();
		// The adapter's constructor creates both fragments, so it must run before
		// selectTab(scanType); otherwise selectTab would use null fragments.
		pagerAdapter = new MusicPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

				selectTab(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		selectTab(scanType);

	}

	@Override
	protected void onResume() {
		registerReceiver(musicReceiver, receiverFilter);
		super.onResume();
	}

	private boolean panelVisible = true;

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(musicReceiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		musicReceiver = null;

	}

	/**
	 * Both fragments are built at once in a fixed order, so a page index is the same as a tab
	 * index.
	 */
	private final class MusicPagerAdapter extends FragmentPagerAdapter {

		public MusicPagerAdapter(FragmentManager fm) {
			super(fm);
			myMusicFragment = new MyMusicFragment();
			myMusicFragment.setFolderPath(oldMusicPath);

			webMusicFragment = new WebMusicFragment();
			webMusicFragment.setFansActivityClassName(webMusicPath);

			fragments.add(myMusicFragment);
			fragments.add(webMusicFragment);

		}

		/**
		 * Java runs field initializers before the constructor body, so this list exists when the
		 * constructor adds to it.
		 */
		private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

	}

	private final class MusicActionReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// The title is always stored, but it is shown only while the web tab is current; tab 0
			// keeps the fixed title.
			if (intent.getAction().equals("标题栏")) {
				title = intent.getStringExtra("内容");
				if (viewPager.getCurrentItem() == 1) {
					titleView.setText(title);
				} else {
					titleView.setText(R.string.select_music);
				}

			} else if (intent.getAction().equals("完成按钮")) {
				confirmButton.setText(intent.getStringExtra("内容"));

			} else if (intent.getAction().equals("webmusicinfo")) {
				// Only the colour shows whether a web song is chosen. A click still reaches
				// confirmSelection, which shows a dialog when the value is empty.
				webMusicInfo = intent.getStringExtra("内容");
				if (TextUtils.isEmpty(webMusicInfo)) {
					confirmButton.setTextColor(getResources().getColor(
							R.color.confirm_disabled));
				} else {
					confirmButton.setTextColor(getResources().getColor(
							R.color.confirm_enabled));
				}
			} else if (intent.getAction().equals("隐藏控制按钮")) {
				// Stored so that selectTab(1) can apply it again later; tab 0 always shows the
				// bar.
				panelVisible = intent.getBooleanExtra("是否显示", true);
				pagerContainer.setVisibility(panelVisible ? View.VISIBLE
						: View.GONE);
			} else {
				Logger2.log("weizhi ...", intent.getAction());
			}

		}

	}

	/**
	 * Each tab sets both tab icons, the confirm colour, the title and the control bar. Moving to
	 * tab 1 pauses the local list and makes it not checkable; moving to tab 0 closes the web music
	 * page and refreshes the local list.
	 */
	private void selectTab(int index) {
		switch (index) {
		case 0:
			myMusicTab.setSelectedWithIcon(true, R.drawable.mymusic_p);
			downloadTab.setSelectedWithIcon(false, R.drawable.downmoremusic_n);
			webMusicFragment.closeMusicPage();
			myMusicFragment.setCheckable(true);
			confirmButton.setTextColor(getResources().getColor(R.color.confirm_enabled));
			titleView.setText(R.string.select_music);
			pagerContainer.setVisibility(View.VISIBLE);
			myMusicFragment.refresh();
			break;
		case 1:
			myMusicTab.setSelectedWithIcon(false, R.drawable.mymusic_n);
			downloadTab.setSelectedWithIcon(true, R.drawable.downmoremusic_p);
			myMusicFragment.pauseAdapter();
			myMusicFragment.setCheckable(false);
			titleView.setText(title);
			
			if(!TextUtils.isEmpty(webMusicInfo)){
				confirmButton.setTextColor(getResources().getColor(R.color.confirm_enabled));
			}else{
			confirmButton.setTextColor(getResources().getColor(R.color.confirm_disabled));
			}
			pagerContainer.setVisibility(panelVisible ? View.VISIBLE
					: View.GONE);
			break;
		default:
			break;
		}

		// onPageSelected calls selectTab. This check stops that call from setting the page again
		// and starting a loop.
		if (viewPager.getCurrentItem() != index)
			viewPager.setCurrentItem(index, true);
	}

	private String webMusicInfo;

	protected final void confirmSelection() {
		int currentItem = viewPager.getCurrentItem();
		String selectedInfo;
		if (currentItem == 1) {
			selectedInfo = webMusicInfo;
		} else {
			selectedInfo = myMusicFragment.getCurrentPath();
		}
		finishWithMusic(selectedInfo);
	}

	/**
	 * Expects "path,name,duration": index 0 is the path, 1 the name and 2 the duration, passed as
	 * a String. For example, "a.mp3,Song,180000" returns a.mp3, Song and "180000". An empty value,
	 * or one with no comma, shows a dialog and the activity stays open.
	 */
	private void finishWithMusic(String musicInfo) {
		if (!TextUtils.isEmpty(musicInfo) && musicInfo.contains(",")) {
			String[] info = musicInfo.split(",");
			Intent it = new Intent();
			it.putExtra("musicPath", info[0]);
			it.putExtra("musicDuration", info[2]);
			it.putExtra("musicName", info[1]);
			setResult(RESULT_OK, it);
			finish();
		} else {
			Dialogs.showTitledTwoButtonDialog(SelectMusicActivityNew.this,
					"选择音乐", "请选择一首音乐！", "", null, "", null);
		}
	}

	@Override
	public void onBackPressed() {

		// On tab 1, WebMusicFragment.handleBackPressed decides: false means it used the press
		// itself. When leaving, an old file that still exists is returned with code 30. Otherwise
		// the local tab's current path goes through finishWithMusic, which may show a dialog
		// instead of closing.
		if (viewPager.getCurrentItem() == 0 || webMusicFragment.handleBackPressed()) {
			boolean exists;
			try {
				File file = new File(oldMusicPath);
				exists = file.exists();
			} catch (Exception e) {
				e.printStackTrace();
				exists = false;
			}
			if (exists) {
				Intent intent = new Intent();
				intent.putExtra("musicPath", oldMusicPath);
				this.setResult(30, intent);
				this.finish();
				super.onBackPressed();
			} else {

				String currentPath = myMusicFragment.getCurrentPath();
				finishWithMusic(currentPath);
			}
		}

	}

}
