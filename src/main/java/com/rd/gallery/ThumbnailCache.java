/*
 * One shared instance keeps the system's thumbnails in an LruCache keyed by kind and id, sized by
 * bitmap bytes. getThumbnail answers from the cache when the entry is still usable, else asks the
 * store, using loadThumbnail on API 29 and later and the older MINI_KIND calls before that, then
 * caches the result. Every answer is a fresh copy, so the cached bitmap never reaches a caller.
 */
package com.rd.gallery;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.LruCache;
import android.util.Size;

/**
 * The system's small thumbnails of gallery media, kept in memory once read. Callers get their
 * own copy, which they may recycle.
 */
public final class ThumbnailCache {
    /**
     * The size asked of loadThumbnail on API 29 and later; the older calls choose their own size.
     */
    private static final int WIDTH = 512;
    private static final int HEIGHT = 384;
    private static ThumbnailCache instance;

    /**
     * At most 16 MiB or a sixteenth of the heap, whichever is smaller; a 128 MiB heap gives 8 MiB.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
            (int) Math.min(16L * 1024 * 1024, Runtime.getRuntime().maxMemory() / 16)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            // Entries are measured in bytes, so the limit above is a byte count.
            return value.getByteCount();
        }
    };

    private ThumbnailCache() {
    }

    public static synchronized ThumbnailCache getInstance() {
        if (instance == null) {
            instance = new ThumbnailCache();
        }
        return instance;
    }

    /** A copy of the thumbnail of image or video id, or null when the system has none. */
    @SuppressWarnings("deprecation")
    public Bitmap getThumbnail(ContentResolver cr, long id, boolean isVideo) {
        // The prefix keeps image and video ids apart: id 7 gives "i7" for a photo and "v7" for a
        // video.
        String key = (isVideo ? "v" : "i") + id;
        Bitmap bitmap = cache.get(key);
        // A recycled cached bitmap counts as a miss and is read again.
        if (bitmap != null && !bitmap.isRecycled()) {
            return copy(bitmap);
        }
        try {
            if (Build.VERSION.SDK_INT >= 29) {
                Uri uri = ContentUris.withAppendedId(isVideo ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                bitmap = cr.loadThumbnail(uri, new Size(WIDTH, HEIGHT), null);
            } else if (isVideo) {
                bitmap = MediaStore.Video.Thumbnails.getThumbnail(cr, id, MediaStore.Video.Thumbnails.MINI_KIND, null);
            } else {
                bitmap = MediaStore.Images.Thumbnails.getThumbnail(cr, id, MediaStore.Images.Thumbnails.MINI_KIND, null);
            }
        } catch (Exception e) {
            // Any failure is treated as having no thumbnail.
            bitmap = null;
        }
        if (bitmap == null) {
            return null;
        }
        // The cache keeps the loaded bitmap and the caller gets a copy, so recycling the copy
        // leaves the cache usable.
        cache.put(key, bitmap);
        return copy(bitmap);
    }

    private static Bitmap copy(Bitmap bitmap) {
        // When the bitmap reports no config, ARGB_8888 is used; the copy is immutable.
        return bitmap.copy(bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888, false);
    }
}
