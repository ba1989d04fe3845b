/*
 * Lets the user pick a music track from either a scanned-folder list or the device media library,
 * preview it, and hand the choice back to the caller. A tap on a row goes through onTrackSelected,
 * which updates the per-track selected flags, opens the range panel, builds a RangeSlider in scan
 * mode only, and then calls playTrack. Moving the slider seeks the shared static MediaPlayer and
 * queues a PauseHandler message, so playback stops once the chosen span has played. switchMode
 * swaps the visible list and clears the flags of the list being left, and the first entry into
 * scan mode starts a background scan. The player is created in onStart and released in onStop, so
 * playback calls only work between those two callbacks.
 */
package com.landerix.kx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rd.dialog.Dialogs;
import com.rd.dialog.TaskExecutor;
import com.rd.dialog.TimeUtil;
import com.landerix.kx.model.MusicLibrary;
import com.landerix.kx.model.MusicTrack;
import com.rd.ui.BounceListView;
import com.rd.lib.ui.ExtButton;
import com.landerix.kx.ui.LetterlistView;
import com.landerix.kx.ui.MyRadioButton;
import com.landerix.kx.ui.RangeSlider;
import com.landerix.kx.ui.RangeSlider.RangeChangeListener;
import com.landerix.kx.ui.RotateRelativeLayout;

import java.io.IOException;
import java.util.HashMap;

public class SelectMusicActivity extends BaseActivity {
	/**
	 * Static so the static PauseHandler can reach it; it is null outside onStart..onStop, which is
	 * why playTrack and PauseHandler check for null first.
	 */
	private static MediaPlayer mediaPlayer;
	/**
	 * currentMode starts at 0, which matches neither constant, so the first switchMode call never
	 * returns early.
	 */
	static int MODE_SCAN = 1;
	static int MODE_LIBRARY = 2;
	private ExtButton backButton, okButton;
	private TextView titleView;
	private MyRadioButton scanTabButton;
	private MyRadioButton libraryTabButton;
	
	private MusicListAdapter scannedAdapter;
	private MusicListAdapter libraryAdapter;
	
	/**
	 * Range bounds in the units of MusicTrack.getDuration, which are also passed to seekTo;
	 * endTime 0 means "whole track" to setupRangeSlider, and confirmSelection returns it unchanged
	 * if the slider was never moved.
	 */
	private int startTime;
	private int endTime;
	/**
	 * Uptime in ms of the last showCutTip report; starts at 0.
	 */
	private long lastToastTime;
	
	private ViewGroup rangeContainer;
	private ViewGroup bottomPanel;
	private RangeSlider<Integer> rangeSlider;
	
	private TextView selectedNameView;
	private TextView rangeText;
	
	private String selectedPath;
	/**
	 * Selection before the latest tap, captured by onTrackSelected so playTrack can tell a second
	 * tap on the same row.
	 */
	private String lastPath;
	private int currentMode;

	private BounceListView libraryList;
	BounceListView scanList;
	private MusicLibrary mediaStoreSongs;
	/**
	 * Starts empty and is filled only by scanTask; an empty list is what makes switchMode start a
	 * scan.
	 */
	private MusicLibrary scannedSongs = new MusicLibrary();
	/**
	 * Path from the "oldMusic" extra, or the first library track; the back button returns it as
	 * is.
	 */
	String initialPath;
	TextView letterHint;
	private LetterlistView letterList;
	/**
	 * First letter to list position, replaced whole by scanTask from the background thread.
	 */
	HashMap<Character, Integer> letterIndex = new HashMap<Character, Integer>();
	/**
	 * Cleared by restoreOldSelection when the old track is in the library, so scanTask then leaves
	 * the title view alone.
	 */
	private boolean defaultToScan = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_select_music);
		
		rangeText = (TextView) findViewById(R.id.tvTimeRange);
		rangeContainer = (ViewGroup) findViewById(R.id.rlRangeContainer);
		bottomPanel = (ViewGroup) findViewById(R.id.music_select_panel);
		selectedNameView = (TextView) findViewById(R.id.tv_selected_music);
		scanTabButton = (MyRadioButton) findViewById(R.id.btn_scan_mode);
		scanTabButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchMode(MODE_SCAN, true);
			}
		});

		libraryTabButton = (MyRadioButton) findViewById(R.id.btn_library_mode);
		libraryTabButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchMode(MODE_LIBRARY, true);
			}
		});

		libraryList = (BounceListView) findViewById(R.id.list_music_library);
		scanList = (BounceListView) findViewById(R.id.list_scan_folder);
		scanList.setFastScrollEnabled(true);

		scannedAdapter = new MusicListAdapter(SelectMusicActivity.this, true);
		libraryAdapter = new MusicListAdapter(SelectMusicActivity.this, false);

		// The letter hint is added straight to the window, not the layout, and is not focusable or
		// touchable, so it floats over the list without taking taps; 4 is View.INVISIBLE.
		letterHint = (TextView) LayoutInflater.from(SelectMusicActivity.this).inflate(R.layout.letter_pop_view, null);
		letterHint.setVisibility(4);
		WindowManager.LayoutParams pageParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		((WindowManager)getSystemService(Context.WINDOW_SERVICE)).addView(letterHint,pageParams);

		letterList = (LetterlistView) findViewById(R.id.list_letterListView);
		letterList.setOnLetterChangedListener(new LetterlistView.OnLetterChangedListener() {

			@Override
			public void onLetterSelected(String s) {
				// A letter with no index entry leaves the scroll position as it is, but the hint
				// is still shown.
				char letter = s.charAt(0);
				if(letterIndex.get(letter) != null){
					scanList.setSelection(letterIndex.get(letter));
				}
				letterHint.setText(s);
				letterHint.setVisibility(View.VISIBLE);
			}

			@Override
			public void onTouchReleased() {
				letterHint.setVisibility(4);
			}
		});
		scannedAdapter.notifyDataSetChanged();
			
		// The library loads on the UI thread before any tab is chosen; an empty result swaps the
		// list for a tip.
		mediaStoreSongs = new MusicLibrary();  
		mediaStoreSongs.load(getApplicationContext());
		if(mediaStoreSongs.size() == 0){
			findViewById(R.id.library_tip).setVisibility(View.VISIBLE);
			libraryList.setVisibility(View.GONE);
		}
		libraryAdapter.notifyDataSetChanged();

		initialPath = getIntent().getStringExtra("oldMusic");
		// With no old path the fallback stays empty when the library is empty, and no tab is
		// switched here, so currentMode stays 0 until a tab is tapped.
		if(TextUtils.isEmpty(initialPath)){
			if(mediaStoreSongs.size() != 0){
				initialPath = mediaStoreSongs.get(0).getPath();
			}
		}else{
			restoreOldSelection();
		}
		
		titleView = (TextView)findViewById(R.id.public_titlebar_tv);
		titleView.setText(R.string.activity_label_select_music);
		backButton = (ExtButton)findViewById(R.id.public_titlebar_btnback);
		backButton.setBackgroundResource(R.drawable.public_title_bar_back);
		backButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0){
				// Back returns the initial path under result code 30, not RESULT_OK, and sends no
				// range or title.
				Intent data = new Intent();
				data.putExtra("musicPath", initialPath);
				setResult(30,data);
				finish();
			}
		});
		okButton = (ExtButton)findViewById(R.id.public_titlebar_btnok);
		okButton.setBackgroundResource(R.drawable.public_title_bar_btn_ok);
		okButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0){
				confirmSelection();
			}
		});
		
		scanList.setAdapter(scannedAdapter);
		// Both lists route to onTrackSelected, which reads the position against the adapter of
		// currentMode, not against the list that was tapped.
		scanList.setOnItemClickListener(new AdapterView.OnItemClickListener(){				
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				onTrackSelected(position);
			}
		});

		libraryList.setAdapter(libraryAdapter);
		libraryList.setOnItemClickListener(new AdapterView.OnItemClickListener(){				
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				onTrackSelected(position);
			}
		});
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		// Stops preview and drops any pending range-end message so nothing queued earlier acts
		// after the page leaves the screen.
		mediaPlayer.stop();
		PauseHandler.getInstance().removeMessages(0);
	}

	@Override
	protected void onStart(){
		super.onStart();
		// A fresh player per onStart, paired with release and null in onStop.
		mediaPlayer = new MediaPlayer();
	}
	
	@Override
	protected void onStop(){
		super.onStop();
		mediaPlayer.release();
		mediaPlayer = null;
	}
	
	protected final void confirmSelection() {
		// Both dialog buttons get empty labels and no listeners.
		if(TextUtils.isEmpty(selectedPath)){
			Dialogs.showTitledTwoButtonDialog(SelectMusicActivity.this, "温馨提示", "请选择一条音乐", "", null, "", null);
		}else{
			Intent data = new Intent();
			data.putExtra("musicPath", selectedPath);
			data.putExtra("startTime", startTime);
			data.putExtra("endTime", endTime);
			// The title comes from the current mode's list only, so it is null if the path belongs
			// to the other list.
			data.putExtra("musicName",findTitleByPath(selectedPath));
			setResult(Activity.RESULT_OK, data);
			finish();
		}
	}
	
	/**
	 * Linear scan where the last match wins; returns null for an empty path or while currentMode
	 * is 0.
	 */
	private String findTitleByPath(String path) {
		String result = null;
		if(!TextUtils.isEmpty(path)){
			if(currentMode == MODE_SCAN){
				for(MusicTrack track : scannedSongs){
					if(track.getPath().equals(path)){
						result = track.getTitle();
					}
				}
			}else if(currentMode == MODE_LIBRARY){
				for(MusicTrack track : mediaStoreSongs){
					if(track.getPath().equals(path)){
						result = track.getTitle();
					}
				}
			}
		}
		return result;
	}

	protected final void showCutTip() {
		// Reports at most once per 5000 ms of uptime: calls at 10000 and 13000 report only the
		// first, and a call at 15001 reports again.
		if(SystemClock.uptimeMillis() - lastToastTime > 5000){
			com.umeng.aux.aux_2.b(SelectMusicActivity.this, "截取本地音乐");
			lastToastTime = SystemClock.uptimeMillis();
		}
	}

	/**
	 * Built fresh for each scan-mode selection with bounds 0..duration; e.g. duration 180000 with
	 * start 0 and end 0 gives thumbs at 0 and 180000 and label text for 0/180000.
	 */
	private void setupRangeSlider() {
		ViewGroup container = (ViewGroup) findViewById(R.id.rlRangeSlider);
		rangeSlider = new RangeSlider<>(0, getSelectedDuration(),this);
		rangeSlider.setVisibility(View.VISIBLE);
		rangeSlider.setMinValue(startTime);
		rangeSlider.setMaxValue(endTime == 0 ? getSelectedDuration() : endTime);
		rangeText.setText(""+TimeUtil.formatTime(startTime) +"/"+TimeUtil.formatTime(endTime == 0 ? getSelectedDuration() : endTime));
		rangeSlider.setOnRangeChangeListener(new RangeChangeListener() {
			@Override
			public void onRangeChanged(Object minValue, Object maxValue) {
				Integer min = (Integer)minValue;
				Integer max = (Integer)maxValue;
				Log.i("SelectMusicActivity", "User selected new range values: MIN=" + minValue + ", MAX=" + maxValue);
				// Storing the range, seeking to its start and restarting if paused lets the user
				// hear the new span at once.
				startTime = min;
				endTime = max;
				mediaPlayer.seekTo(startTime);
				if(!mediaPlayer.isPlaying()){
					mediaPlayer.start();
				}
				PauseHandler pause = PauseHandler.getInstance();
				// Replaces any pending range-end message with one carrying the span length: min
				// 30000 and max 90000 queue obj 60000, so playback pauses 60000 ms later.
				pause.removeMessages(0);
				pause.sendMessage(pause.obtainMessage(0,(endTime - startTime)));
				rangeText.setText(""+TimeUtil.formatTime(min) +"/"+TimeUtil.formatTime(max));
				showCutTip();
			}

		});
		container.addView(rangeSlider);
		rangeSlider.setVisibility(View.VISIBLE);
		rangeText.setVisibility(View.VISIBLE);
	}

	/**
	 * Duration of the selected track looked up in the current mode's list; 0 when nothing matches,
	 * which gives a slider of 0..0.
	 */
	private int getSelectedDuration() {
		if(selectedPath == null){
			return 0;
		}

		MusicTrack track = null;
		if(currentMode == MODE_SCAN){
			for(MusicTrack item : scannedSongs){
				if(selectedPath.equals(item.getPath())){
					track = item;
				}
			}
		}else if(currentMode == MODE_LIBRARY){
			for(MusicTrack item : mediaStoreSongs){
				if(selectedPath.equals(item.getPath())){
					track = item;
				}
			}
		}
		return (track == null ? 0 : track.getDuration());
	}

	protected final void onTrackSelected(int position) {
		// The old slider is only hidden and dropped, not removed from its container.
		if(rangeSlider != null){
			rangeSlider.setVisibility(View.GONE);
			rangeSlider = null;
		}
		
		// Saved before selectedPath is overwritten, for playTrack's same-row toggle.
		lastPath = selectedPath;
		startTime = 0;
		endTime = 0;
		// On the first selection the bottom panel slides down by the range container's height over
		// 300 ms, and the container appears at 410 ms, just after the slide ends.
		if(rangeContainer.getVisibility() == View.GONE){
			TranslateAnimation slide = new TranslateAnimation(bottomPanel.getLeft(), bottomPanel.getLeft(), 0, rangeContainer.getHeight());
			slide.setDuration(300);
			bottomPanel.startAnimation(slide);
			new Handler().postDelayed(new Runnable(){
				@Override
				public void run() {
					rangeContainer.setVisibility(View.VISIBLE);
				}}, 410);
		}
		 
		if(currentMode == MODE_SCAN){
			selectedNameView.setText(((MusicTrack) scannedAdapter.getItem(position)).getTitle());
			MusicTrack track = (MusicTrack) scannedAdapter.getItem(position);
			selectedPath = track.getPath();
			// Exactly one scanned track (matched by id) stays selected, and every library track is
			// cleared so the two lists never both show a selection.
			track.setSelected(true);
			for(MusicTrack item : scannedSongs){
				if(item.getId() != track.getId()){
					item.setSelected(false);
				}
			}
			for(MusicTrack item : mediaStoreSongs){
				item.setSelected(false);
			}
			TranslateAnimation animation = new TranslateAnimation(0, 0, selectedNameView.getTop()+20, 0);
			animation.setFillAfter(true);
			animation.setDuration(300);
			selectedNameView.startAnimation(animation);
			// Only scan mode gets a range slider; library selections keep the 0/0 range.
			setupRangeSlider();
		}else if(currentMode == MODE_LIBRARY){
			selectedNameView.setText(((MusicTrack) libraryAdapter.getItem(position)).getTitle());
			MusicTrack track = (MusicTrack) libraryAdapter.getItem(position);
			selectedPath = track.getPath();
			track.setSelected(true);
			for(MusicTrack item : mediaStoreSongs){
				// Compares path references, not contents, to decide which library tracks to clear.
				if(item.getPath() != track.getPath()){
					item.setSelected(false);
				}
			}
			if(scannedSongs != null){
				for(MusicTrack item : scannedSongs){
					item.setSelected(false);
				}
			}
		}

		// Plays or toggles using the same position against the current mode's adapter.
		playTrack(position);
		Log.d("SelectMusicActivity", "选中的音乐路径为："+selectedPath);
		
		// Both adapters refresh because flags changed in both lists.
		scannedAdapter.notifyDataSetChanged();
		libraryAdapter.notifyDataSetChanged();
	}

	private void playTrack(final int position) {
		//如果mediaplayer不为空说明该界面生命周期没结束
		if(mediaPlayer != null){
			//mediaPlayer已经在播放
			if(mediaPlayer.isPlaying()){
				// Only the tapped row is checked: if it is already playing and was also the
				// previous selection, the tap stops it, clears the selection and collapses the
				// range panel.
				MusicTrack track = null;
				if(currentMode == MODE_SCAN){
					track = (MusicTrack) scannedAdapter.getItem(position);
				}else{
					track = (MusicTrack) libraryAdapter.getItem(position);
				}
				//如果选择项已经在播放,那么停止播放
				if(track.isPlaying()){
					// Stopping happens before the same-path check, so a playing row with a
					// different previous path falls through to the restart below.
					mediaPlayer.stop();
					//如果当前选择项和上次选择一致，那么播放/停止播放
					if(lastPath.equals(selectedPath)){
						track.setSelected(false);
						track.setPlaying(false);
						rangeContainer.setVisibility(View.GONE);
						TranslateAnimation slide = new TranslateAnimation(bottomPanel.getLeft(), bottomPanel.getLeft(), rangeContainer.getBottom(), rangeContainer.getTop());
						slide.setDuration(300);
						bottomPanel.startAnimation(slide);
						selectedPath = null;
						if(rangeSlider != null){
							rangeSlider.setVisibility(View.GONE);
							rangeSlider = null;
						}
						return;
					}
				}
			}
			
			//不论之前mediaplayer有什么状态，直接开始播放当前选中行
			try {
				// reset returns the player to idle so setDataSource is accepted whatever state it
				// was in; prepare is synchronous on the UI thread.
				mediaPlayer.reset();
				mediaPlayer.setDataSource(selectedPath);
				mediaPlayer.prepare();
				mediaPlayer.start();
				// The position captured here clears the playing icon on the row that finished, in
				// whichever mode is current when it completes.
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer arg0) {
						if(currentMode == MODE_SCAN){
							((MusicTrack) scannedAdapter.getItem(position)).setPlaying(false);
							scannedAdapter.notifyDataSetChanged();
						}else if(currentMode == MODE_LIBRARY){
							((MusicTrack) libraryAdapter.getItem(position)).setPlaying(false);
							libraryAdapter.notifyDataSetChanged();
						}
					}
				});

				// Marks only the new row as playing, matching by path.
				if(currentMode == MODE_SCAN){
					MusicTrack selectedSong = (MusicTrack) scannedAdapter.getItem(position);
					selectedSong.setPlaying(true);
					for(MusicTrack item : scannedSongs){
						if(!item.getPath().equals(selectedSong.getPath())){
							item.setPlaying(false);
						}
					}
					scannedAdapter.notifyDataSetChanged();
				}else if(currentMode == MODE_LIBRARY){
					MusicTrack selectedTrack = (MusicTrack) libraryAdapter.getItem(position);
					selectedTrack.setPlaying(true);
					for(MusicTrack item : mediaStoreSongs){
						if(!item.getPath().equals(selectedTrack.getPath())){
							item.setPlaying(false);
						}
					}
					libraryAdapter.notifyDataSetChanged();
				}
				
			} catch (IOException e) {
				// On an unreadable file only a log line is written; the selected and playing flags
				// stay as set earlier.
				Log.d("SelectMusicActivity", "当前路径文件不可用");
			}
		}
	}

	/**
	 * Returns early for the current mode; clearSelection is false only from restoreOldSelection,
	 * which keeps the old path as the selection.
	 */
	final void switchMode(int mode, boolean clearSelection) {
		if(currentMode == mode){
			return;
		}
		findViewById(R.id.list_scan_folder_holder).setVisibility((mode == MODE_SCAN) ? View.VISIBLE : View.GONE);
		findViewById(R.id.list_music_library_holder).setVisibility((mode == MODE_LIBRARY) ? View.VISIBLE : View.GONE);
		
		scanTabButton.setChecked(mode == MODE_SCAN);
		libraryTabButton.setChecked(mode == MODE_LIBRARY);
		
		if(mode == MODE_LIBRARY){
			TranslateAnimation animation = new TranslateAnimation(0, 0, -30, selectedNameView.getTop() - 15);
			animation.setFillAfter(true);
			animation.setDuration(400);
			selectedNameView.startAnimation(animation);

			if(rangeSlider != null){
				rangeSlider.setVisibility(View.GONE);
				rangeSlider = null;
			}
			rangeText.setVisibility(View.GONE);
		}else if(mode == MODE_SCAN){
			// A scan starts only while the scanned list is empty; it runs in the background, so
			// the check just below still sees an empty list and shows the tip until scanTask
			// updates the views.
			if(scannedSongs.size() == 0){
				Dialogs.showLoading(SelectMusicActivity.this, "正在扫描可用音乐文件,请稍候...");
				TaskExecutor.executeBackground(scanTask);
			}
			if(scannedSongs == null || scannedSongs.size() ==0){
				findViewById(R.id.scan_tip).setVisibility(View.VISIBLE);
				scanList.setVisibility(View.GONE);
				letterList.setVisibility(View.GONE);
			}else{
				letterList.setVisibility(View.VISIBLE);
			}
			TranslateAnimation animation = new TranslateAnimation(0, 0, -30, selectedNameView.getTop() - 15);
			animation.setFillAfter(true);
			animation.setDuration(400);
			selectedNameView.startAnimation(animation);
			com.umeng.aux.aux_2.b(SelectMusicActivity.this, "选择本地音乐");
			// Not when leaving library mode: onTrackSelected would pick that list's first row.
			if(currentMode != MODE_LIBRARY){
				// Since a same-mode call returns early, this runs only while currentMode is still
				// 0, as on the first switch from restoreOldSelection.
				onTrackSelected(0);
			}
		}
		
		// currentMode still holds the mode being left, so this stops preview and clears the flags
		// of the list that is going away.
		if(mediaPlayer != null){
			mediaPlayer.stop();
			if(currentMode == MODE_SCAN){
				for(MusicTrack item : scannedSongs){
					item.setPlaying(false);
					item.setSelected(false);
				}
				scannedAdapter.notifyDataSetChanged();
			}else if(currentMode == MODE_LIBRARY){
				for(MusicTrack item : mediaStoreSongs){
					item.setPlaying(false);
					item.setSelected(false);
				}
				libraryAdapter.notifyDataSetChanged();
			}
		}
		
		if(clearSelection){
			selectedPath = null;
		}
		selectedNameView.setText("点击选项选择音乐");
		// Set last, so every currentMode test above refers to the previous mode.
		currentMode = mode;
	}
	
	/**
	 * Runs off the UI thread; scanAndIndex fills scannedSongs and returns the letter index, and
	 * all view changes are posted back with runOnUiThread.
	 */
	private Runnable scanTask = new Runnable() {
		@Override
		public void run() {
			letterIndex = scannedSongs.scanAndIndex(SelectMusicActivity.this);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Dialogs.dismissLoading();
					if(scannedSongs == null || scannedSongs.size() == 0){
						findViewById(R.id.scan_tip).setVisibility(View.VISIBLE);
						scanList.setVisibility(View.GONE);
						letterList.setVisibility(View.GONE);
					}else{
						letterList.setVisibility(View.VISIBLE);
						scanList.setVisibility(View.VISIBLE);
						findViewById(R.id.scan_tip).setVisibility(View.GONE);
						scannedAdapter.notifyDataSetChanged();
					}
					
					// When the old track is not in the library, the title is set again here
					// because the scanned list was still empty when restoreOldSelection first
					// looked it up.
					if (defaultToScan) {
						TranslateAnimation animation = new TranslateAnimation(0, 0, -30, selectedNameView.getTop());
						animation.setFillAfter(true);
						animation.setDuration(400);
						selectedNameView.startAnimation(animation);
						selectedNameView.setText(findTitleByPath(initialPath));
					}
				}
			});
		}
	};
	
	private void restoreOldSelection() {
		selectedPath = initialPath;
		// Library mode is chosen if any library track has the old path; later matches hit
		// switchMode's early return, and otherwise scan mode is chosen, which starts a scan.
		for(MusicTrack track : mediaStoreSongs){
			if(track.getPath().equals(initialPath)){
				switchMode(MODE_LIBRARY, false);
				defaultToScan = false;
			}
		}
		if(defaultToScan){
			switchMode(MODE_SCAN, false);
		}

		TranslateAnimation animation = new TranslateAnimation(0, 0, -30, selectedNameView.getTop());
		animation.setFillAfter(true);
		animation.setDuration(400);
		selectedNameView.startAnimation(animation);
		selectedNameView.setText(findTitleByPath(initialPath));
	}
	
	/**
	 * Keeps no copy of the data and reads one of the activity's two lists live, so
	 * notifyDataSetChanged reflects changes made to those lists.
	 */
	public final class MusicListAdapter extends BaseAdapter {
		
		private Context context;
		private boolean showScanned;
		
		public MusicListAdapter(Context cxt, boolean showScanned) {
			this.context = cxt;
			this.showScanned = showScanned;
		}

		/**
		 * Returns 0 when the chosen list is null.
		 */
		public int getCount() {
			int count = 0;
			if (showScanned) {
				if (scannedSongs != null) {
					count = scannedSongs.size();
				}
			} else {
				if (mediaStoreSongs != null) {
					count = mediaStoreSongs.size();
				}
			}
			return count;
		}

		public Object getItem(int position) {
			return showScanned ? scannedSongs.get(position) : mediaStoreSongs.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a new row on every call and ignores convertView; the selection and playing
		 * visuals are applied only when the row root is a RotateRelativeLayout.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			View insertView = View.inflate(context, R.layout.music_list_item, null);
			TextView nameView = (TextView) insertView.findViewById(R.id.tv_music_name);
			nameView.setText(showScanned ? scannedSongs.get(position).getTitle() : mediaStoreSongs.get(position).getTitle());
			
		    if(insertView != null && insertView instanceof RotateRelativeLayout){
				RotateRelativeLayout item = (RotateRelativeLayout) insertView;
				View selectedIconView = insertView.findViewById(R.id.btn_list_right);
				selectedIconView.setVisibility(showScanned ? (scannedSongs.get(position).isSelected() ? View.VISIBLE : View.GONE) : (mediaStoreSongs.get(position).isSelected() ? View.VISIBLE : View.GONE));
				item.setSelectedDirect(showScanned ? scannedSongs.get(position).isSelected() : mediaStoreSongs.get(position).isSelected());
				// A playing track shows the pause drawable; others show the default left icon.
				insertView.findViewById(R.id.btn_list_left).setBackgroundResource(showScanned ? (scannedSongs.get(position).isPlaying() ? R.drawable.btn_pause : R.drawable.select_music_list_left_icon) : (mediaStoreSongs.get(position).isPlaying() ? R.drawable.btn_pause : R.drawable.select_music_list_left_icon ));
			}
			return insertView;
		}
	}
	
	// Pauses playback once the selected range (message obj, in ms) has played.
	private static final class PauseHandler extends Handler {

		/**
		 * Created lazily by the first caller; the no-argument Handler constructor binds it to that
		 * caller's thread looper, which is the UI thread here.
		 */
		private static PauseHandler instance;

		public static PauseHandler getInstance() {
			if (instance == null) {
				instance = new PauseHandler();
			}
			return instance;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Drops any queued message with the same what, then schedules a pause after msg.obj
			// ms; an Integer obj of 60000 goes through String.valueOf and parseLong to 60000L.
			removeMessages(msg.what);
			if (mediaPlayer != null) {
				postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if (mediaPlayer != null) {
							mediaPlayer.pause();
						}
					}
				}, Long.parseLong(String.valueOf(msg.obj)));
			}
		}
	}
	
	@Override
	public final String getPageName() {
		return "选择音乐页";
	}
}
