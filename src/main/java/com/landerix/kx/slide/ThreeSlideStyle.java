/*
 * Builds, on first construction, a static table for three-slide groups, keyed by the hashCode of
 * the orientation code string. The table is shared by every instance and paired with a group size
 * of 3.
 */
package com.landerix.kx.slide;

import android.util.SparseArray;

import java.util.ArrayList;

final class ThreeSlideStyle extends BaseSlideStyle {
	private static SparseArray<ArrayList<String>> layoutTable = null;

	public ThreeSlideStyle(SlideContext context) {
		super(context);

		tag = "ThreeSlideStyle";

		if (layoutTable == null) {
			layoutTable = new SparseArray<ArrayList<String>>();

			String temp = null;
			String matchName = null;

			for (String code : tripleCodes) {
				temp = code;
				matchName = temp + "," + "3";

				putLayoutName(layoutTable, temp.hashCode(), matchName);
			}

			for (String code1 : singleCodes) {
				// The lone slot of the 12 and 21 splits takes only L or W, giving 6 names each,
				// while 111 below allows all 27 letter triples.
				if (code1 != singleCodes[1]) {
					for (String code2 : pairCodes) {
						temp = code1 + code2;
						matchName = temp + "," + "12";

						putLayoutName(layoutTable, temp.hashCode(), matchName);
					}
				}
			}

			for (String code1 : pairCodes) {
				for (String code2 : singleCodes) {
					if (code2 != singleCodes[1]) {
						temp = code1 + code2;
						matchName = temp + "," + "21";

						putLayoutName(layoutTable, temp.hashCode(), matchName);
					}
				}
			}

			// These triples overlap earlier keys: LLL collects both LLL,3 and LLL,111, and LLP
			// collects both LLP,12 and LLP,111.
			for (String code1 : singleCodes) {
				for (String code2 : singleCodes) {
					for (String code3 : singleCodes) {
						temp = code1 + code2 + code3;
						matchName = temp + "," + "111";

						putLayoutName(layoutTable, temp.hashCode(), matchName);
					}
				}
			}
		}
	}

	@Override
	protected SparseArray<ArrayList<String>> getLayoutTable() {
		return layoutTable;
	}

	@Override
	protected int getGroupSize() {
		return 3;
	}
}
