/*
 * Holds the logic shared by slide styles. It turns media elements into orientation code strings
 * and draws layout names from hash-keyed tables, avoiding the previous draw for each key. It also
 * reads and appends the moment's layout name, whose form is codes,counts such as LPLL,211.
 */
package com.landerix.kx.slide;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.landerix.kx.modal.MediaElement;
import com.landerix.kx.modal.Moment2;
import com.landerix.kx.slide.SlideContext.LayoutEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

abstract class SlideLayoutBase {
	public static final String[] singleCodes = { "L", "P", "W" };
	public static final String[] pairCodes = { "LP", "PP", "PL" };
	public static final String[] tripleCodes = { "LLL", "PLL", "PPP" };
	public static final String[] quadCodes = { "LLLL" };

	protected SlideContext context;
	private Random random;
	private StringBuilder builder = new StringBuilder();
	/**
	 * Keeps the last index drawn for each table key, so pickLayoutName never returns the same list
	 * position twice in a row for that key; resetIndexes forgets these.
	 */
	private SparseIntArray lastIndexes;

	public SlideLayoutBase(SlideContext context) {
		this.context = context;
		random = new Random();
		lastIndexes = new SparseIntArray();
	}

	public void resetIndexes() {
		lastIndexes.clear();
	}

	protected final void reportDuration(int duration) {
		context.setTimelineEnd(duration);
	}

	/**
	 * Maps an element's aspect ratio to a single slide code.
	 */
	protected static String orientationCode(MediaElement element) {
		String code = null;

		// At 1920 by 1080 the ratio is 1.78, which gives L. At 2560 by 1080 it is 2.37, which
		// gives W for a still but L for a video. Any element taller than it is wide gives P.
		if (element.getWidth() >= element.getHeight()) {
			float rate = element.getWidth() / (float) element.getHeight();

			if (rate >= 4.0f || rate <= 1.8f || element.isVideo()) {
				code = singleCodes[0];
			} else {
				code = singleCodes[2];
			}
		} else {
			code = singleCodes[1];
		}

		return code;
	}

	protected final String buildLayoutCode(List<MediaElement> elements,
			int startIndex, int groupSize) {
		String codeString = null;

		try {
			String code = null;

			// Returns null when fewer than groupSize elements remain. Otherwise the code stops at
			// the first invalid element or the second video, so it can be shorter than groupSize:
			// two leading videos give a single letter.
			if (startIndex + groupSize > elements.size()) {
				return null;
			}

			int videoCount = 0;

			for (int idx = startIndex; idx < startIndex + groupSize
					&& idx < elements.size(); idx++) {
				if (elements.get(idx).isValid() == false) {
					break;
				}

				if (elements.get(idx).isVideo() && videoCount++ > 0) {
					break;
				}

				code = orientationCode(elements.get(idx));
				builder.append(code);
			}

			codeString = builder.toString();
		} finally {
			// Clearing in finally leaves the shared builder empty for the next call, even if an
			// element accessor throws.
			builder.setLength(0);
		}

		return codeString;
	}

	protected final String pickLayoutName(
			SparseArray<ArrayList<String>> layoutTable, String layoutCode) {
		String matchedName = null;

		if (layoutCode != null) {
			final int key = layoutCode.hashCode();
			ArrayList<String> names = layoutTable.get(key);

			if (names == null) {
				return null;
			}

			// The generator is reseeded from uptime on each draw. When the key has a previous
			// index, drawing repeats until a different index comes up, which ends because the list
			// holds at least two names.
			if (names.size() > 1) {
				random.setSeed(SystemClock.uptimeMillis());
				int index = random.nextInt(names.size());

				if (lastIndexes.indexOfKey(key) >= 0) {
					int oldIndex = lastIndexes.get(key);

					while (oldIndex == index) {
						index = random.nextInt(names.size());
					}
				}

				lastIndexes.put(key, index);
				matchedName = names.get(index);
			} else if (names.size() > 0) {
				matchedName = names.get(0);
			}
		}

		return matchedName;
	}

	protected static void putLayoutName(
			SparseArray<ArrayList<String>> layoutTable, int key, String name) {
		ArrayList<String> list = null;

		if (layoutTable.indexOfKey(key) < 0) {
			list = new ArrayList<String>();
			layoutTable.put(key, list);
		} else {
			list = layoutTable.get(key);
		}

		list.add(name);
	}

	protected static List<LayoutEntry> parseLayoutEntries(String layoutName) {
		// layoutName must not be null. A one-digit count gives a single entry for the whole code,
		// as with LLLL,4; a longer count splits the code once per digit.
		String[] contents = layoutName.split(",");

		if (contents.length < 2) {
			return null;
		}

		List<LayoutEntry> segments = new ArrayList<SlideContext.LayoutEntry>();
		String layoutCodes = contents[0];
		String groupSizeStr = contents[1];

		if (groupSizeStr.length() == 1) {
			segments.add(new LayoutEntry(layoutCodes, Integer
					.parseInt(groupSizeStr)));
		} else {
			int codeIndex = 0;
			int incSize = 0;
			for (int idx = 0; idx < groupSizeStr.length(); idx++) {
				incSize = Integer.parseInt(groupSizeStr.substring(idx,
						idx + 1));

				String layoutCode = null;

				if (incSize == 1) {
					// a single slide may be stored with its two-digit variant, e.g. "L05"
					layoutCode = layoutCodes.substring(codeIndex,
							Math.min(codeIndex + 3,
									layoutCodes.length()));

					// With counts 12, the code L05LP yields L05 and then LP, because a digit after
					// the letter marks a three-character variant; the code LLP yields L and then
					// LP.
					if (layoutCode.length() >= 3
							&& (Character.isDigit(layoutCode.charAt(1)) || Character
									.isDigit(layoutCode.charAt(2)))) {
						codeIndex += 3;
					} else {
						codeIndex++;
						if (layoutCode.length() > 1) {
							layoutCode = layoutCode.substring(0, 1);
						}
					}
				} else {
					layoutCode = layoutCodes.substring(codeIndex, codeIndex
							+ incSize);
					codeIndex += incSize;
				}

				if (!TextUtils.isEmpty(layoutCode)) {
					segments.add(new LayoutEntry(layoutCode, incSize));
				}
			}
		}

		return segments;
	}

	public static int sumLayoutDigits(Moment2 moment) {
		int count = 0;

		// Sums the count digits, so LPLL,211 gives 4. A name with no count part, or with a
		// non-digit in it, is cleared and counts as 0.
		if (moment == null || TextUtils.isEmpty(moment.getMomentLayoutName())) {
			return count;
		}

		String[] contents = moment.getMomentLayoutName().split(",");

		if (contents.length < 2) {
			moment.setMomentLayoutName(null);
		} else {
			String lengthStr = contents[1];
			try {
				int inc = 0;
				for (int i = 0; i < lengthStr.length(); i++) {
					inc = Integer.parseInt(lengthStr.substring(i, i + 1));
					count += inc;
				}
			} catch (Exception e) {
				e.printStackTrace();
				moment.setMomentLayoutName(null);
				count = 0;
			}
		}

		return count;
	}

	protected final boolean appendLayoutEntry(Moment2 moment, String layoutCode,
			int slideCount) {
		String[] contents = null;

		if (TextUtils.isEmpty(moment.getMomentLayoutName())) {
			moment.setMomentLayoutName(layoutCode + "," + slideCount);
		} else {
			contents = moment.getMomentLayoutName().split(",");

			if (contents == null || contents.length < 2) {
				moment.setMomentLayoutName(layoutCode + "," + slideCount);
			} else {
				// Codes and counts are concatenated separately: L05,1 plus LP with a count of 2
				// becomes L05LP,12.
				builder.append(contents[0]).append(layoutCode).append(",")
						.append(contents[1]).append(slideCount);

				moment.setMomentLayoutName(builder.toString());
			}

			builder.setLength(0);
		}

		return true;
	}

	public abstract void clearLayouts();

	public abstract int processElement(Moment2 moment, int elementIndex);
}
