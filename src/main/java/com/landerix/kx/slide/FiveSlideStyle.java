/*
 * Fills a layout table for five-slide groups, shared by all instances. Each key is the hash of the
 * concatenated layout codes and each value is the code string plus a suffix giving the split: 1-4,
 * 4-1, 1-1-3, 1-3-1, 2-3, 3-2 or 2-1-2. BaseSlideStyle.processElement looks codes up in this table
 * through getLayoutTable() and uses groups of five.
 */
package com.landerix.kx.slide;

import android.util.SparseArray;

import java.util.ArrayList;

/**
 * 自定义五张幻灯布局的实现
 */
final class FiveSlideStyle extends BaseSlideStyle {

	// field declarations
	private static SparseArray<ArrayList<String>> pathTable;

	public FiveSlideStyle(SlideContext context) {

		super(context);

		this.tag = "FiveSlideStyle";

		// The table is static, so only the first construction fills it and every later instance
		// returns here and reuses it.
		if (pathTable == null) {
			pathTable = new SparseArray<ArrayList<String>>();
		} else {
			return;
		}

		String[] singles = this.singleCodes;

		for (String s : singles) {
			String[] quads = this.quadCodes;

			for (String quad : quads) {
				String single = s + quad;
				// The key is the plain String hash of the code, so two codes with the same hash
				// land in the same slot.
				putLayoutName(pathTable, single.hashCode(), single + ",14"); // 1-4
			}
		}

		for (String s : singles) {
			String[] quads = this.quadCodes;

			for (String quad : quads) {
				String quadSingle = quad + s;

				putLayoutName(pathTable, quadSingle.hashCode(), quadSingle + ",41"); // 4-1
			}
		}

		String[] triples = this.tripleCodes;

		for (String triple : triples) {

			// The 1-1-3, 1-3-1 and 2-1-2 patterns use only the first single code, not every entry
			// of singleCodes.
			String singleTriple = singles[0] + singles[0] + triple;
			// 1-1-3
			putLayoutName(pathTable, singleTriple.hashCode(), singleTriple + ",113");
		}

		for (final String triple : triples) {
			String singleTriple = singles[0] + triple + singles[0];// 1-3-1
			putLayoutName(pathTable, singleTriple.hashCode(), singleTriple + ",131");
		}

		final String[] pairs = this.pairCodes;
		for (String pair : pairs) {

			final String[] triples0 = this.tripleCodes;

			for (final String triple : triples0) {

				String pairTriple = pair + triple; // 2-3
				putLayoutName(pathTable, pairTriple.hashCode(), pairTriple + ",23");

			}
		}

		for (String pair : pairs) {

			final String[] triples0 = this.tripleCodes;

			for (final String triple : triples0) {

				String triplePair = triple + pair; // 3-2
				putLayoutName(pathTable, triplePair.hashCode(), triplePair + ",32");

			}
		}

		for (String pair : pairs) {

			final String pairs2[] = this.pairCodes;

			for (final String pair2 : pairs2) {

				String pairSinglePair = pair + singles[0] + pair2; // 2-1-2
				putLayoutName(pathTable,
						pairSinglePair.hashCode(), pairSinglePair + ",212");
			}
		}

	}

	@Override
	protected final int getGroupSize() {
		// Five elements per group, matching the five-slide layouts built above.
		return 5;
	}

	@Override
	protected final SparseArray<ArrayList<String>> getLayoutTable() {
		return pathTable;
	}
}
