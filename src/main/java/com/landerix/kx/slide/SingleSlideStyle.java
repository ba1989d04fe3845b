/*
 * Lays out one media element per slide. Each single code has a pool of numbered layouts, and
 * processElement picks one from the matching pool. It then wraps the element in a MediaObject,
 * creates a native media group, reports the group's timeline end and records the layout on the
 * moment. Layouts added by registerLayoutName join the first two pools and stay until
 * clearGeneratedLayouts, while clearLayouts only forgets recent picks.
 */
package com.landerix.kx.slide;

import android.text.TextUtils;
import android.util.Log;

import com.rd.dialog.Logger2;
import com.landerix.kx.MobileSlideEditorJni;
import com.landerix.kx.modal.MediaElement;
import com.landerix.kx.modal.MediaObject;
import com.landerix.kx.modal.Moment2;
import com.landerix.kx.slide.SlideContext.LayoutEntry;

import java.util.ArrayList;
import java.util.List;

final class SingleSlideStyle extends SlideLayoutBase {
	/**
	 * The first fixedCount codes (L and P) get variantCount layouts each, L00 to L08, and W gets
	 * only W00.
	 */
	private static int fixedCount = 2;
	private static int variantCount = 9;

	private MediaObject[] mediaBuffer;
	private ArrayList<SlideLayoutPicker> pools;

	public SingleSlideStyle(SlideContext context) {
		super(context);

		mediaBuffer = new MediaObject[1];
		pools = new ArrayList<SlideLayoutPicker>();

		for (int idx = 0; idx < singleCodes.length; idx++) {
			final int count = idx >= fixedCount ? 1 : variantCount;
			// In single slide mode every pool is cut to its 00 layout.
			final int groupSize = context.isSingleSlideMode() ? 1 : count;
			final String code = singleCodes[idx];

			SlideLayoutPicker picker = new SlideLayoutPicker();
			pools.add(picker);

			for (int seq = 0; seq < groupSize; seq++) {
				final String layout = String.format("%s%02d", code, seq);
				final LayoutEntry entry = new LayoutEntry(layout, 1);

				picker.addFixedLayout(layout, entry);
			}
		}
	}

	@Override
	public final void clearLayouts() {
		for (SlideLayoutPicker pool : pools) {
			pool.reset();
		}
	}

	public final void registerLayoutName(String filePath) {
		for (int idx = 0; idx < fixedCount; idx++) {
			final String code = singleCodes[idx];
			pools.get(idx).addGeneratedLayout(code, filePath);
		}
	}

	public final void clearGeneratedLayouts() {
		for (int idx = 0; idx < fixedCount; idx++) {
			pools.get(idx).clearGenerated();
		}
	}

	public final LayoutEntry pickLayoutEntry(String layoutName, boolean isVideo) {
		if (!TextUtils.isEmpty(layoutName)) {
			final String code = layoutName.substring(0, 1);
			// Only the first character selects the pool. A video always asks for the 00 variant,
			// while a bare code such as L matches none of the pool's names and so gets a random
			// variant not recently used.
			String layout = isVideo ? code + "00" : layoutName;

			for (int idx = 0; idx < singleCodes.length; idx++) {
				if (TextUtils.equals(singleCodes[idx], code)) {
					return pools.get(idx).pickLayout(layout);
				}
			}

			return null;
		} else {
			return null;
		}
	}

	@Override
	public int processElement(Moment2 moment, int groupIndex) {
		if (groupIndex < moment.getMediaElements().size()) {
			// A stored layout whose digits sum to 1, such as L05,1, is reused for the first
			// element instead of picking by orientation.
			final boolean preSingleLayout = sumLayoutDigits(moment) == 1 && groupIndex == 0;
			final String preLayoutName = preSingleLayout ? moment.getMomentLayoutName() : null;
				
			MediaElement element = (MediaElement) moment.getMediaElements().get(groupIndex);

			// An invalid element still returns 1, but it creates no group and records nothing.
			if (element.isValid()) {
				LayoutEntry entry = null;
				
				if(preSingleLayout){
					List<LayoutEntry> entries = parseLayoutEntries(preLayoutName);

					if(entries != null && entries.size() > 0){
						entry = pickLayoutEntry(entries.get(0).layoutName, element.isVideo());
					}else{
						entry = pickLayoutEntry(preLayoutName, element.isVideo());
					}
				}else{
					entry = pickLayoutEntry(orientationCode(element), element.isVideo());
				}
				
				if (entry == null) {
					return -1;
				}

				Logger2.log("SingleSlideStyle", "Layout name:" + entry.layoutName);
				
				MediaObject media = new MediaObject();
				media.setMediaFilePath(element.getMediaFilePath());
				if (!TextUtils.isEmpty(entry.filterPath)) {
					media.setAPNGMediaFilePath(entry.filterPath);
				}
				
				// Videos get the configured video filter type; stills get 0.
				media.setFilterType(element.isVideo() ? context.getVideoFilterType() : 0);
				if (element.isVideo()) {
					// A mix factor of 0.5 becomes 50; any further fraction is truncated.
					int mixFactor = (int) (100 * element.getVideoMixFactor());
					media.setMixFactor(mixFactor);
				
					// A video with no trim range plays at most its first 4000 ms: duration 10000
					// gives 0 to 4000, and duration 2500 gives 0 to 2500.
					if (element.getVideoTimeStart() == 0 && element.getVideoTimeEnd() == 0 && element.getVideoDuration() > 0) {
						media.setTimeRange(0, Math.min(4000, element.getVideoDuration()));
					} else {
						media.setTimeRange(element.getVideoTimeStart(), element.getVideoTimeEnd());
					}
				}
				media.flush();
				// The one-slot buffer is reused across calls, and the media object is recycled
				// once the native group has been built from it.
				mediaBuffer[0] = media;

				final long groupRef = MobileSlideEditorJni.createMediaGroup(entry.layoutName, mediaBuffer);
				media.recycle();

				if (groupRef == 0) {
					Log.e("SingleSlideStyle", "ProcessMediaElements while addMediaObject failed!");
					return -1;
				}

				final long timelineStart = MobileSlideEditorJni.getMediaGroupTimeLineFrom(groupRef);
				final long timelineEnd = MobileSlideEditorJni.getMediaGroupTimeLineTo(groupRef);
	
				reportDuration((int) timelineEnd);
	
				if (groupIndex == 0) {
					moment.setMomentTimelineStart((int) timelineStart);
				}
	
				// Taken together, these checks append the layout only when the stored single
				// layout was not reused, so a reused name is not recorded twice.
				if (sumLayoutDigits(moment) != 1 || groupIndex != 0) {
					if (!preSingleLayout) {
						appendLayoutEntry(moment, entry.layoutName, 1);
					}
				} 
	
				return 1;
			}
			return 1;
		}
		return -1;
	}
}
