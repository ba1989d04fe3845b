package com.landerix.kx;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.rd.dialog.StorageUtil;
import com.rd.dialog.TaskExecutor;
import com.rd.dialog.TimeUtil;
import com.rd.lib.ui.ExtButton;
import com.rd.ui.LoadingDialog;
import com.landerix.kx.model.Moment;

/**
 * 视频截取页: trims the video of the "media_element" bundle and returns the element with the trimmed
 * file as its cropped path, plus "trimed_video_start"/"trimed_video_end" (ms of the original).
 */
public class TrimVideoActivity extends BaseActivity {
	int barHeight;
	int thumbWidth;
	int lastThumbWidth;
	int videoWidth;
	int videoHeight;
	int duration;
	float msPerPixel;
	float msPerThumb;
	String outputPath;
	TrimRangeBar rangeSeekBar;
	ThumbnailBar thumbnailBar;
	PreviewLayout previewLayout;
	ThumbnailAdapter thumbnailAdapter;
	TrimInfo lastTrimInfo;
	VideoView videoView;
	private Moment.MediaItem mediaElement;
	private String inputPath;
	private TextView trimTimeView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trim_video);
		Bundle bundle = getIntent().getBundleExtra("media_element");
		if (bundle == null) {
			finish();
			return;
		}
		mediaElement = new Moment.MediaItem(bundle);
		inputPath = mediaElement.resolvePath(true);
		duration = mediaElement.getVideoDuration();
		// Without a probed size the preview keeps 16:9.
		videoWidth = mediaElement.getWidth() > 0 ? mediaElement.getWidth() : 16;
		videoHeight = mediaElement.getHeight() > 0 ? mediaElement.getHeight() : 9;
		lastTrimInfo = new TrimInfo(mediaElement.getSelectedMin(), mediaElement.getSelectedMax(), mediaElement.getScrollX());

		((TextView) findViewById(R.id.tvTitle)).setText(R.string.activity_label_trim_video);
		trimTimeView = (TextView) findViewById(R.id.tvTrimTime);
		videoView = (VideoView) findViewById(R.id.vvTrimVideo);
		videoView.setVideoPath(inputPath);
		previewLayout = (PreviewLayout) findViewById(R.id.trimPreviewLayout);
		thumbnailBar = (ThumbnailBar) findViewById(R.id.trimThumbnailBar);
		rangeSeekBar = (TrimRangeBar) findViewById(R.id.trimRangeBar);
		thumbnailAdapter = new ThumbnailAdapter(this);
		rangeSeekBar.setEndPosition(duration);
		rangeSeekBar.setOnChangeListener(new Runnable() {
			@Override
			public void run() {
				videoView.seekTo((int) rangeSeekBar.getStartPosition());
				updateTrimTime();
			}
		});
		thumbnailBar.setOnScrollListener(new ThumbnailBar.OnScrollListener() {
			@Override
			public void onScrolled(int dx) {
				// The range stays where it is on screen, so scrolling moves it along the video.
				rangeSeekBar.shift((long) (dx * msPerPixel));
			}
		});
		rangeSeekBar.post(new TrimLayoutRunnable(this));

		ExtButton back = (ExtButton) findViewById(R.id.btnNavigationPrevious);
		back.setBackgroundResource(R.drawable.public_title_bar_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ExtButton ok = (ExtButton) findViewById(R.id.btnNavigationNext);
		ok.setBackgroundResource(R.drawable.public_title_bar_btn_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startTrim();
			}
		});
		updateTrimTime();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (videoView != null) {
			videoView.pause();
		}
	}

	final void updateTrimTime() {
		rangeSeekBar.setMsPerPixel(msPerPixel, thumbnailBar.getScrollX());
		long start = rangeSeekBar.getStartPosition();
		long end = rangeSeekBar.getEndPosition();
		trimTimeView.setText(TimeUtil.formatDuration(start) + "-" + TimeUtil.formatDuration(end)
				+ " (" + TimeUtil.formatDuration(end - start) + ")");
	}

	/** Grabs one frame per thumbnail off the UI thread. */
	final void loadThumbnails() {
		updateTrimTime();
		final int count = thumbnailAdapter.getCount();
		final float step = msPerThumb;
		TaskExecutor.executeBackground(new Runnable() {
			@Override
			public void run() {
				MediaMetadataRetriever retriever = new MediaMetadataRetriever();
				try {
					retriever.setDataSource(inputPath);
					for (int i = 0; i < count; i++) {
						final int index = i;
						final Bitmap frame = retriever.getFrameAtTime((long) (i * step) * 1000L,
								MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
						if (frame != null) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									thumbnailAdapter.setFrame(index, frame);
								}
							});
						}
					}
				} catch (RuntimeException e) {
					// An unreadable file leaves the bar without frames.
				} finally {
					try {
						retriever.release();
					} catch (Exception e) {
					}
				}
			}
		});
	}

	final void startTrim() {
		long start = rangeSeekBar.getStartPosition();
		long end = rangeSeekBar.getEndPosition();
		if (end <= start || end > duration) {
			com.rd.dialog.Dialogs.showToast(this, getString(R.string.app_name), "截取时间不正确", 2000);
			return;
		}
		videoView.pause();
		outputPath = StorageUtil.createTempPath("kxp_trimed", "mp4");
		VideoTrimOrJoiner trimmer = new VideoTrimOrJoiner(outputPath, inputPath, duration);
		LoadingDialog dialog = new LoadingDialog(this);
		dialog.setMessage("正在截取视频...");
		dialog.setIndeterminate(true);
		dialog.setOnCancelListener(new TrimCancelListener(this, trimmer));
		dialog.show();
		trimmer.setListener(new TrimResultListener(this, dialog, trimmer));
		trimmer.startTrim(start, end);
	}

	final void onTrimFinished() {
		int start = (int) rangeSeekBar.getStartPosition();
		int end = (int) rangeSeekBar.getEndPosition();
		mediaElement.setSelectedMin(start);
		mediaElement.setSelectedMax(end);
		mediaElement.setScrollX(thumbnailBar.getScrollX());
		mediaElement.setCroppedPath(outputPath);
		Intent data = new Intent();
		data.putExtra("media_element", mediaElement.toBundle());
		data.putExtra("trimed_video_start", start);
		data.putExtra("trimed_video_end", end);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public final String getPageName() {
		return "视频截取页";
	}

	/** The trim range saved with the element: start and end in ms, and the bar's scroll. */
	static final class TrimInfo {
		private final long start;
		private final long end;
		private final int scrollOffset;

		TrimInfo(long start, long end, int scrollOffset) {
			this.start = start;
			this.end = end;
			this.scrollOffset = scrollOffset;
		}

		long getStart() {
			return start;
		}

		long getEnd() {
			return end;
		}

		int getScrollOffset() {
			return scrollOffset;
		}
	}

	/** Frame where the preview of the trim start is shown, sized by the bar. */
	public static final class PreviewLayout extends FrameLayout {
		public PreviewLayout(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public void setPreviewSize(int width, int height) {
			ViewGroup.LayoutParams lp = getLayoutParams();
			lp.width = width;
			lp.height = height;
			setLayoutParams(lp);
		}
	}

	/** One frame per thumbnail; the last one may be narrower. */
	static final class ThumbnailAdapter extends BaseAdapter {
		private final TrimVideoActivity activity;
		private Bitmap[] frames = new Bitmap[0];

		ThumbnailAdapter(TrimVideoActivity activity) {
			this.activity = activity;
		}

		void setThumbnailCount(int count) {
			frames = new Bitmap[Math.max(0, count)];
			notifyDataSetChanged();
		}

		void setFrame(int index, Bitmap frame) {
			if (index < frames.length) {
				frames[index] = frame;
				if (index == 0) {
					ImageView preview = (ImageView) activity.previewLayout.getChildAt(0);
					preview.setImageBitmap(frame);
				}
				notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			return frames.length;
		}

		@Override
		public Object getItem(int position) {
			return frames[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(activity);
			view.setScaleType(ImageView.ScaleType.CENTER_CROP);
			view.setBackgroundColor(Color.DKGRAY);
			int width = (position == frames.length - 1 && activity.lastThumbWidth > 0) ? activity.lastThumbWidth : activity.thumbWidth;
			view.setLayoutParams(new LinearLayout.LayoutParams(width, activity.barHeight));
			view.setImageBitmap(frames[position]);
			return view;
		}
	}

	/** Scrolling strip of video frames under the range bar. */
	public static final class ThumbnailBar extends HorizontalScrollView {
		interface OnScrollListener {
			void onScrolled(int dx);
		}

		private final LinearLayout strip;
		private ThumbnailAdapter adapter;
		private OnScrollListener scrollListener;
		private final DataSetObserver observer = new DataSetObserver() {
			@Override
			public void onChanged() {
				fill();
			}
		};

		public ThumbnailBar(Context context, AttributeSet attrs) {
			super(context, attrs);
			setHorizontalScrollBarEnabled(false);
			strip = new LinearLayout(context);
			addView(strip);
		}

		void setOnScrollListener(OnScrollListener listener) {
			scrollListener = listener;
		}

		void setThumbnailAdapter(ThumbnailAdapter adapter) {
			if (this.adapter != null) {
				this.adapter.unregisterDataSetObserver(observer);
			}
			this.adapter = adapter;
			adapter.registerDataSetObserver(observer);
			fill();
		}

		private void fill() {
			for (int i = 0; i < adapter.getCount(); i++) {
				View old = i < strip.getChildCount() ? strip.getChildAt(i) : null;
				View view = adapter.getView(i, old, strip);
				if (old == null) {
					strip.addView(view);
				}
			}
			while (strip.getChildCount() > adapter.getCount()) {
				strip.removeViewAt(strip.getChildCount() - 1);
			}
		}

		/** A positive offset moves the frames right, towards the start of the video. */
		void scrollByOffset(int offset) {
			scrollBy(-offset, 0);
		}

		@Override
		protected void onScrollChanged(int l, int t, int oldl, int oldt) {
			super.onScrollChanged(l, t, oldl, oldt);
			if (scrollListener != null && l != oldl) {
				scrollListener.onScrolled(l - oldl);
			}
		}
	}

	/** Two handles over the thumbnail bar; positions are ms of the video. */
	public static final class TrimRangeBar extends View {
		private static final long MIN_RANGE = 1000;
		private final Rect thumbInsets = new Rect();
		private final int thumbWidth;
		private final Paint paint = new Paint();
		private long startPosition;
		private long endPosition;
		private float msPerPixel = 1;
		private int scrollOffset;
		private int dragging;
		private float lastX;
		private Runnable changeListener;

		public TrimRangeBar(Context context, AttributeSet attrs) {
			super(context, attrs);
			float density = getResources().getDisplayMetrics().density;
			thumbWidth = (int) (12 * density);
			thumbInsets.set(0, (int) (6 * density), 0, (int) (6 * density));
		}

		Rect getThumbInsets() {
			return thumbInsets;
		}

		int getThumbWidth() {
			return thumbWidth;
		}

		long getStartPosition() {
			return startPosition;
		}

		long getEndPosition() {
			return endPosition;
		}

		void setStartPosition(long ms) {
			startPosition = Math.max(0, ms);
			invalidate();
		}

		void setEndPosition(long ms) {
			endPosition = Math.max(startPosition, ms);
			invalidate();
		}

		void setOnChangeListener(Runnable listener) {
			changeListener = listener;
		}

		void setMsPerPixel(float msPerPixel, int scrollOffset) {
			if (msPerPixel > 0) {
				this.msPerPixel = msPerPixel;
			}
			this.scrollOffset = scrollOffset;
			invalidate();
		}

		/** Moves both handles by the same time, as the frames scroll under them. */
		void shift(long ms) {
			startPosition += ms;
			endPosition += ms;
			scrollOffset += (int) (ms / msPerPixel);
			notifyChanged();
		}

		private float toX(long ms) {
			return thumbWidth + ms / msPerPixel - scrollOffset;
		}

		private void notifyChanged() {
			invalidate();
			if (changeListener != null) {
				changeListener.run();
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float x = event.getX();
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				dragging = Math.abs(x - toX(startPosition)) <= Math.abs(x - toX(endPosition)) ? 1 : 2;
				lastX = x;
				return true;
			case MotionEvent.ACTION_MOVE:
				long delta = (long) ((x - lastX) * msPerPixel);
				lastX = x;
				if (dragging == 1) {
					startPosition = Math.max(0, Math.min(startPosition + delta, endPosition - MIN_RANGE));
				} else if (dragging == 2) {
					endPosition = Math.max(startPosition + MIN_RANGE, endPosition + delta);
				}
				notifyChanged();
				return true;
			default:
				dragging = 0;
				return true;
			}
		}

		@Override
		protected void onDraw(Canvas canvas) {
			float left = toX(startPosition);
			float right = toX(endPosition);
			int top = thumbInsets.top;
			int bottom = getHeight() - thumbInsets.bottom;
			paint.setColor(0x66ffffff);
			canvas.drawRect(left, top, right, bottom, paint);
			paint.setColor(Color.rgb(182, 0, 0));
			canvas.drawRect(left - thumbWidth, 0, left, getHeight(), paint);
			canvas.drawRect(right, 0, right + thumbWidth, getHeight(), paint);
		}
	}
}
