/*
 * Builds, on first construction, a static table for two-slide groups that all instances share.
 * Each of LP, PP and PL maps to one name such as LP,2, so a lookup never has a choice to make.
 */
package com.landerix.kx.slide;

import android.util.SparseArray;

import java.util.ArrayList;

final class TwoSlideStyle extends BaseSlideStyle {
	private static SparseArray<ArrayList<String>> layoutTable = null;

	public TwoSlideStyle(SlideContext context) {
		super(context);

		tag = "TwoSlideStyle";

		if (layoutTable == null) {
			layoutTable = new SparseArray<ArrayList<String>>();

			String temp = null;
			String matchName = null;

			for (String code : pairCodes) {
				temp = code;
				matchName = temp + "," + "2";

				putLayoutName(layoutTable, temp.hashCode(), matchName);
			}
		}
	}

	@Override
	protected SparseArray<ArrayList<String>> getLayoutTable() {
		return layoutTable;
	}

	@Override
	protected int getGroupSize() {
		return 2;
	}
}
