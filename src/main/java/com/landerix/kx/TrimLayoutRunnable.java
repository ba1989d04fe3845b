/*
 * Sizes the trim screen's thumbnail strip from the measured range seek bar and writes the shared
 * TrimVideoActivity fields that thumbnail loading reads. These are bar height, thumb width,
 * milliseconds per pixel and per thumb, thumbnail count and last thumb width. It then posts a step
 * that restores the previous trim range and scroll, and starts loading thumbnails.
 */
package com.landerix.kx;

import android.widget.FrameLayout;

final class TrimLayoutRunnable implements Runnable {
	final TrimVideoActivity	activity;

	TrimLayoutRunnable(TrimVideoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.barHeight = (activity.rangeSeekBar.getHeight() - (activity.rangeSeekBar.getThumbInsets().top + activity.rangeSeekBar.getThumbInsets().bottom - 8));
		FrameLayout.LayoutParams lpFrameBottomBar = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				activity.barHeight + activity.rangeSeekBar.getThumbInsets().top - 4);
		activity.thumbnailBar.setPadding(0, activity.rangeSeekBar.getThumbInsets().top - 4, 0, 0);
		activity.thumbnailBar.setLayoutParams(lpFrameBottomBar);

		// Bar height, thumb width and preview width are each rounded up to even values.
		if (activity.barHeight % 2 > 0) {
			activity.barHeight += 1;
		}
		activity.thumbWidth = activity.barHeight * 3 / 4;
		if (activity.thumbWidth % 2 > 0) {
			activity.thumbWidth += 1;
		}
		int width = (activity.barHeight * activity.videoWidth) / activity.videoHeight;
		if (width % 2 > 0) {
			width += 1;
		}

		activity.previewLayout.setPreviewSize(width, activity.barHeight);

		// time per pixel of the usable bar width, at most 12 seconds across the bar
		activity.msPerPixel = ((float) Math.min(12000, activity.duration))
				/ (activity.thumbnailBar.getWidth() - activity.rangeSeekBar.getThumbWidth() * 2.0f);
		activity.msPerThumb = activity.msPerPixel * activity.thumbWidth;

		// Example: a 30000 ms clip, a 720 px strip, 40 px seek thumbs and a 60 px thumb width give
		// 12000/640 = 18.75 ms per pixel, 1125 ms per thumb and 26.67 thumbnails. The last width
		// is 1600 % 60 = 40, and clips of 12000 ms or more add one, so 27 are requested.
		float minBmpCount = activity.duration / activity.msPerThumb;
		activity.lastThumbWidth = (int) (activity.duration / activity.msPerPixel) % activity.thumbWidth;
		if (activity.duration >= 12000) {
			minBmpCount += 1;
		} else {
			// Short clips fit the whole duration into the bar, so the leftover width decides
			// between one more full thumb and a narrower last one.
			final int extraWidth = (int) (activity.thumbnailBar.getWidth() - ((minBmpCount - 1) * activity.thumbWidth - activity.rangeSeekBar
					.getThumbWidth() * 2.0f));
			if (extraWidth >= activity.thumbWidth) {
				minBmpCount += 1;
			} else {
				activity.lastThumbWidth = extraWidth;
			}
		}

		// Zero sizes, as before layout, leave the adapter unset.
		if (activity.thumbWidth > 0 && activity.barHeight > 0) {
			activity.thumbnailAdapter.setThumbnailCount((int) minBmpCount);
			activity.thumbnailBar.setThumbnailAdapter(activity.thumbnailAdapter);
		}

		activity.thumbnailBar.post(new Runnable() {
			@Override
			public void run() {
				if (activity.lastTrimInfo.getScrollOffset() > 0) {
					activity.thumbnailBar.scrollByOffset(-activity.lastTrimInfo.getScrollOffset());
				}

				if (activity.lastTrimInfo.getEnd() > 0) {
					activity.rangeSeekBar.setStartPosition(activity.lastTrimInfo.getStart());
					activity.rangeSeekBar.setEndPosition(activity.lastTrimInfo.getEnd());
					activity.videoView.seekTo((int) activity.rangeSeekBar.getStartPosition());
					activity.updateTrimTime();
				}
			}
		});
		activity.loadThumbnails();
	}
}
