/*
 * A gallery photo on top of MediaItem that adds orientation and location, and reports its
 * orientation as its rotation. Width and height are filled in lazily from the file's bounds when
 * the media store gave none. Thumbnails come from ThumbnailCache first; otherwise the file is
 * decoded with a power-of-two sample size and rotated upright by its orientation.
 */
package com.rd.gallery;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

/**
 * A photo of the gallery, with its orientation and place. Width and height are read from the
 * file when the media store did not give them.
 */
public class ImageItem extends MediaItem {
    /**
     * The sampling target: it stops before the longest side would drop below this many pixels.
     */
    private static final int THUMB_SIZE = 512;

    private final int orientation;
    private final double latitude;
    private final double longitude;
    private int width;
    private int height;

    protected ImageItem(MediaQuery query, ContentResolver cr, long id, int index, Uri contentUri,
                        String filePath, String mimeType, long dateTaken, String title,
                        int orientation, double latitude, double longitude) {
        // A size of 0 here makes getWidth and getHeight read the size from the file on first use.
        this(query, cr, id, index, contentUri, filePath, mimeType, dateTaken, title, orientation,
                latitude, longitude, 0, 0);
    }

    protected ImageItem(MediaQuery query, ContentResolver cr, long id, int index, Uri contentUri,
                        String filePath, String mimeType, long dateTaken, String title,
                        int orientation, double latitude, double longitude, int width, int height) {
        super(query, cr, id, index, contentUri, filePath, mimeType, dateTaken, title);
        this.orientation = orientation;
        this.latitude = latitude;
        this.longitude = longitude;
        this.width = width;
        this.height = height;
    }

    /** Clockwise degrees: 0, 90, 180 or 270. */
    public int getOrientation() {
        return orientation;
    }

    @Override
    public int getRotation() {
        return getOrientation();
    }

    @Override
    public double getLatitude() {
        return latitude;
    }

    @Override
    public double getLongitude() {
        return longitude;
    }

    @Override
    public int getWidth() {
        readSize();
        return width;
    }

    @Override
    public int getHeight() {
        readSize();
        return height;
    }

    private void readSize() {
        // Runs when either side is unknown. If decoding the bounds fails, both stay 0 and the file
        // is read again on the next call.
        if ((width <= 0 || height <= 0) && filePath != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only decode reads the header without allocating any pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);
            if (options.outWidth > 0 && options.outHeight > 0) {
                width = options.outWidth;
                height = options.outHeight;
            }
        }
    }

    @Override
    public Bitmap getMiniThumb() {
        Bitmap bitmap = ThumbnailCache.getInstance().getThumbnail(contentResolver, id, false);
        // Falls back to decoding the file when the cache returns nothing.
        return bitmap != null ? bitmap : createThumbnail();
    }

    /** The file decoded at about 512 pixels and turned upright. */
    @Override
    public Bitmap createThumbnail() {
        if (filePath == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // Finds the largest power of two that keeps the longest side at least 512. For a 4000×3000
        // photo the sample goes 1, 2 (2000), 4 (1000), then stops because 4000/8 = 500, so it
        // decodes at about 1000×750.
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= THUMB_SIZE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
        int rotation = getOrientation();
        // An orientation of 0, or a whole turn, returns the decoded bitmap without rotating it.
        if (bitmap == null || rotation % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        // Passing filter true smooths the rotated pixels; the result is a new bitmap.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
