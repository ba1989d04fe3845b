/*
 * Previews an audio file within a clip range picked on a two-thumb seek bar, and reports range and
 * play events to a MusicSelectListener. The constructor binds the views and click handlers. init
 * then stores the range, builds a MediaPlayer for the path and replaces the play button's handler.
 * When the player reports prepared, progressHandler reads the duration, sizes the bar, places the
 * thumbs and reports the final range. Thumb drags pause the audio and park it at the clip start.
 * stop, the two pause methods and release tear playback down to different degrees.
 */
package com.landerix.kx;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.rd.dialog.TimeUtil;
import com.landerix.kx.ui.ExtTextView;
import com.rd.ui.RangSeekBar;
import com.rd.ui.RangeSeekBarBaidu;

import java.io.IOException;

/**
 * 音乐选择处理器
 */
public final class MusicSelectHandler {
	public MusicSelectHandler(View view, Context context,
			MusicSelectListener listener) {
		this.listener = listener;
		this.rootView = view;
		this.context = context;
		this.musicNameView = (ExtTextView) rootView
				.findViewById(R.id.priview_music_name);
		this.playStateButton = (ImageView) rootView
				.findViewById(R.id.iv_select_music_state);
		// Active only until init installs its own handler, since a view keeps one click listener;
		// a tap before init finds no mediaPlayer.
		this.playStateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MusicSelectHandler.this.listener.onPlayToggled();
				if (MusicSelectHandler.this.mediaPlayer.isPlaying()) {
					MusicSelectHandler.this.mediaPlayer.pause();
					MusicSelectHandler.this.seekBar.stopAnimation();
					MusicSelectHandler.this.playStateButton
							.setImageResource(R.drawable.select_music_state_play);
				} else {
					MusicSelectHandler.this.mediaPlayer
							.seekTo(MusicSelectHandler.this.clipStart);
					MusicSelectHandler.this.mediaPlayer.start();
					MusicSelectHandler.this.seekBar.startAnimation();
					MusicSelectHandler.this.playStateButton
							.setImageResource(R.drawable.select_music_state_pause);
				}
			}
		});
		// This entry and the_control both report onMyMusicClick.
		this.rootView.findViewById(R.id.priview_my_music)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MusicSelectHandler.this.listener.onMyMusicClick();
					}
				});
		this.moreMusicButton = (RadioButton) this.rootView
				.findViewById(R.id.priview_more_music);
		this.moreMusicButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MusicSelectHandler.this.listener.onMoreMusicClick();
			}
		});
		this.durationView = (ExtTextView) this.rootView
				.findViewById(R.id.priview_music_druation);
		this.rootView.findViewById(R.id.the_control).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MusicSelectHandler.this.listener.onMyMusicClick();
					}
				});
		seekBar = (RangSeekBar) this.rootView
				.findViewById(R.id.mpriviewRangeseekbarbaidu);
		this.seekBar.enableDoubleThumb();
		this.seekBar.setListener(new RangeSeekBarBaidu.RangeListener() {
			@Override
			public void onRangeChanged(Object minValue, Object maxValue) {
				// Thumb values arrive as Long and are narrowed to int; they are used directly as
				// MediaPlayer positions, which are in milliseconds.
				Long min = (Long) minValue;
				Long max = (Long) maxValue;
				playStateButton
						.setImageResource(R.drawable.select_music_state_pause);
				MusicSelectHandler.this.clipStart = (int) min.longValue();
				MusicSelectHandler.this.clipEnd = (int) max.longValue();
				// A range change pauses the audio and parks it at the new start; playback only
				// restarts from onStopTracking or a button tap.
				if (MusicSelectHandler.this.mediaPlayer.isPlaying())
					MusicSelectHandler.this.mediaPlayer.pause();
				MusicSelectHandler.this.mediaPlayer
						.seekTo(MusicSelectHandler.this.clipStart);
				if (MusicSelectHandler.this.listener != null) {
					MusicSelectHandler.this.listener.onRangeChanged(
							MusicSelectHandler.this.clipStart,
							MusicSelectHandler.this.clipEnd);
					MusicSelectHandler.this.listener.onPlayToggled();
				}
			}

			@Override
			public void onStopTracking(long progress) {
				// Ending a drag always restarts from clipStart, not from where the thumb was let
				// go.
				MusicSelectHandler.this.listener.onPlayToggled();
				if (MusicSelectHandler.this.mediaPlayer != null) {
					MusicSelectHandler.this.mediaPlayer
							.seekTo(MusicSelectHandler.this.clipStart);
					MusicSelectHandler.this.mediaPlayer.start();
					MusicSelectHandler.this.seekBar.startAnimation();
					MusicSelectHandler.this.playStateButton
							.setImageResource(R.drawable.select_music_state_play);
				}
			}

			@Override
			public void onStartTracking(long progress) {
				if (MusicSelectHandler.this.mediaPlayer.isPlaying())
					MusicSelectHandler.this.mediaPlayer.pause();
			}

			@Override
			public void onAnimationEnd() {
				// 重置位置并暂停
				if (MusicSelectHandler.this.seekBar != null)
					MusicSelectHandler.this.seekBar.resetAnimation();
				// The audio is paused too, so sound and cursor stop together.
				if (MusicSelectHandler.this.mediaPlayer != null) {
					MusicSelectHandler.this.mediaPlayer.pause();
					MusicSelectHandler.this.playStateButton
							.setImageResource(R.drawable.select_music_state_pause);
				}
			}
		});
	}

	public void setMusicName(String musicName) {
		this.musicNameView.setText(musicName);
	}

	/**
	 * 暂停&隐藏
	 */
	public void stop() {
		// A stopped MediaPlayer must be prepared again before it can start, and here only
		// createPlayer, reached through init or completion, prepares one.
		if (this.rootView.getVisibility() != View.GONE) {
			this.rootView.setVisibility(View.GONE);
		}
		if (this.mediaPlayer != null) {
			this.mediaPlayer.stop();
		}
		if (this.seekBar != null) {
			this.seekBar.resetAnimation();
		}
		this.playStateButton.setImageResource(R.drawable.select_music_state_pause);
	}

	/***
	 * 初始化音频
	 * 
	 * @param mp3Path 对应音乐路径
	 */
	public void init(String mp3Path, int cs, int ce) {
		// A null or empty path is logged and ignored, which keeps the previous player, range and
		// handlers.
		if (TextUtils.isEmpty(mp3Path)) {
			Log.e("selectmuscihandler...init ", "mp3path=" + mp3Path);
			return;
		}
		// The range is stored before the player is built, so the prepared message places the
		// thumbs from it; ce of 0 stands for the whole track.
		this.clipStart = cs;
		this.clipEnd = ce;
		this.playStateButton
				.setImageResource(R.drawable.select_music_state_pause);
		this.mp3Path = mp3Path;
		// The old player is released so repeated init calls do not leave it holding the previous
		// file.
		if (this.mediaPlayer != null) {
			this.mediaPlayer.release();
			this.mediaPlayer = null;
		}
		createPlayer();
		this.playStateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (MusicSelectHandler.this.mediaPlayer.isPlaying()) {
					MusicSelectHandler.this.mediaPlayer.pause();
					if (MusicSelectHandler.this.seekBar != null)
						MusicSelectHandler.this.seekBar.stopAnimation();
					MusicSelectHandler.this.playStateButton
							.setImageResource(R.drawable.select_music_state_pause);
				} else {
					if (MusicSelectHandler.this.seekBar != null) {
						int currentProgress = (int) MusicSelectHandler.this.seekBar
								.getProgressValue();
						// Resumes from the cursor only inside the clip. For example, with a clip
						// of 1000–5000 a cursor at 3000 seeks to 3000, while 500 or 6000 seeks to
						// 1000.
						if (currentProgress >= MusicSelectHandler.this.clipStart
								&& currentProgress <= MusicSelectHandler.this.clipEnd) {
							MusicSelectHandler.this.mediaPlayer
									.seekTo(currentProgress);
						} else {
							MusicSelectHandler.this.mediaPlayer
									.seekTo(MusicSelectHandler.this.clipStart);
						}
					} else {
						MusicSelectHandler.this.mediaPlayer
								.seekTo(MusicSelectHandler.this.clipStart);
					}
					MusicSelectHandler.this.mediaPlayer.start();
					if (MusicSelectHandler.this.seekBar != null)
						MusicSelectHandler.this.seekBar.startAnimation();
					MusicSelectHandler.this.playStateButton
							.setImageResource(R.drawable.select_music_state_play);
				}
				// Unlike the constructor's handler, this notifies the listener after the player
				// has changed state.
				MusicSelectHandler.this.listener.onPlayToggled();
			}
		});
	}

	public void show() {
		this.rootView.setVisibility(View.VISIBLE);
	}

	/**
	 * 暂停播放
	 */
	public void pausePlayback() {
		// pause is called only while playing; the button image and cursor animation are updated
		// either way.
		if (this.mediaPlayer != null) {
			if (this.mediaPlayer.isPlaying()) {
				this.mediaPlayer.pause();
			}
		}
		this.playStateButton.setImageResource(R.drawable.select_music_state_pause);
		if (this.seekBar != null)
			this.seekBar.stopAnimation();
	}

	/**
	 * 暂停播放恢复状态
	 */
	public void pauseAndReset() {
		// Unlike pausePlayback, this pauses without the isPlaying check and resets the cursor
		// animation rather than just stopping it.
		if (mediaPlayer != null) {
			mediaPlayer.pause();
		}
		playStateButton.setImageResource(R.drawable.select_music_state_pause);
		if (this.seekBar != null)
			this.seekBar.resetAnimation();
	}

	/**
	 * seekBar is cleared first, so callbacks that null-check it leave the bar alone. Errors from
	 * stop or release are printed, and the reference is dropped anyway.
	 */
	public void release() {
		seekBar = null;
		if (mediaPlayer != null) {
			try {
				mediaPlayer.stop();
				mediaPlayer.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mediaPlayer = null;
		}
		System.gc();
	}

	/**
	 * 音乐选择回调监听
	 */
	public static interface MusicSelectListener {
		public void onPlayToggled();

		public void onRangeChanged(int clipStart, int clipEnd);

		public void onMyMusicClick();

		public void onMoreMusicClick();
	}

	private String mp3Path;
	private Context context;
	/**
	 * 当前音乐片段起始点
	 */
	private int clipStart;
	/**
	 * 当前音乐片段结束点
	 */
	private int clipEnd;
	private final String tag = this.toString();
	private MediaPlayer mediaPlayer;
	/**
	 * A Handler built without a Looper binds to the constructing thread's Looper, so messages run
	 * on that thread.
	 */
	private Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 1 comes from onPrepared; the duration is in milliseconds and the bar spans 0
			// to it.
			case 1:
				MusicSelectHandler.this.duration = MusicSelectHandler.this.mediaPlayer
						.getDuration();
				MusicSelectHandler.this.durationView
						.setText(TimeUtil
								.formatTime(MusicSelectHandler.this.duration));
				MusicSelectHandler.this.seekBar.setRange(Long.valueOf(0L),
						Long.valueOf(MusicSelectHandler.this.duration));
				MusicSelectHandler.this.seekBar
						.setMinValue(Long.valueOf(MusicSelectHandler.this.clipStart));
				// A clipEnd of 0 means no end was chosen, so it becomes the full length. For
				// example, init(path, 0, 0) on a 180000 ms track reports the range 0–180000.
				if (MusicSelectHandler.this.clipEnd == 0) {
					MusicSelectHandler.this.clipEnd = (int) MusicSelectHandler.this.duration;
					MusicSelectHandler.this.seekBar
							.setMaxValue(Long.valueOf(MusicSelectHandler.this.duration));
				} else {
					MusicSelectHandler.this.seekBar
							.setMaxValue(Long.valueOf(MusicSelectHandler.this.clipEnd));
				}
				MusicSelectHandler.this.listener.onRangeChanged(
						MusicSelectHandler.this.clipStart,
						MusicSelectHandler.this.clipEnd);
				MusicSelectHandler.this.playStateButton
						.setImageResource(R.drawable.select_music_state_pause);
				MusicSelectHandler.this.seekBar.resetAnimation();
				break;
			default:
				break;
			}
		}
	};
	private RangSeekBar seekBar;
	private RadioButton moreMusicButton;
	private View rootView;
	private MusicSelectListener listener;
	private ExtTextView musicNameView;
	private ExtTextView durationView;
	private ImageView playStateButton;
	private long duration;

	private void createPlayer() {
		try {
			this.mediaPlayer = new MediaPlayer();
			this.mediaPlayer.setDataSource(this.mp3Path);
			this.mediaPlayer.setLooping(false);
			// Preparation is synchronous on the calling thread.
			this.mediaPlayer.prepare();
			this.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					MusicSelectHandler.this.progressHandler.sendEmptyMessage(1);
				}
			});
			this.mediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							// The finished player is released and a fresh one prepared from
							// mp3Path, so the next tap has a player that can start.
							MusicSelectHandler.this.seekBar.resetAnimation();
							MusicSelectHandler.this.mediaPlayer.stop();
							MusicSelectHandler.this.mediaPlayer.release();
							MusicSelectHandler.this.createPlayer();
							MusicSelectHandler.this.playStateButton
									.setImageResource(R.drawable.select_music_state_pause);
						}
					});
		} catch (IOException e) {
			Log.e(this.tag, "当前路径文件不可用");
		}
	}
}
