/*
 * Holds one media item's metadata taken from a provider row, with identity based on its content
 * URI. While useMiniThumbCache is set, mini thumbnails come from ThumbnailCache; otherwise they
 * are decoded from the file through ThumbnailUtils. Any failure is logged and yields null.
 */
package com.rd.gallery;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

@SuppressLint("NewApi")
public final class VideoObject extends MediaItem implements ThumbnailProvider {
    private long duration;
    private String artist;
    private String tags;
    private double latitude;
    private double longitude;
    private boolean watermarked;
    private String resolution;
    private long size;
    private int height;
    private int width;
    /**
     * Starts true and makes getMiniThumb choose the shared cache over decoding the file.
     */
    private boolean useMiniThumbCache = true;

    /**
     * Parameter v becomes the width and h the height. ImageList passes 0 for both before Jelly
     * Bean.
     */
    protected VideoObject(MediaQuery query, ContentResolver cr, long id, int index, Uri contentUri,
                          String filePath, String mimeType, long dateTaken, String title,
                          long duration, String artist, String tags, double latitude,
                          double longitude, String bucket, String resolution,
                          long size, int v, int h) {
        super(query, cr, id, index, contentUri, filePath, mimeType, dateTaken, title);
        this.duration = duration;
        this.artist = artist;
        this.latitude = latitude;
        this.longitude = longitude;
        this.tags = tags;
        // Flags items whose bucket name contains "17rd". A null bucket is not flagged.
        this.watermarked = bucket != null && bucket.indexOf("17rd") >= 0;
        this.resolution = resolution;
        this.size = size;
        this.width = v;
        this.height = h;
    }

    @Override
    public final boolean equals(Object other) {
        // Two items are equal when their content URIs are equal, whatever their other fields hold.
        // hashCode hashes the URI string so that it stays consistent with this.
        return other == null || !(other instanceof VideoObject) ? false
                : getContentUri().equals(((VideoObject) other).getContentUri());
    }

    @Override
    public final int hashCode() {
        return getContentUri().toString().hashCode();
    }

    @Override
    public final int getHeight() {
        return height;
    }

    @Override
    public final int getWidth() {
        return width;
    }

    @Override
    public final Bitmap getMiniThumb() {
        Bitmap bitmap = null;
        try {
            if (!useMiniThumbCache) {
                bitmap = createThumbnail();
            } else {
                long itemId = id;
                bitmap = ThumbnailCache.getInstance().getThumbnail(contentResolver, itemId, true);
            }
        } catch (Throwable t) {
            Log.e("VideoObject", "miniThumbBitmap got exception", t);
        }
        return bitmap;
    }

    @Override
    public final Bitmap createThumbnail() {
        // builds a mini-kind thumbnail from the video file
        return ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Video.Thumbnails.MINI_KIND);
    }

    @Override
    public final long getDuration() {
        return duration;
    }

    @Override
    public final double getLatitude() {
        return latitude;
    }

    @Override
    public final double getLongitude() {
        return longitude;
    }
}
