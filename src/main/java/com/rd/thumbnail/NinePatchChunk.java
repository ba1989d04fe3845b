/*
 * Parses a serialized nine-patch chunk from a byte array into padding, x and y stretch divisions,
 * and color values. deserialize reads the three array counts and checks them. It skips unused
 * integer fields, reads the padding, and then fills each array in turn with readInts. The read
 * order must match the byte layout exactly, because every step advances the same buffer position.
 */
package com.rd.thumbnail;

import android.graphics.Rect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class NinePatchChunk {

	public final Rect padding = new Rect();// 最原始的ninepatch.9.png中的图片的四角为边距的padding值
	public int[] xDivs;// 纺制时水平方向x每个区间从左边数起,每两个数表示一个区间范围
	public int[] yDivs;// 纺制时垂直方向y每个区间从上边数起,每两个数表示一个区间范围
	public int[] colors;

	private static void readInts(int[] array, ByteBuffer buffer) {
		final int N = array.length;
		for (int i = 0; i < N; i += 1) {
			array[i] = buffer.getInt();
		}
	}

	private static void checkDivs(int size) {
		// Divisions come in start/end pairs, so a count of 0 or an odd count such as 3 is rejected
		// with an exception.
		if (size == 0 || (size & 1) != 0) {
			throw new RuntimeException("invalid nine-patch: " + size);
		}
	}

	public static NinePatchChunk deserialize(byte[] data) {
		ByteBuffer byteBuffer = ByteBuffer.wrap(data).order(
				ByteOrder.nativeOrder());

		// A zero first byte means there is no chunk, so the method returns null instead of
		// failing.
		if (byteBuffer.get() == 0) {
			return null;
		}

		final NinePatchChunk chunk = new NinePatchChunk();
		chunk.xDivs = new int[byteBuffer.get()];
		chunk.yDivs = new int[byteBuffer.get()];
		chunk.colors = new int[byteBuffer.get()];

		checkDivs(chunk.xDivs.length);
		checkDivs(chunk.yDivs.length);

		// Skips two ints that sit before the padding, so that the next four reads land on left,
		// right, top and bottom.
		byteBuffer.getInt();
		byteBuffer.getInt();

		// padding
		chunk.padding.left = byteBuffer.getInt();
		chunk.padding.right = byteBuffer.getInt();
		chunk.padding.top = byteBuffer.getInt();
		chunk.padding.bottom = byteBuffer.getInt();

		byteBuffer.getInt();

		readInts(chunk.xDivs, byteBuffer);
		readInts(chunk.yDivs, byteBuffer);
		readInts(chunk.colors, byteBuffer);

		return chunk;
	}
}
