/*
 * A slide style uses this callback to report its timeline end, read the slide mode and video
 * filter type, and pick layouts. LayoutEntry pairs a layout name with its slide count and an
 * optional filter path.
 */
package com.landerix.kx.slide;

interface SlideContext {

	void setTimelineEnd(int pos);

	int getSlideCount();

	LayoutEntry pickLayout(String layout, boolean isVideo);

	boolean isSingleSlideMode();

	int getVideoFilterType();

	public static final class LayoutEntry {
		public String layoutName;
		public String filterPath;
		public int slideCount;

		public LayoutEntry(String layout, int slideCount) {
			this.layoutName = layout;
			this.slideCount = slideCount;
		}

		@Override
		public final String toString() {
			return "[" + layoutName + ",size:" + slideCount + ",filter path:" + filterPath + "]";
		}
	}
}
