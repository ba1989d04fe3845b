/*
 * Holds the values that a MediaQuery subclass read from one cursor row, fixed at construction, and
 * answers Media from them. Rotation, size and location answer 0 here, for subclasses to override.
 * getThumbnailBitmap forwards to getMiniThumb, and isValid checks the file itself rather than the
 * store.
 */
package com.rd.gallery;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;

/**
 * One row of a media-store query: its id, position, content URI, file, MIME type, date taken
 * and title. Subclasses add what their kind of media has.
 */
public abstract class MediaItem implements Media {
    /**
     * The query whose cursor row this item came from.
     */
    protected final MediaQuery query;
    protected final ContentResolver contentResolver;
    protected final long id;
    /**
     * The cursor position, which is also the key MediaQuery caches this item under.
     */
    protected final int index;
    protected final Uri contentUri;
    protected final String filePath;
    protected final String mimeType;
    protected final long dateTaken;
    protected final String title;

    protected MediaItem(MediaQuery query, ContentResolver cr, long id, int index, Uri contentUri,
                        String filePath, String mimeType, long dateTaken, String title) {
        this.query = query;
        this.contentResolver = cr;
        this.id = id;
        this.index = index;
        this.contentUri = contentUri;
        this.filePath = filePath;
        this.mimeType = mimeType;
        this.dateTaken = dateTaken;
        this.title = title;
    }

    public Uri getContentUri() {
        return contentUri;
    }

    @Override
    public String getPath() {
        return filePath;
    }

    @Override
    public long getDateTaken() {
        return dateTaken;
    }

    @Override
    public int getRotation() {
        // 0, with the size and location below, unless a subclass overrides it.
        return 0;
    }

    @Override
    public int getWidth() {
        return 0;
    }

    @Override
    public int getHeight() {
        return 0;
    }

    @Override
    public double getLatitude() {
        return 0;
    }

    @Override
    public double getLongitude() {
        return 0;
    }

    @Override
    public boolean isValid() {
        // A null path counts as invalid without touching the file system.
        if (filePath == null) {
            return false;
        }
        File file = new File(filePath);
        // A directory or a zero-byte file fails this test, as does a path that no longer exists.
        return file.isFile() && file.length() > 0;
    }

    @Override
    public Bitmap getThumbnailBitmap() {
        return getMiniThumb();
    }

    /** The small picture, from the system's thumbnails where possible. */
    public abstract Bitmap getMiniThumb();

    /** A small picture made from the file itself. */
    public abstract Bitmap createThumbnail();
}
