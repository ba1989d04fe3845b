/*
 * Holds the list of timeline moments and builds the slideshow by handing runs of each moment's
 * media elements to slide styles keyed by slide count. build() tries each style's processElement,
 * shrinks the group on a -2 result and gives up on the moment on a -1 result, then draws each
 * moment's caption into a PNG file that is sent to the native editor. The builder also acts as the
 * SlideContext for the styles, so they read the video filter, single-slide mode and layout picking
 * through it. Playback speed, seeking and the current-moment lookup call MobileSlideEditorJni
 * directly. clearAll deletes the caption files it created, and release also drops the styles,
 * after which build returns false.
 */
package com.landerix.kx.slide;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.SparseArray;

import com.rd.dialog.Logger2;
import com.landerix.kx.MobileSlideEditorJni;
import com.landerix.kx.modal.MediaObject;
import com.landerix.kx.modal.Moment2;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * 创作视频的实现类
 */
public final class SlideStyleBuilder implements SlideContext {

	// logger tag
	private static final String TAG = "SlideStyleBuilder";

	/**
	 * Caption size and margins are given for a 640x360 reference frame and are scaled by
	 * videoWidth / baseWidth (or by videoHeight / baseHeight for the vertical margin).
	 */
	private final float captionSize = 35.0F;
	private final int captionMarginX = 25;
	private final int captionMarginY = 20;
	private final int baseWidth = 640;
	private final int baseHeight = 360;
	private int videoWidth = 640;
	private int videoHeight = 360;

	/**
	 * When true, setMusicPath does not register the music path with the default style.
	 */
	private boolean singleSlideMode = false; // default is false

	private int videoFilterType;

	/**
	 * 所有幻灯片布局的集合
	 */
	private SparseArray<SlideLayoutBase> styles = null;

	/**
	 * default single-slide style
	 */
	private SingleSlideStyle defaultStyle = null;

	/**
	 * 临时文件的集合
	 */
	private ArrayList<String> tempFiles;

	/**
	 * 时间轴数据
	 */
	private ArrayList<Moment2> moments;

	/**
	 * Speed index from 1 to 4; the default of 2 means a factor of 1.
	 */
	private int slideSpeed = 2;

	private int totalDuration;

	private int groupSize;

	// draw text
	private TextPaint captionPaint;
	private RectF textBounds;

	private int fadeInTime = 3000;
	private int fadeOutTime = 3000;

	/**
	 * The styles are keyed 1 to 6 by slide count, and build() uses styles.size() as the largest
	 * count, so the keys must stay contiguous from 1.
	 */
	public SlideStyleBuilder() {

		// create style instances
		this.styles = new SparseArray<SlideLayoutBase>();
		this.defaultStyle = new SingleSlideStyle(this);

		// 添加所有支持的最大数目布局
		this.styles.append(1, defaultStyle);
		this.styles.append(2, new TwoSlideStyle(this));
		this.styles.append(3, new ThreeSlideStyle(this));
		this.styles.append(4, new FourSlideStyle(this));
		this.styles.append(5, new FiveSlideStyle(this));	
		this.styles.append(6, new SixSlideStyle(this));

		this.tempFiles = new ArrayList<String>();
		this.moments = new ArrayList<Moment2>();

		this.captionPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		this.captionPaint.setTextSize(captionSize);
		this.captionPaint.setColor(0xffffffff);
		this.captionPaint.setShadowLayer(1f, 2f, 2f, 0xff000000);

		this.textBounds = new RectF();
	}

	public final ArrayList<Moment2> getMoments() {
		return this.moments;
	}

	@Override
	public final boolean isSingleSlideMode() {
		return singleSlideMode;
	}

	public final void setSingleSlideMode(boolean b) {
		singleSlideMode = b;
	}

	/** The filter the engine applies to video elements; photos are filtered before they get here. */
	public final void setVideoFilterType(int type) {
		videoFilterType = type;
	}

	@Override
	public final int getVideoFilterType() {
		return videoFilterType;
	}

	/**
	 * 设置重放速度
	 */
	public final boolean setSlideSpeed(int speed) {

		// Maps speed 1 to 0.5, speed 2 to 1 (the default case), speed 3 to 2 and speed 4 to 0;
		// out-of-range values are rejected without changing slideSpeed.
		if (speed <= 0 || speed > 4)
			return false;

		slideSpeed = speed;

		double s = 1;

		switch (slideSpeed) {

		case 3:
			s = 2;
			break;

		case 1:
			s = 0.5;
			break;

		case 4:
			s = 0; // can't divide
			break;
		}

		Logger2.log(TAG, "setSlideSpeed:" + s);

		return MobileSlideEditorJni.setPreviewSpeed(s) > 0;
	}

	public final void setGroupSize(int i) {
		this.groupSize = i;
	}

	@Override
	public final int getSlideCount() {
		return groupSize;
	}

	/**
	 * 获取当前上限时间(第一帧为0)
	 */
	public final int getTotalDuration() {
		return totalDuration;
	}

	@Override
	public final void setTimelineEnd(int n) {
		totalDuration = n;
	}

	/**
	 * 当前重放速度
	 */
	public final int getSlideSpeed() {
		return slideSpeed;
	}

	/**
	 * 获取指定速度的总时长
	 */
	public final int getScaledDuration(int speed) {
		// Divides the stored duration by the speed factor: 9000 ms gives 18000 ms at speed 1 and
		// 4500 ms at speed 3, while speed 4 returns 0 and out-of-range speeds return -1.
		if (speed <= 0 || speed > 4)
			return -1;

		double s = 1;

		switch (speed) {

		case 3:
			s = 2;
			break;

		case 1:
			s = 0.5;
			break;

		case 4:
			return 0;
		}

		return (int) Math.floor(totalDuration / s);
	}

	@Override
	public final LayoutEntry pickLayout(String groupName, boolean isNormalTransition) {
		// Every style's one-slide choice goes through the single-slide style.
		return this.defaultStyle.pickLayoutEntry(groupName, isNormalTransition);
	}

	public final void addMoment(Moment2 moment) {
		this.moments.add(moment);
	}

	public final void clearAll() {

		// remove all elements
		this.moments.clear();

		// Deletes every caption file recorded by addCaption, skipping any that no longer exist.
		ArrayList<String> files = this.tempFiles;
		int j = files.size();

		// remove all of caption or element file.
		for (int i = 0; i < j; i++) {

			String path = (String) files.get(i);
			File file = new File(path);

			if (file.exists()) {
				file.delete();
			}
		}

		// remove all temp file
		this.tempFiles.clear();
	}

	/**
	 * Get the moment count.
	 */
	public final int getMomentCount() {
		return this.moments != null ? moments.size() : 0;
	}

	public final void release() {

		clearAll();

		// After release, styles is null, so build() returns false until a new builder is made.
		if (styles != null) {
			int i = styles.size();

			for (int j = 0; j < i; j++) {

				SlideLayoutBase style = styles
						.valueAt(j);

				style.resetIndexes();
				styles.setValueAt(j, null);
			}

			styles.clear();
			styles = null;
		}

		defaultStyle = null;
	}

	/**
	 * 获取当前播放时刻所在时间轴片段索引
	 */
	public final int getCurrentMomentIndex() {

		int p = MobileSlideEditorJni.getPlaybackCurrentPosition();

		int i = 0;
		Moment2 current = null;
		Moment2 next = null;

		// Each moment spans from its own timeline start up to the start of the next moment, and
		// the last one runs to the playback duration; the result is -1 if the position falls
		// before the first moment or there are no moments.
		while (i < moments.size()) {

			current = moments.get(i);
			next = null;

			// 下一个片段
			if (i + 1 < moments.size()) {
				next = moments.get(i + 1);
			}

			// 在当前时间轴范围以内
			if (p >= current.getMomentTimelineStart() && p < ((next != null) ? next
													.getMomentTimelineStart() : MobileSlideEditorJni.getPlaybackDuration())) {
				return i;
			}

			++i;
		}

		return -1;
	}

	/**
	 * 播放器定位到时间轴片段
	 */
	public final boolean seekToMoment(int index) {
		if ((index < 0) || (index >= this.moments.size()))
			return false;
		return MobileSlideEditorJni.seekPlayback(this.moments.get(index)
				.getMomentTimelineStart()) > 0;
	}

	public final void setMusicPath(String musicPath) {

		if (defaultStyle != null && !singleSlideMode) {
			defaultStyle.registerLayoutName(musicPath);
		}

	}

	public final void play() {

		if (defaultStyle != null) {
			defaultStyle.clearGeneratedLayouts();
		}

	}

	/**
	 * 编译作品
	 * 
	 * @param exceptLast
	 *            为 true 时倒数第二个片段视为最后一个
	 * @param w
	 *            输出宽度
	 * @param h
	 *            输出高度
	 */
	public final boolean build(boolean exceptLast, int w, int h) {

		// Non-positive sizes keep the previous output size, which starts at 640x360.
		if ((w > 0) && (h > 0)) {
			this.videoWidth = w;
			this.videoHeight = h;
		}

		// check moment list
		if ((this.moments.size() <= 0) || (this.styles == null)) {
			return false;
		}

		// reset all of the layouts
		for (int i = 0; i < styles.size(); i++) {
			styles.valueAt(i).clearLayouts();
		}

		totalDuration = 0;

		MobileSlideEditorJni.setAudioFadeTime(
				fadeInTime,
				fadeOutTime);

		// flush each moments
		int momentSize = moments.size();
		for (int i = 0; i < momentSize; i++) {

			// get the moment
			Moment2 moment = moments.get(i);

			boolean isFirst = i == 0;
			// With exceptLast and five moments, index 3 is treated as the last moment.
			boolean isLast = i == momentSize - (exceptLast ? 2 : 1);

			int availableCount = 0;
			// 剩余图片数目
			int leftCount = 1;
			int k = 0;

			// 遍历片段
			while (k < moment.getMediaElements().size()) {

				// After a -2 result, the recompute is skipped so that the decremented leftCount is
				// the next group size tried.
				if (availableCount != -2) {

					boolean divComposable = false;

					int m = SlideLayoutBase.sumLayoutDigits(moment);

					// If the stored layout digits cover every element, the whole moment is
					// processed as one group; a total above the number of styles clears the stored
					// layout instead.
					if (m == moment.getMediaElements().size()) {

						// 剩余图片数目
						leftCount = moment.getMediaElements().size();

						if (leftCount <= styles.size()) {
							divComposable = true;
						} else {
							// the stored layout needs more slides than any style supports
							moment.setMomentLayoutName(null);
						}
					}

					if (!divComposable) {

						// 剩余图片数目
						leftCount = moment.getMediaElements().size() - k;

						// The first group of the first moment is always a single slide, and the
						// last moment holds back one element so that a separate group closes it.
						if (isFirst && k == 0) {
							leftCount = 1;

						} else if (isLast && leftCount > 1) {
							leftCount = leftCount - 1;

						}
					}

				}

				// 剩余图片个数超过最大限制 则挑选最大限制
				if (leftCount > styles.size()) {
					leftCount = styles.size(); // reset the layout count
				}

				// 从剩余图片中处理前count张图片。
				availableCount = styles.get(leftCount).processElement(moment, k);

				// -1 means too few elements remain for this group size; resetting k to 0 also
				// prevents a caption from being added for this moment.
				if (availableCount == -1) {
					k = 0;
					moment.setMomentLayoutName(null);
					break;
				}

				if (availableCount == -2) {

					leftCount--;

				} else {

					k += availableCount;
				}

			}

			// add caption
			if (k > 0) {
				addCaption(moment);
			}

		}

		return true;
	}

	/**
	 * 添加描述
	 * 
	 * @return 片段没有描述时为 true
	 */
	private boolean addCaption(Moment2 moment) {

		if (!TextUtils.isEmpty(moment.getCaption())) {

			// Scales the text size with the output width; at 1280 pixels wide, 35 becomes 70.
			captionPaint.setTextSize(captionSize * (videoWidth / (float) baseWidth));

			// Width is the measured text, capped at the frame width minus one scaled margin; at
			// 1280 pixels wide the cap is 1280 - 50 = 1230.
			int textWidth = (int) Math.min(captionPaint.measureText(moment
					.getCaption()), videoWidth - (int) (videoWidth
					/ (float) baseWidth * captionMarginX));

			// The bitmap height is a fixed 49 pixels at the reference width, scaled the same way
			// as the text size.
			int textHeight = (int) (49 * (videoWidth / (float) baseWidth));

			Bitmap b = null;

			try {

				b = Bitmap.createBitmap(textWidth, textHeight, Bitmap.Config.ARGB_8888);

				Canvas c = new Canvas(b);
				c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

				textBounds.set(0, 0, b.getWidth(), b.getHeight());

				SlideUtils.drawTextAligned(c, captionPaint, textBounds,
						moment.getCaption(), Layout.Alignment.ALIGN_NORMAL,
						TextUtils.TruncateAt.END, true);

				String cPath = SlideUtils.providePath(
						"kxp_caption_" + moment.hashCode(), "png");

				FileOutputStream fos = new FileOutputStream(cPath);
				b.compress(Bitmap.CompressFormat.PNG, 0, fos);

				fos.close();

				tempFiles.add(cPath);

				MediaObject m = new MediaObject();

				// Shows the caption for whatever remains of the timeline, clamped between 2000 and
				// 4000 ms; with a total of 10000 and a moment start of 7000 that gives 3000.
				int duration = Math.max(2000, Math.min(totalDuration - moment
						.getMomentTimelineStart(), 4000));

				// 开始时间
				int st = moment.getMomentTimelineStart() > 0 ? moment
						.getMomentTimelineStart() + 1500 : 0;

				m.setTimeLineRange(st, st + duration);
				m.setTransitionRange(250, 250);
				m.setMediaFilePath(cPath);
				// The caption is anchored to the bottom left; at 640x360 with a 49-pixel bitmap,
				// left is 25, bottom is 340 and top is 291.
				m.setMediaObjectRectange(new Rect((int) (videoWidth
						/ (float) baseWidth * captionMarginX),
						videoHeight
								- (int) (videoHeight / (float) baseHeight * captionMarginY)
								- b.getHeight(), (int) (videoWidth
								/ (float) baseWidth * captionMarginX)
								+ b.getWidth(), videoHeight
								- (int) (videoHeight / (float) baseHeight * captionMarginY)));

				m.flush();

				MobileSlideEditorJni.addMediaCaption(m);
				m.recycle();

			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				// The bitmap is recycled even when writing the file or the native call throws.
				if (b != null) {
					b.recycle();
				}
			}

			// false means a caption was attempted; true means the moment had no caption.
			return false;
		}

		return true;
	}

}
