/*
 * Holds the numbered layouts of one single-slide pool: fixed ones added at construction, and
 * generated ones that carry a filter path. pickLayout returns an exact name match if there is one.
 * Otherwise it returns a random layout not used since the recent set last filled up or was reset.
 */
package com.landerix.kx.slide;

import android.os.SystemClock;
import android.util.SparseArray;

import com.landerix.kx.slide.SlideContext.LayoutEntry;

import java.util.Random;

final class SlideLayoutPicker {
	private Random random;
	private int counter;
	private SparseArray<LayoutEntry> fixedLayouts;
	private SparseArray<LayoutEntry> generatedLayouts;
	private SparseArray<LayoutEntry> recentlyUsed;

	public SlideLayoutPicker() {
		random = new Random(SystemClock.currentThreadTimeMillis());
		fixedLayouts = new SparseArray<LayoutEntry>();
		generatedLayouts = new SparseArray<LayoutEntry>();
		recentlyUsed = new SparseArray<LayoutEntry>();
	}

	public final void addFixedLayout(String layoutName, LayoutEntry entry) {
		fixedLayouts.append(layoutName.hashCode(), entry);
	}

	public final void addGeneratedLayout(String prefix, String filterPath) {
		// The number continues after all existing layouts: with nine fixed layouts and none
		// generated, prefix L yields L09.
		String layout = String.format("%s%02d", prefix,
				fixedLayouts.size() + generatedLayouts.size());

		LayoutEntry entry = new LayoutEntry(layout, 1);
		entry.filterPath = filterPath;

		generatedLayouts.append(layout.hashCode(), entry);
	}

	public final void clearGenerated() {
		generatedLayouts.clear();
	}

	public final LayoutEntry pickLayout(String layoutName) {
		int key = layoutName.hashCode();
		LayoutEntry entry = null;

		if (fixedLayouts.indexOfKey(key) >= 0) {
			entry = fixedLayouts.get(key);
		} else if (generatedLayouts.indexOfKey(key) >= 0) {
			entry = generatedLayouts.get(key);
		} else {
			// Emptying the recent set once every layout has been used lets the loop below find an
			// unused one. At least one layout must exist, or the modulo divides by zero.
			if (recentlyUsed.size() >= totalLayoutCount()) {
				recentlyUsed.clear();
			}

			do {
				int index = Math.abs(random.nextInt()) % totalLayoutCount();

				if (index < fixedLayouts.size()) {
					entry = fixedLayouts.valueAt(index);
				} else {
					entry = generatedLayouts.valueAt(index
							- fixedLayouts.size());
				}
			} while (recentlyUsed.indexOfKey(entry.layoutName.hashCode()) >= 0);

			recentlyUsed.append(entry.layoutName.hashCode(), entry);
		}

		return entry;
	}

	private int totalLayoutCount() {
		return fixedLayouts.size() + generatedLayouts.size();
	}

	public final void reset() {
		counter = 0;
		recentlyUsed.clear();
	}
}
