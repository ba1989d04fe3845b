/*
 * A process-wide cache of bitmaps keyed by path, whose single instance is built lazily inside the
 * synchronized getInstance.
 */
package com.rd.chat;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Decoded chat images by file path, kept in memory (an eighth of the heap at most).
 */
public final class ImageCache {
	private static ImageCache instance;

	private final LruCache<String, Bitmap> cache;

	private ImageCache() {
		// The limit is in bytes because sizeOf reports byteCount: a 256 MB heap gives a 32 MB
		// cache, and past that the least recently used entries are evicted.
		cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
	}

	public static synchronized ImageCache getInstance() {
		if (instance == null) {
			instance = new ImageCache();
		}
		return instance;
	}

	public Bitmap put(String key, Bitmap bitmap) {
		return cache.put(key, bitmap);
	}
}
