/*
 * Holds the two cache levels a loader reads and writes: an LruCache of decoded bitmaps measured in
 * kilobytes, and a disk folder whose file names come from hashKey. The constructor sizes the
 * memory cache and creates the folder once, from a Builder. getBitmap and putBitmap serve the
 * memory level, getDiskFile maps a URL to its download file, and trimDisk keeps the folder under
 * the limit. Without a context or a name there is no folder, and every disk method then does
 * nothing or returns null.
 */
package com.rd.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.LruCache;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * The cache behind an image loader: a memory cache of decoded bitmaps, sized as a share of the
 * VM's memory, and a folder of downloaded originals named after the hash of their URL.
 */
public class ImageOptions {

    /** The disk folder is trimmed to this size, oldest files first, when a loader flushes. */
    private static final long DISK_CACHE_LIMIT = 20L * 1024 * 1024;

    /**
     * Counts kilobytes, not entries, because sizeOf reports each bitmap's byte count divided by
     * 1024.
     */
    private final LruCache<String, Bitmap> memoryCache;
    /**
     * Null when the builder had no context or no name.
     */
    private final File diskDir;

    ImageOptions(Builder builder) {
        // The float product is rounded to whole kilobytes and is never below 1024. With a 64 MB
        // heap and the default 0.1, 67108864 * 0.1 / 1024 is 6553.6, so the cache holds 6554 KB.
        int kilobytes = Math.max(1024, Math.round(builder.memoryPercent * Runtime.getRuntime().maxMemory() / 1024));
        memoryCache = new LruCache<String, Bitmap>(kilobytes) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // At least 1, so a bitmap under 1 KB still counts toward the limit.
                return Math.max(1, value.getByteCount() / 1024);
            }
        };
        diskDir = builder.context != null && builder.name != null ? getCacheDir(builder.context, builder.name) : null;
        // The result of mkdirs is not checked here; getDiskFile tries again on each call.
        if (diskDir != null && !diskDir.exists()) {
            diskDir.mkdirs();
        }
    }

    /**
     * MD5 of the key in lower-case hex, so any URL becomes a safe file name. Falls back to the
     * key's hash code when MD5 is unavailable.
     */
    public static String hashKey(String key) {
        // A null key hashes the same as an empty one.
        if (key == null) {
            key = "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(key.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            // Each byte becomes two hex digits, high nibble first. Masking with 0xf drops the sign
            // bits, so a byte of 0xAB (negative as a Java byte) gives "ab". The 16 MD5 bytes give
            // 32 characters.
            for (byte b : bytes) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16));
                sb.append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // The fallback name is decimal and can start with a minus sign.
            return String.valueOf(key.hashCode());
        } catch (java.io.UnsupportedEncodingException e) {
            return String.valueOf(key.hashCode());
        }
    }

    /**
     * The folder for one named cache: under the external cache dir when external storage is
     * mounted, else under the internal cache dir.
     */
    public static File getCacheDir(Context context, String uniqueName) {
        File base = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            base = context.getExternalCacheDir();
        }
        // getExternalCacheDir can itself return null, so this check covers that case as well as
        // unmounted storage.
        if (base == null) {
            base = context.getCacheDir();
        }
        return new File(base, uniqueName);
    }

    final Bitmap getBitmap(String key) {
        return key == null ? null : memoryCache.get(key);
    }

    final void putBitmap(String key, Bitmap bitmap) {
        // An existing entry is kept and the new bitmap is dropped, so a second decode of the same
        // key never replaces the first.
        if (key != null && bitmap != null && memoryCache.get(key) == null) {
            memoryCache.put(key, bitmap);
        }
    }

    final void clearMemory() {
        memoryCache.evictAll();
    }

    /** The file that holds (or will hold) the download of url, or null without a disk folder. */
    final File getDiskFile(String url) {
        if (diskDir == null) {
            return null;
        }
        // Recreated here in case the folder was removed after the constructor ran.
        if (!diskDir.exists()) {
            diskDir.mkdirs();
        }
        // The same URL always maps to the same file name.
        return new File(diskDir, hashKey(url) + ".0");
    }

    /** Deletes the oldest downloads until the folder fits DISK_CACHE_LIMIT. */
    final void trimDisk() {
        if (diskDir == null) {
            return;
        }
        File[] files = diskDir.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        // Nothing is sorted or deleted while the folder is within the limit.
        if (total <= DISK_CACHE_LIMIT) {
            return;
        }
        // Sorts by last-modified time, oldest first, so the least recently written downloads are
        // deleted first.
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return a.lastModified() < b.lastModified() ? -1 : (a.lastModified() == b.lastModified() ? 0 : 1);
            }
        });
        // Example: 25 MB in total, with the two oldest files at 3 MB and 4 MB, deletes both (25 to
        // 22 to 18 MB) and then stops. A file that fails to delete leaves the total unchanged, so
        // the loop moves on to newer files.
        for (File f : files) {
            if (total <= DISK_CACHE_LIMIT) {
                break;
            }
            long len = f.length();
            if (f.delete()) {
                total -= len;
            }
        }
    }

    /**
     * What a loader's cache is made of: the folder name for downloads and the share of memory for
     * decoded bitmaps (between 0.01 and 0.8; 0.1 when never set). The setters are one setting
     * under the names the screens use.
     */
    public static class Builder {
        final Context context;
        final String name;
        float memoryPercent = 0.1f;

        public Builder(Context context, String uniqueName) {
            // Keeps the application context when one is returned, else the given context. A null
            // context leaves the cache without a disk folder.
            this.context = context == null ? null : context.getApplicationContext() != null
                    ? context.getApplicationContext() : context;
            this.name = uniqueName;
        }

        public void setMemCacheSizePercent(float percent) {
            // Both bounds are accepted. Any value outside them throws and leaves the previous
            // share in place.
            if (percent < 0.01f || percent > 0.8f) {
                throw new IllegalArgumentException("setMemCacheSizePercent - percent must be between 0.01 and 0.8 (inclusive)");
            }
            memoryPercent = percent;
        }

        /**
         * Each setter below has exactly the check and effect of setMemCacheSizePercent.
         */
        public void setMemoryCachePercent(float percent) {
            setMemCacheSizePercent(percent);
        }

        public void setMemCachePercent(float percent) {
            setMemCacheSizePercent(percent);
        }

        public void setMemoryCacheRatio(float percent) {
            setMemCacheSizePercent(percent);
        }

        public void setCacheRatio(float percent) {
            setMemCacheSizePercent(percent);
        }

        public void setCachePercent(float percent) {
            setMemCacheSizePercent(percent);
        }

        public void setCacheSizePercent(float percent) {
            setMemCacheSizePercent(percent);
        }

        public void setScale(float percent) {
            setMemCacheSizePercent(percent);
        }

        public void setSampleRatio(float percent) {
            setMemCacheSizePercent(percent);
        }
    }
}
