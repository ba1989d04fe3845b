/*
 * Builds, on first construction, a static table for six-slide groups, keyed by the hashCode of the
 * orientation code string. Each key holds every layout name that spells it, and each name is the
 * code, a comma and the per-slot slide counts. The table is shared by all instances and paired
 * with a group size of 6.
 */
package com.landerix.kx.slide;

import android.util.SparseArray;

import java.util.ArrayList;

final class SixSlideStyle extends BaseSlideStyle {
	private static SparseArray<ArrayList<String>> layoutTable = null;

	public SixSlideStyle(SlideContext context) {
		super(context);

		tag = "SixSlideStyle";

		if (layoutTable == null) {
			layoutTable = new SparseArray<ArrayList<String>>();

			String temp = null;
			String matchName = null;

			for (String code1 : singleCodes) {
				for (String code2 : singleCodes) {
					for (String code3 : quadCodes) {
						// The reference comparison against the P element keeps only L and W in the
						// single slots, giving 2×2 = 4 names here and in each of the 141 and 411
						// loops.
						if (code1 != singleCodes[1] && code2 != singleCodes[1]) {
							temp = code1 + code2 + code3;
							matchName = temp + "," + "114";
							putLayoutName(layoutTable, temp.hashCode(),
									matchName);
						}
					}
				}
			}
			// Keys are shared across splits: LLLLLL collects LLL+LLL as 33, and L+L+LLLL as 114,
			// 141 and 411, which puts four names in one list.
			for (String code1 : tripleCodes) {
				for (String code2 : tripleCodes) {
					temp = code1 + code2;
					matchName = temp + "," + "33";
					putLayoutName(layoutTable, temp.hashCode(), matchName);
				}
			}
			for (String code1 : singleCodes) {
				for (String code2 : singleCodes) {
					for (String code3 : quadCodes) {
						if (code1 != singleCodes[1] && code2 != singleCodes[1]) {
							temp = code1 + code3 + code2;
							matchName = temp + "," + "141";
							putLayoutName(layoutTable, temp.hashCode(),
									matchName);
						}
					}
				}
			}
			for (String code1 : singleCodes) {
				for (String code2 : singleCodes) {
					for (String code3 : quadCodes) {
						if (code1 != singleCodes[1] && code2 != singleCodes[1]) {
							temp = code3 + code1 + code2;
							matchName = temp + "," + "411";
							putLayoutName(layoutTable, temp.hashCode(),
									matchName);
						}
					}
				}
			}

			for (String code1 : pairCodes) {
				for (String code2 : quadCodes) {
					temp = code1 + code2;
					matchName = temp + "," + "24";
					putLayoutName(layoutTable, temp.hashCode(), matchName);
				}
			}

			// The mixed splits with one single slot fix it to L, so each gives 3×3 = 9 names.
			for (String code1 : pairCodes) {
				for (String code2 : tripleCodes) {
					temp = singleCodes[0] + code1 + code2;
					matchName = temp + "," + "123";
					putLayoutName(layoutTable, temp.hashCode(), matchName);

				}
			}

			for (String code1 : pairCodes) {
				for (String code2 : tripleCodes) {
					temp = singleCodes[0] + code2 + code1;
					matchName = temp + "," + "132";
					putLayoutName(layoutTable, temp.hashCode(), matchName);
				}
			}

			for (String code1 : pairCodes) {
				for (String code2 : tripleCodes) {
					temp = code1 + singleCodes[0] + code2;
					matchName = temp + "," + "213";
					putLayoutName(layoutTable, temp.hashCode(), matchName);
				}
			}

			for (String code1 : pairCodes) {
				for (String code2 : tripleCodes) {
					temp = code1 + code2 + singleCodes[0];
					matchName = temp + "," + "231";
					putLayoutName(layoutTable, temp.hashCode(), matchName);
				}
			}

			// Unlike the four-slide 22 set, repeated pairs are allowed here, so all 27
			// combinations, PPPPPP among them, are added.
			for (String code1 : pairCodes) {
				for (String code2 : pairCodes) {
					for (String code3 : pairCodes) {
						temp = code1 + code2 + code3;
						matchName = temp + "," + "222";
						putLayoutName(layoutTable, temp.hashCode(), matchName);
					}
				}
			}
			// The 321 and 312 sets put the triple first and fix the single slot to L.
			for (String code1 : tripleCodes) {
				for (String code2 : pairCodes) {
					temp = code1 + code2 + singleCodes[0];
					matchName = temp + "," + "321";
					putLayoutName(layoutTable, temp.hashCode(), matchName);
				}
			}
			for (String code1 : tripleCodes) {
				for (String code2 : pairCodes) {
					temp = code1 + singleCodes[0] + code2;
					matchName = temp + "," + "312";
					putLayoutName(layoutTable, temp.hashCode(), matchName);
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
		return 6;
	}

}
