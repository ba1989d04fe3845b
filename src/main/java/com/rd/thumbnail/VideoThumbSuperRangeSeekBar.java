/*
 * Shows a scrolling strip of video thumbnails under a range seek bar, and moves the selected time
 * range as the strip scrolls. setVideoSource must run after layout, because it reads the measured
 * sizes of the inflated list and bar. From them it derives milliseconds per pixel and the
 * thumbnail size and count, then attaches the inner adapter and scroll listener. The adapter sizes
 * each item and passes its timestamp to the subclass through loadThumb; prepareThumbs is called at
 * the start of setVideoSource. On scroll, the pixel offset is turned back into a start time for a
 * window of at most 300000 ms.
 */
package com.rd.thumbnail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rd.dialog.Logger2;
import com.landerix.lib.R;

public abstract class VideoThumbSuperRangeSeekBar extends FrameLayout {

	private VideoThumbExtRangeSeekBar rangeSeekBar;
	private TwoWayView thumbList;
	private int thumbWidth;
	private int thumbHeight;
	private long msPerThumb;
	private ThumbAdapter adapter;
	private int horizontalMargin;
	private RangeListener listener;
	/**
	 * Milliseconds of video per pixel of inner strip width, from integer division. Both the
	 * adapter's thumbnail times and the scroll listener's start time depend on it.
	 */
	private long msPerPixel;
	protected String videoPath;
	protected Context context;
	private boolean hasExtraThumb = false;
	/**
	 * Pixel width given to the last list item when it is a partial extra thumbnail.
	 */
	private int firstThumbOffset;
	private long startTime = 0;
	private View emptyView = null;
	private int scrollOffset;
	private long duration;
	private double pixelsPerSecond;

	public VideoThumbSuperRangeSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;

		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.video_thumb_super_range_seekbar, this, true);

		thumbList = (TwoWayView) findViewById(R.id.thumb_list);
		rangeSeekBar = (VideoThumbExtRangeSeekBar) findViewById(R.id.range_seek_bar);
	}

	@Override
	public void setHorizontalFadingEdgeEnabled(boolean horizontalFadingEdgeEnabled) {
		thumbList.setHorizontalFadingEdgeEnabled(horizontalFadingEdgeEnabled);
	}

	/************************ User interface methods **************************/

	public void setVideoSource(String videoPath, long duration) {

		this.videoPath = videoPath;
		prepareThumbs();
		this.duration = duration;
		// Heights and widths read here are 0 until the views have been laid out.
		thumbHeight = rangeSeekBar.getHeight();
		horizontalMargin = Math.round(rangeSeekBar.getThumbInset());
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				thumbHeight);
		layoutParams.setMargins(horizontalMargin, 0, horizontalMargin, 0);
		thumbList.setLayoutParams(layoutParams);

		thumbList.setPadding(0, 10, 0, 10);

		// Rounds up to an even size, e.g. 81 becomes 82.
		if (thumbHeight % 2 > 0)
			thumbHeight++;

		// Fits ten thumbnails across the inner width, e.g. a list 1080 wide with margin 20 gives
		// (1080 - 40) / 10 = 104.
		thumbWidth = (thumbList.getWidth() - horizontalMargin * 2) / 10;

		Logger2.log("--m_nSnapshotVideoWidth->", thumbWidth + "");

		if (thumbWidth % 2 > 0)
			thumbWidth++;

		// The window is capped at 300000 ms, e.g. a 600000 ms video over 1040 px gives 288 ms per
		// pixel, and 288 * 104 = 29952 ms per thumb.
		msPerPixel = Math.min(this.duration, 300000L)
				/ (thumbList.getWidth() - horizontalMargin * 2);
		msPerThumb = msPerPixel * thumbWidth;
		msPerThumb = Math.max(msPerThumb, 1);
		// This is long division before it becomes a float, e.g. 600000 / 29952 = 20; only videos
		// under 300000 ms are then capped at 10.
		float size = this.duration / msPerThumb;
		size = this.duration < 300000L && size > 10.0f ? 10.0f : size;
		// Width of the leftover time after size full thumbs, e.g. 600000 - 29952 * 20 = 960 ms,
		// about 0.032 of a thumb, rounds to 3 px minus 1 = 2.
		firstThumbOffset = Math
				.round(thumbWidth
						* ((float) (this.duration - msPerThumb * size) / (float) msPerThumb))
				- 1;
		if (((float) (this.duration - msPerThumb * size) / (float) msPerThumb) > 0.3)
			hasExtraThumb = true;
		else
			hasExtraThumb = false;
		// An extra partial item is added only for videos over 300000 ms whose remainder exceeds
		// 0.3 of a thumb; in the example above, 0.032 adds none.
		size = 300000L < this.duration && hasExtraThumb ? size + 1 : size;

		if (size > 0) {
			adapter = new ThumbAdapter(context);
			adapter.setCount((int) size);
			thumbList.attachAdapter(adapter);
			thumbList.setOnScrollListener(scrollListener);
		}
		// The number of bar pixels covering one second of the window goes to setMinDistance, e.g.
		// 1040 px / 300 s is about 3.47.
		pixelsPerSecond = 1.0 * (rangeSeekBar.getWidth() - horizontalMargin * 2)
				/ (Math.min(300000L, this.duration) / 1000L);
		rangeSeekBar.setMinDistance(pixelsPerSecond);
	}

	public final void setRangeListener(RangeListener listener) {
		this.listener = listener;
		rangeSeekBar.setListener(listener);
	}

	public abstract void prepareThumbs();

	public abstract void loadThumb(long time, ImageView imageView);

	// moves the selectable range along with the scrolled thumbnail strip
	TwoWayView.OnScrollListener scrollListener = new TwoWayView.OnScrollListener() {
		@Override
		public final void onScroll(TwoWayView view,
				int first, int visible, int total) {
			Logger2.log("已经划过的图片数目：", first + "");
			Logger2.log("当前显示的图片数目：", visible + "");
			Logger2.log("链表总共包含的图片数目：", total + "");
			if (first == 0) {
				if (view.getChildAt(0) != null) {
					scrollOffset = Math.abs(view.getChildAt(0).getLeft());
				} else {
					scrollOffset = 0;
				}
			} else {
				// This assumes every earlier item is thumbWidth wide, plus however far the first
				// child is scrolled off. E.g. first 3, width 104 and child left -40 give 352 px,
				// and 352 * 288 = 101376 ms.
				scrollOffset = first * thumbWidth + (view.getChildAt(0) != null
						? Math.abs(view.getChildAt(0).getLeft()) : 0);
			}
			startTime = (long) (scrollOffset * msPerPixel);
			// The range end is always the start plus the window length, min(duration, 300000).
			rangeSeekBar.setRange(
					startTime,
					startTime
							+ Math.min(duration,
									300000L));
		}
	};

	public final void pauseRange() {
		rangeSeekBar.enableTracking();
	}

	public final void resumeRange() {
		rangeSeekBar.enableMove();
	}

	/**
	 * Produces one thumbnail item per position and reads the outer class's sizes and msPerThumb,
	 * which setVideoSource sets before the adapter is attached.
	 */
	final class ThumbAdapter extends BaseAdapter{
		private int thumbCount;
		private Context context;
		LinearLayout.LayoutParams llParam;
		TwoWayView.LayoutParams lParam;

		public ThumbAdapter(Context ctx) {
			context = ctx;
		}

		public final void setCount(int count) {
			thumbCount = count;
		}

		@Override
		public final int getCount() {
			// A count set below zero is reported as empty.
			return thumbCount > 0 ? thumbCount : 0;
		}

		@Override
		public final Object getItem(int position) {
			return null;
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater layoutInflater = LayoutInflater.from(context);
				convertView = layoutInflater.inflate(
						com.landerix.lib.R.layout.video_thumb_item, null);
			}
			
			ImageView thumb = (ImageView) convertView
					.findViewById(com.landerix.lib.R.id.thumb_image);
			// Each item's snapshot time is its position times msPerThumb, e.g. position 5 with
			// 29952 gives 149760 ms.
			int nSnapshotTime = (int) ((position) * msPerThumb);

			// Only the last item can be narrowed to firstThumbOffset, and only when an extra
			// partial thumb was added for a video over 300000 ms.
			if (position != getCount() - 1) {
				llParam = new LinearLayout.LayoutParams(thumbWidth, thumbHeight);
				lParam = new TwoWayView.LayoutParams(thumbWidth, thumbHeight);
			} else {
				if (hasExtraThumb && 300000L < duration) {
					llParam = new LinearLayout.LayoutParams(firstThumbOffset,
							thumbHeight);
					lParam = new TwoWayView.LayoutParams(firstThumbOffset, thumbHeight);
				} else {
					llParam = new LinearLayout.LayoutParams(thumbWidth, thumbHeight);
					lParam = new TwoWayView.LayoutParams(thumbWidth, thumbHeight);
				}
			}
			thumb.setLayoutParams(llParam);
			convertView.setLayoutParams(lParam);
			Logger2.log("----nSnapshotTime->", nSnapshotTime + "");
			loadThumb(nSnapshotTime, thumb);
			return convertView;
		}		
	}

	public interface RangeListener extends VideoThumbExtRangeSeekBar.OnRangeChangeListener {
	}
}
