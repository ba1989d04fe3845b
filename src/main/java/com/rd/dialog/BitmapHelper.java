/*
 * Static picture helpers for saving to a file, scaling proportionally to cover a size, cutting a
 * centred part by proportion or by pixel size, and building cached share thumbnails. Calling
 * scaleBitmap and then cropBitmap with the same size yields a picture of exactly that size.
 * getThumbnailPath decodes with a power-of-two sample, scales down and writes the result through
 * saveBitmap.
 */
package com.rd.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.rd.util.HashUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Scaling, cutting and saving of cover and avatar pictures. The given bitmaps are left as they
 * are; every method returns a new one (or the same one when nothing had to change).
 */
public final class BitmapHelper {
    /** Longest side of the picture handed to share targets with a video. */
    private static final int SHARE_THUMBNAIL_SIZE = 150;

    /**
     * Saves as PNG when path ends with ".png", else as JPEG. Returns path, or null when the
     * bitmap is missing or the file cannot be written.
     */
    public static String saveBitmap(Bitmap bitmap, String path) {
        if (bitmap == null || bitmap.isRecycled() || TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        File dir = file.getParentFile();
        // Missing parent folders are created first; if mkdirs fails, opening the stream throws and
        // the method returns null.
        if (dir != null && !dir.isDirectory()) {
            dir.mkdirs();
        }
        boolean png = path.toLowerCase().endsWith(".png");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Quality 90 affects only JPEG, because PNG is lossless. When compress returns false,
            // null is returned and the stream is still closed in finally.
            if (!bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out)) {
                return null;
            }
            out.flush();
            return path;
        } catch (IOException e) {
            Logger2.log("BitmapHelper", "save failed: " + path + " " + e);
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Scales keeping the proportions so that the result covers width x height: one side
     * matches, the other is as long or longer.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        // Taking the larger ratio makes both sides reach the target: 400x300 for 200x200 gives
        // max(0.5, 0.667) = 0.667, so the result is 267x200.
        float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
        // When the rounded size is unchanged the same bitmap comes back, so callers cannot assume
        // they received a copy.
        if (w == bitmap.getWidth() && h == bitmap.getHeight()) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }

    /** Cuts the middle part that has the proportions of width x height, without scaling. */
    public static Bitmap clipBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Compares w/h with width/height by multiplying across in long, which avoids both float
        // and int overflow: 400x300 for 1x1 has 400 > 300, so w becomes 300 and the middle 300x300
        // is cut.
        if ((long) w * height > (long) h * width) {
            w = Math.max(1, Math.round((float) h * width / height));
        } else {
            h = Math.max(1, Math.round((float) w * height / width));
        }
        return cut(bitmap, w, h);
    }

    /** Cuts the middle width x height pixels; a smaller bitmap keeps its size on that side. */
    public static Bitmap cropBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        // A requested size larger than the bitmap is clamped, so the result can be smaller than
        // asked.
        return cut(bitmap, Math.min(width, bitmap.getWidth()), Math.min(height, bitmap.getHeight()));
    }

    private static Bitmap cut(Bitmap bitmap, int w, int h) {
        if (w == bitmap.getWidth() && h == bitmap.getHeight()) {
            return bitmap;
        }
        // Each offset is half the leftover, so an odd leftover puts the extra pixel on the right
        // or bottom: 401 wide cut to 300 leaves 50 on the left and 51 on the right.
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - w) / 2, (bitmap.getHeight() - h) / 2, w, h);
    }

    /**
     * A small copy of the picture at imagePath for share targets, kept in the cache folder under
     * a name made from imagePath. Returns its path; when the picture cannot be read, no file is
     * there.
     */
    public static String getThumbnailPath(Context context, String imagePath) {
        // Falls back to the app's own cache folder when StorageUtil gives none.
        String dir = StorageUtil.getCacheDir();
        if (dir == null) {
            dir = context.getCacheDir().getAbsolutePath();
        }
        // The file name depends only on imagePath, so a later call for the same path reuses the
        // saved file even if the picture there has changed.
        String path = new File(dir, "kxp_share_" + HashUtil.hash(String.valueOf(imagePath)) + ".jpg").getAbsolutePath();
        // An empty imagePath returns the path without creating any file.
        if (new File(path).isFile() || TextUtils.isEmpty(imagePath)) {
            return path;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the picture's size and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return path;
        }
        int sample = 1;
        // Doubles the sample while half the sampled longest side is still at least 150: a
        // 1200-pixel side goes to 2, 4 and 8, then stops because 1200/16 = 75.
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= SHARE_THUMBNAIL_SIZE) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap source = BitmapFactory.decodeFile(imagePath, options);
        if (source == null) {
            return path;
        }
        // A decoded picture whose longest side is over 150 is scaled so that side becomes 150; a
        // smaller one stays as decoded.
        float scale = (float) SHARE_THUMBNAIL_SIZE / Math.max(source.getWidth(), source.getHeight());
        Bitmap small = source;
        if (scale < 1) {
            small = Bitmap.createScaledBitmap(source, Math.max(1, Math.round(source.getWidth() * scale)),
                    Math.max(1, Math.round(source.getHeight() * scale)), true);
        }
        saveBitmap(small, path);
        // Both bitmaps are recycled after saving, and small is recycled separately only when
        // scaling created a new one.
        if (small != source) {
            small.recycle();
        }
        source.recycle();
        return path;
    }
}
