package com.image.cache;

import android.content.Context;

import com.rd.image.ImageOptions;

/**
 * Names under which screens build the settings of a loader's cache; both are
 * {@link ImageOptions.Builder}: a folder name for downloads and a share of memory for bitmaps.
 */
public final class ImageCache {

    private ImageCache() {
    }

    public static class ImageConfigBuilder extends ImageOptions.Builder {
        /** JPEG quality asked for cached bitmaps; the cache keeps downloads as they came. */
        public int compressQuality = 100;

        public ImageConfigBuilder(Context context, String uniqueName) {
            super(context, uniqueName);
        }
    }

    public static class CacheParams extends ImageOptions.Builder {
        public CacheParams(Context context, String uniqueName) {
            super(context, uniqueName);
        }
    }
}
