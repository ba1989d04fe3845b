/*
 * Read-only view of one gallery photo or video, as sources hand them out by index; MediaItem
 * answers size, rotation and location with 0 unless a subclass overrides them.
 */
package com.rd.gallery;

import android.graphics.Bitmap;

/**
 * A photo or video of the device's gallery.
 */
public interface Media {
    /** The file path. */
    String getPath();

    /** When it was taken, in ms since the epoch. */
    long getDateTaken();

    /** Clockwise rotation in degrees needed to show it upright. */
    int getRotation();

    /**
     * In pixels; 0 when the item gives no size.
     */
    int getWidth();

    int getHeight();

    double getLatitude();

    double getLongitude();

    /** Whether its file exists and is not empty. */
    boolean isValid();

    /** A small picture of it, or null. */
    Bitmap getThumbnailBitmap();
}
