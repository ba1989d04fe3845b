/*
 * Builds, on first construction, a static table that maps each four-slide orientation code string,
 * by its hashCode, to every layout name that spells it. Each name is the code, a comma and the
 * per-slot slide counts. The table is shared by all instances and paired with a group size of 4.
 */
package com.landerix.kx.slide;

import android.util.SparseArray;

import java.util.ArrayList;

final class FourSlideStyle extends BaseSlideStyle {
	private static SparseArray<ArrayList<String>> layoutTable = null;

	public FourSlideStyle(SlideContext context) {
		super(context);

		tag = "FourSlideStyle";

		if (layoutTable == null) {
			layoutTable = new SparseArray<ArrayList<String>>();

			String temp = null;
			String matchName = null;

			// Several sets can spell the same string: key LLLL collects LLLL,4 here, then LLLL,13
			// and LLLL,31 below.
			for (String code : quadCodes) {
				temp = code;
				matchName = temp + "," + "4";

				putLayoutName(layoutTable, temp.hashCode(), matchName);
			}
			for (String code1 : tripleCodes) {
				temp = singleCodes[0] + code1;
				matchName = temp + "," + "13";
				putLayoutName(layoutTable, temp.hashCode(), matchName);
			}

			for (String code1 : pairCodes) {
				for (String code2 : pairCodes) {
					if (code1.equals(code2) == false) {
						temp = code1 + code2;
						matchName = temp + "," + "22";
						putLayoutName(layoutTable, temp.hashCode(), matchName);
					}
				}
			}

			for (String code1 : pairCodes) {
				for (String code2 : singleCodes) {
					for (String code3 : singleCodes) {
						// The reference comparison against the array element drops P from both
						// single slots, leaving L and W, so this set adds 3×2×2 = 12 names.
						if (code2 != singleCodes[1] && code3 != singleCodes[1]) {
							temp = code1 + code2 + code3;
							matchName = temp + "," + "211";
							putLayoutName(layoutTable, temp.hashCode(),
									matchName);
						}
					}
				}
			}
			for (String code1 : tripleCodes) {
				temp = code1 + singleCodes[0];
				matchName = temp + "," + "31";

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
		return 4;
	}
}
