/*
 * Turns a run of a moment's media elements into one or more native media groups, taking at most
 * getGroupSize() elements starting at a given index. The layout code is either the moment's stored
 * layout name, or is built from the elements and looked up in the subclass's getLayoutTable().
 * Each parsed layout entry is turned into MediaObjects, which are passed to
 * MobileSlideEditorJni.createMediaGroup and then recycled. processElement returns the group size
 * on success, -1 when too few elements remain and -2 when no layout fits or the native call fails,
 * and SlideStyleBuilder.build reacts to each of these codes.
 */
package com.landerix.kx.slide;

import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.rd.dialog.Logger2;
import com.landerix.kx.MobileSlideEditorJni;
import com.landerix.kx.modal.MediaElement;
import com.landerix.kx.modal.MediaObject;
import com.landerix.kx.modal.Moment2;

import java.util.ArrayList;

/**
 * 所有幻灯片布局的基类
 */
public abstract class BaseSlideStyle extends SlideLayoutBase {

	protected String tag;

	public BaseSlideStyle(SlideContext slideStyle) {
		super(slideStyle);
	}

	@Override
	public final void clearLayouts() {
	}

	@Override
	public final int processElement(Moment2 moment,
			int start) {
		// Proceeds only if a full group fits from start; with 7 elements and a group size of 5,
		// start 2 passes (2 - 1 + 5 = 6 < 7) but start 3 does not (7 < 7 is false), which returns
		// -1.
		if (start + -1 + getGroupSize()
				< moment.getMediaElements()
						.size()) {

			// The stored layout is reused only when its digits add up to exactly this group size
			// and processing begins at the first element.
			boolean divComposable =
					(sumLayoutDigits(moment) == getGroupSize()) && (start == 0);

			String str = null;

			if (divComposable) {
				str = moment.getMomentLayoutName();
			} else {

				str = buildLayoutCode(
						moment.getMediaElements(),
						start, getGroupSize());

				// 查找布局
				str = pickLayoutName(
						getLayoutTable(), str);
			}

			// -2 tells the caller that no layout matched, so it should retry with a smaller group.
			if (str == null)
				return -2;

			for (SlideContext.LayoutEntry layout : parseLayoutEntries(str)) {

				// For a one-slide entry, the context may swap in another entry chosen by whether
				// the element is a video; a null result keeps the parsed entry.
				if (layout.slideCount == 1) {

					// 当布局只有一张图时候
					MediaElement ele = moment.getMediaElements().get(start);

					SlideContext.LayoutEntry picked = context.pickLayout(layout.layoutName,
							ele.isVideo());

					if (picked != null) {
						layout = picked;
					}
				}

				Logger2.log(this.tag, "Layout name:" + layout.layoutName +

						",size:" + layout.slideCount);

				ArrayList<MediaObject> mediaObjects = new ArrayList<MediaObject>();

				for (int i = start; i < start + layout.slideCount; ++i) {

					MediaElement element =
							moment
									.getMediaElements().get(i);

					MediaObject mediaObject = new MediaObject();

					mediaObject.setMediaFilePath(element.getMediaFilePath());

					if ((layout.slideCount == 1) && !TextUtils.isEmpty(layout.filterPath)) {

						mediaObject.setAPNGMediaFilePath(layout.filterPath);
					}

					mediaObject.setFilterType(element.isVideo()
							? context.getVideoFilterType() : 0);

					if (element.isVideo()) {
						mediaObject.setMixFactor((int) (element.getVideoMixFactor() * 100.0F));

						// An untrimmed video with a known duration plays only its first 4000 ms at
						// most; a 10000 ms clip gets 0..4000 and a 2500 ms clip gets 0..2500.
						if ((element.getVideoTimeStart() == 0) && (element.getVideoTimeEnd() == 0) && (element.getVideoDuration() > 0)) {
							mediaObject.setTimeRange(0, Math.min(4000, element.getVideoDuration()));
						} else {
							mediaObject.setTimeRange(element.getVideoTimeStart(), element.getVideoTimeEnd());
						}
					}

					mediaObject.flush();

					mediaObjects.add(mediaObject);
				}

				long lResult = MobileSlideEditorJni.createMediaGroup(
						layout.layoutName,
						(MediaObject[]) mediaObjects.toArray(new MediaObject[mediaObjects.size()]));

				// The MediaObjects are recycled right after the native call, whether or not it
				// succeeded.
				for (MediaObject mediaObject : mediaObjects) {
					mediaObject.recycle();
				}

				if (lResult == 0) {
					Log.e(this.tag,
							"ProcessMediaElements while addMediaObject failed!");
					return -2;
				}

				long mediaGroupTimeLineFrom = MobileSlideEditorJni.getMediaGroupTimeLineFrom(lResult);

				int mediaGroupTimeLineTo = (int) MobileSlideEditorJni.getMediaGroupTimeLineTo(lResult);

				reportDuration(mediaGroupTimeLineTo);

				// Only the group that starts at the first element sets where the moment begins on
				// the timeline.
				if (start == 0){
					moment.setMomentTimelineStart((int)mediaGroupTimeLineFrom);
				}

				start += layout.slideCount;

				// Records the chosen entry on the moment, except when the layout name was read
				// from the moment itself.
				if (!divComposable) {
					appendLayoutEntry(moment, layout.layoutName, layout.slideCount);
				}

			}

			// Callers advance their index by the group size, which assumes that the parsed entries
			// together cover exactly that many elements.
			return getGroupSize();
		} else {
			return -1;
		}
	}

	/**
	 * 获取分组的单元数
	 */
	protected abstract int getGroupSize();

	/**
	 * 获取布局表
	 */
	protected abstract SparseArray<ArrayList<String>> getLayoutTable();
}
