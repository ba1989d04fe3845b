/*
 * Decodes a serialized nine-patch chunk whose integers are in native byte order. The layout read
 * is one flag byte, three count bytes, two skipped ints, four padding ints, one skipped int, and
 * then the xDiv, yDiv and color arrays.
 */
package com.rd.ui;

import android.graphics.Rect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Decoded nine-patch chunk data.
 */
final class NinePatchChunk {
    public final Rect padding = new Rect();
    public int[] xDivs;
    public int[] yDivs;
    public int[] colors;

    private static void readInts(final int[] ints, final ByteBuffer readBuffer) {
	for (int i = 0, count = ints.length; i < count; i++) {
	    ints[i] = readBuffer.getInt();
	}
    }

    private static void checkDivCount(final int length) {
	// Each div list must have a nonzero, even number of entries, so a count of 0 or 3 throws.
	if (length == 0 || (length & 0x01) != 0) {
	    throw new RuntimeException("invalid nine-patch: " + length);
	}
    }

    public static NinePatchChunk decode(final byte[] data) {
	final ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.nativeOrder());
	final byte wasSerialized = buffer.get(); // 1 if valid, 0 if not
	// A zero flag means the chunk holds no serialized data, and the method returns null instead of
	// a chunk.
	if (wasSerialized == 0) {
	    return null;
	}
	final NinePatchChunk chunk = new NinePatchChunk();

	chunk.xDivs = new int[buffer.get()];
	chunk.yDivs = new int[buffer.get()];
	chunk.colors = new int[buffer.get()];
	checkDivCount(chunk.xDivs.length);
	checkDivCount(chunk.yDivs.length);

	// skip 8 bytes
	buffer.getInt();
	buffer.getInt();

	// Padding is read in the order left, right, top, bottom.
	chunk.padding.left = buffer.getInt();
	chunk.padding.right = buffer.getInt();
	chunk.padding.top = buffer.getInt();
	chunk.padding.bottom = buffer.getInt();

	// skip 4 bytes
	buffer.getInt();

	readInts(chunk.xDivs, buffer);
	readInts(chunk.yDivs, buffer);
	readInts(chunk.colors, buffer);

	return chunk;
    }
}
