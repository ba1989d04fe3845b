/*
 * Supplies the superclass's thumbnails from frames of videoPath. loadThumb shows a cached frame at
 * once, or clears the view and reads the frame on TaskExecutor. readFrame keeps one
 * MediaMetadataRetriever per path and uses it under retrieverLock, so frame reads run one at a
 * time. prepareThumbs bumps generation, empties the cache and releases the retriever; reads begun
 * before that see a changed generation and are neither cached nor shown. Detaching from the window
 * also releases the retriever.
 */
package com.landerix.thumbnail;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.util.AttributeSet;
import android.util.Log;
import android.util.LruCache;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rd.dialog.TaskExecutor;
import com.rd.thumbnail.VideoThumbSuperRangeSeekBar;

import java.util.HashMap;

/**
 * The thumbnail range bar for a video file or URL: each thumbnail is the video's frame at the
 * thumbnail's time, read in the background and kept in a small cache.
 */
public class ExtVideoThumbnailSuperRangSeekBar extends VideoThumbSuperRangeSeekBar {

    /**
     * Guards retriever, retrieverPath, cache writes and generation bumps, so background tasks
     * never use the retriever at the same time.
     */
    private final Object retrieverLock = new Object();
    private MediaMetadataRetriever retriever;
    private String retrieverPath;
    /**
     * Sized by entry count since no sizeOf is given: at most 40 frames, keyed by time in
     * milliseconds.
     */
    private final LruCache<Long, Bitmap> frames = new LruCache<Long, Bitmap>(40);
    /**
     * Counts preparations; volatile so background tasks and the main thread see a bump made under
     * the lock.
     */
    private volatile int generation;

    public ExtVideoThumbnailSuperRangSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void prepareThumbs() {
        synchronized (retrieverLock) {
            generation++;
            frames.evictAll();
            releaseRetriever();
        }
    }

    @Override
    public void loadThumb(final long time, final ImageView imageView) {
        // The tag is a boxed Long, so the later equals check can tell whether the view still wants
        // this time.
        imageView.setTag(time);
        Bitmap cached = frames.get(time);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        // Clears the old picture so a reused view does not show another time's frame while this
        // one loads.
        imageView.setImageDrawable(null);
        final String path = videoPath;
        final int gen = generation;
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        // Only fixed sizes in the layout params give a target size; wrap and match values are
        // negative and 0 means none, so the frame then keeps its own size.
        final int width = lp != null ? lp.width : 0;
        final int height = lp != null ? lp.height : 0;
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap frame = readFrame(path, time, width, height);
                if (frame == null) {
                    return;
                }
                synchronized (retrieverLock) {
                    // A prepareThumbs call since this task started drops the frame, so an old
                    // video's frame never enters the cache.
                    if (gen != generation) {
                        return;
                    }
                    frames.put(time, frame);
                }
                imageView.post(new Runnable() {
                    @Override
                    public void run() {
                        // The view may have been reused for another time meanwhile.
                        if (gen == generation && Long.valueOf(time).equals(imageView.getTag())) {
                            imageView.setImageBitmap(frame);
                        }
                    }
                });
            }
        });
    }

    private Bitmap readFrame(String path, long timeMs, int width, int height) {
        if (path == null) {
            return null;
        }
        synchronized (retrieverLock) {
            try {
                if (retriever == null || !path.equals(retrieverPath)) {
                    releaseRetriever();
                    retriever = new MediaMetadataRetriever();
                    if (path.startsWith("http://") || path.startsWith("https://")) {
                        // Network sources use the header-map form of setDataSource, here with no
                        // headers.
                        retriever.setDataSource(path, new HashMap<String, String>());
                    } else {
                        retriever.setDataSource(path);
                    }
                    retrieverPath = path;
                }
                // getFrameAtTime takes microseconds, hence the times 1000; the closest sync frame
                // may lie a little before or after the asked time.
                Bitmap frame = retriever.getFrameAtTime(timeMs * 1000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                if (frame != null && width > 0 && height > 0
                        && (frame.getWidth() != width || frame.getHeight() != height)) {
                    Bitmap scaled = Bitmap.createScaledBitmap(frame, width, height, true);
                    // createScaledBitmap may return the same bitmap, which must then not be
                    // recycled.
                    if (scaled != frame) {
                        frame.recycle();
                    }
                    frame = scaled;
                }
                return frame;
            } catch (RuntimeException e) {
                Log.w("ExtVideoThumbnailSuperRangSeekBar", "no frame at " + timeMs + " ms of " + path, e);
                // A failed read drops the retriever, so the next call opens the source afresh.
                releaseRetriever();
                return null;
            }
        }
    }

    private void releaseRetriever() {
        if (retriever != null) {
            try {
                retriever.release();
            } catch (Exception e) {
                // Released already.
            }
            retriever = null;
            retrieverPath = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        synchronized (retrieverLock) {
            releaseRetriever();
        }
        super.onDetachedFromWindow();
    }
}
