/*
 * Pulls one frame out of a video file with MediaMetadataRetriever and shrinks it so its long side
 * is at most MAX_SIDE, keeping the aspect ratio. loadScaledBitmap and loadScaled are plain aliases
 * of getVideoFrame.
 */
package com.landerix.kx.device;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.util.Log;

/**
 * Frames of video files.
 */
public final class ScaledBitmapLoader {
    /** Frames larger than this on their long side are scaled down to it. */
    private static final int MAX_SIDE = 1280;

    private ScaledBitmapLoader() {
    }

    /**
     * The frame at timeMs (the nearest key frame) of the video at path, at most 1280 pixels on
     * its long side; null when the file gives none.
     */
    public static Bitmap getVideoFrame(String path, int timeMs) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap frame = null;
        try {
            retriever.setDataSource(path);
            // The retriever takes microseconds, so milliseconds are multiplied by 1000 in long
            // arithmetic; negative times are clamped to the start.
            frame = retriever.getFrameAtTime(Math.max(0, timeMs) * 1000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            if (frame == null) {
                // If there is no frame at the requested time, the no-argument call lets the
                // retriever pick any representative frame.
                frame = retriever.getFrameAtTime();
            }
        } catch (RuntimeException e) {
            // A file the retriever cannot open is logged and answered with null, not an exception.
            Log.w("ScaledBitmapLoader", "no frame of " + path + ": " + e);
        } finally {
            try {
                // Runs in finally, so the retriever is released on every path, the exception path
                // included.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        if (frame == null) {
            return null;
        }
        int longSide = Math.max(frame.getWidth(), frame.getHeight());
        if (longSide <= MAX_SIDE) {
            return frame;
        }
        // e.g. 1920x1080 gives a scale of 1280/1920 and a 1280x720 result; Math.max(1, ...) keeps
        // a very thin frame at least one pixel wide.
        float scale = (float) MAX_SIDE / longSide;
        Bitmap scaled = Bitmap.createScaledBitmap(frame, Math.max(1, Math.round(frame.getWidth() * scale)),
                Math.max(1, Math.round(frame.getHeight() * scale)), true);
        // createScaledBitmap may hand back the same bitmap, which must not be recycled since it is
        // returned.
        if (scaled != frame) {
            frame.recycle();
        }
        return scaled;
    }

    public static Bitmap loadScaledBitmap(String path, int timeMs) {
        return getVideoFrame(path, timeMs);
    }

    public static Bitmap loadScaled(String path, int timeMs) {
        return getVideoFrame(path, timeMs);
    }
}
