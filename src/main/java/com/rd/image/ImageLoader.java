/*
 * Runs each ImageView load as a task on a two-thread pool. loadImage cancels the view's earlier
 * task, shows a cached bitmap or the placeholder, and records the new task in viewTasks and
 * pending; the worker waits under pauseLock while work is paused, decodes through decodeBitmap,
 * optionally crops to a circle and stores the result in the ImageOptions cache. It then posts to
 * the main thread, which shows the bitmap only if the view still maps to that same task. cancel,
 * setExitTasksEarly and setPauseWork steer queued and running tasks through pauseLock and volatile
 * flags.
 */
package com.rd.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.rd.gallery.Media;
import com.rd.model.IVideoItemInfo;
import com.landerix.kx.modal.MediaElement;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Loads images into ImageViews off the main thread and keeps the results in a memory cache.
 * Accepts file paths, content/file/resource URIs, http(s) URLs (downloaded once into the disk
 * folder of the cache), gallery media, slideshow elements and video frames. Decoded bitmaps are
 * sampled down to about the loader's size. Subclasses replace decodeBitmap for other sources.
 * <p>
 * Several methods are the same operation under the different names the screens call.
 */
public class ImageLoader {
    private static final String TAG = "ImageLoader";
    /**
     * Connect and read timeout of each download, in milliseconds.
     */
    private static final int TIMEOUT_MS = 15000;

    protected final Context context;
    protected final Resources resources;
    protected int imageWidth;
    protected int imageHeight;

    /**
     * Volatile because workers read it; lazy creation goes through the synchronized getImageCache.
     */
    private volatile ImageOptions imageCache;
    private int loadingResId;
    private Bitmap loadingBitmap;
    private boolean round;

    /**
     * Volatile because it is written on the caller's thread and read by workers before decoding
     * and by posted results before showing them.
     */
    private volatile boolean exitTasksEarly;
    /**
     * Read and written only while holding pauseLock, the same monitor paused workers wait on.
     */
    private boolean pauseWork;
    private final Object pauseLock = new Object();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Which task each view waits for; touched on the main thread only. */
    private final Map<ImageView, LoadTask> viewTasks = new WeakHashMap<ImageView, LoadTask>();
    /**
     * Tasks submitted but not yet reported back; cancel uses it to reach tasks whose views have
     * already been collected. Each task removes itself in its main-thread callback.
     */
    private final ArrayList<LoadTask> pending = new ArrayList<LoadTask>();
    private final ThreadPoolExecutor executor;

    public ImageLoader(Context context, int imageWidth, int imageHeight) {
        // The application context is kept so the loader does not hold a view's activity; a null
        // context leaves context and resources null, and then content URIs and the placeholder
        // yield nothing.
        this.context = context == null ? null
                : context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.resources = context == null ? null : context.getResources();
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        // Two fixed threads over an unbounded queue, so extra loads wait in order instead of being
        // rejected; allowCoreThreadTimeOut lets both threads end after 30 idle seconds.
        executor = new ThreadPoolExecutor(2, 2, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
                new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread t = new Thread(r, "image-loader");
                        t.setDaemon(true);
                        t.setPriority(Thread.NORM_PRIORITY - 1);
                        return t;
                    }
                });
        executor.allowCoreThreadTimeOut(true);
    }

    /** Puts the loader back into its working state: not paused, not exiting, with a cache. */
    protected void initialize() {
        // Clears both stop states so tasks run again after setExitTasksEarly(true) or a pause;
        // setPauseWork(false) also wakes waiting workers.
        exitTasksEarly = false;
        setPauseWork(false);
        getImageCache();
    }

    public void init() {
        initialize();
    }

    public void setup() {
        initialize();
    }

    public void prepare() {
        initialize();
    }

    // ---- cache ----

    /** Replaces the cache with one built from the builder; the context is not needed. */
    public void addImageCache(Context context, ImageOptions.Builder builder) {
        // The previous cache object is replaced outright, so bitmaps it held are no longer found
        // by loadImage.
        imageCache = new ImageOptions(builder);
    }

    public void setImageCache(Context context, ImageOptions.Builder builder) {
        addImageCache(context, builder);
    }

    public void init(Context context, ImageOptions.Builder builder) {
        // initialize first creates a default cache if none exists; addImageCache then replaces it.
        initialize();
        addImageCache(context, builder);
    }

    public void setCacheOptions(Context context, ImageOptions.Builder builder) {
        addImageCache(context, builder);
    }

    public void setOptions(Context context, ImageOptions.Builder builder) {
        addImageCache(context, builder);
    }

    public void setImageConfig(Context context, ImageOptions.Builder builder) {
        addImageCache(context, builder);
    }

    public void load(Context context, ImageOptions.Builder builder) {
        addImageCache(context, builder);
    }

    /** The cache in use; a memory-only one is made when none was added. */
    public synchronized ImageOptions getImageCache() {
        // Synchronized so two threads that find no cache do not each create one.
        if (imageCache == null) {
            imageCache = new ImageOptions(new ImageOptions.Builder(null, null));
        }
        return imageCache;
    }

    // ---- placeholder and style ----

    public void setLoadingImage(int resId) {
        loadingResId = resId;
        // Cleared so the next getLoadingBitmap decodes the new resource.
        loadingBitmap = null;
    }

    public void setDefaultImage(int resId) {
        setLoadingImage(resId);
    }

    public void setPlaceholder(int resId) {
        setLoadingImage(resId);
    }

    /** Crops every loaded image to a circle (avatars). */
    public void setCircle() {
        // Affects only bitmaps decoded after the call; bitmaps already in the memory cache keep
        // the shape they were stored with and are shown as they are.
        round = true;
    }

    public void setCircular() {
        setCircle();
    }

    public void useRoundImage() {
        setCircle();
    }

    public void setHeadStyle() {
        setCircle();
    }

    private Bitmap getLoadingBitmap() {
        // Decoded lazily on first use and then kept; a resource id of zero means no placeholder.
        if (loadingBitmap == null && loadingResId != 0 && resources != null) {
            try {
                loadingBitmap = BitmapFactory.decodeResource(resources, loadingResId);
            } catch (RuntimeException e) {
                Log.w(TAG, "loading image " + loadingResId + " not decodable", e);
                // Resetting the id stops later calls from retrying the same failing decode.
                loadingResId = 0;
            }
        }
        return loadingBitmap;
    }

    // ---- loading ----

    /**
     * Shows data in view: from the memory cache at once, else the loading image now and the
     * decoded image when it is ready. A later call for the same view replaces an earlier one.
     */
    public void loadImage(Object data, ImageView view) {
        if (view == null) {
            return;
        }
        // The key names the request both for the memory cache and for the duplicate check below.
        String key = data == null ? null : keyOf(data);
        synchronized (viewTasks) {
            LoadTask old = viewTasks.get(view);
            if (old != null) {
                // The same data already loading for this view is left alone, so rebinding a list
                // row does not restart its load.
                if (key != null && key.equals(old.key) && !old.cancelled) {
                    return;
                }
                // Otherwise the earlier task is cancelled and unmapped, so if its result still
                // arrives it fails the attachedView check and is not shown.
                old.cancel();
                viewTasks.remove(view);
            }
        }
        if (data == null) {
            // Null data only shows the placeholder, after cancelling any earlier load.
            showLoading(view);
            return;
        }
        Bitmap cached = getImageCache().getBitmap(key);
        // A recycled cached bitmap is skipped and the image is loaded again.
        if (cached != null && !cached.isRecycled()) {
            view.setImageBitmap(cached);
            return;
        }
        showLoading(view);
        LoadTask task = new LoadTask(data, key, view);
        synchronized (viewTasks) {
            // Mapped before submitting, because the task checks attachedView before decoding and
            // would end without loading if the mapping were missing.
            viewTasks.put(view, task);
        }
        synchronized (pending) {
            pending.add(task);
        }
        // future is assigned after submission; a cancel before this assignment only sets the flag,
        // which is enough to stop the decode.
        task.future = executor.submit(task);
    }

    public void display(Object data, ImageView view) {
        loadImage(data, view);
    }

    public void displayImage(Object data, ImageView view) {
        loadImage(data, view);
    }

    public void load(Object data, ImageView view) {
        loadImage(data, view);
    }

    public void loadThumbnail(Object data, ImageView view) {
        loadImage(data, view);
    }

    /** Shows a frame of the item's video (local file or URL). */
    public void loadVideoThumbnail(IVideoItemInfo item, ImageView view) {
        // Wraps the URL in VideoFrame so decodeBitmap takes a frame and the key differs from the
        // same URL loaded as an image; an empty URL just shows the placeholder.
        loadImage(item == null || TextUtils.isEmpty(item.getVideoUrl()) ? null : new VideoFrame(item.getVideoUrl()), view);
    }

    private void showLoading(ImageView view) {
        Bitmap loading = getLoadingBitmap();
        if (loading != null) {
            view.setImageBitmap(loading);
        } else {
            // With no placeholder the view is cleared, so it does not keep showing an older image,
            // for example from a recycled list row.
            view.setImageDrawable(null);
        }
    }

    private static String keyOf(Object data) {
        // Media, MediaElement and IVideoItemInfo are keyed by path or URL behind a type prefix;
        // anything else by its string form, so a File gives its path and a VideoFrame gives frame:
        // plus its URL.
        if (data instanceof Media) {
            return "media:" + ((Media) data).getPath();
        }
        if (data instanceof MediaElement) {
            return "element:" + ((MediaElement) data).getMediaFilePath();
        }
        if (data instanceof IVideoItemInfo) {
            return "video:" + ((IVideoItemInfo) data).getVideoUrl();
        }
        return String.valueOf(data);
    }

    /**
     * Turns data into a bitmap near the loader's size; runs on a worker thread. Returns null when
     * nothing can be decoded.
     */
    protected Bitmap decodeBitmap(Object data) {
        if (data == null) {
            return null;
        }
        // The order of these checks decides which decoder handles an object that matches more than
        // one type.
        if (data instanceof VideoFrame) {
            return decodeVideoFrame(((VideoFrame) data).url);
        }
        if (data instanceof Media) {
            Media media = (Media) data;
            Bitmap thumb = media.getThumbnailBitmap();
            // A thumbnail the media already holds is scaled instead of decoding the file.
            if (thumb != null) {
                return scaleBitmap(thumb, imageWidth, imageHeight, imageCache);
            }
            return decodePath(media.getPath());
        }
        if (data instanceof MediaElement) {
            MediaElement element = (MediaElement) data;
            return element.isVideo() ? decodeVideoFrame(element.getMediaFilePath())
                    : decodePath(element.getMediaFilePath());
        }
        if (data instanceof IVideoItemInfo) {
            return decodeVideoFrame(((IVideoItemInfo) data).getVideoUrl());
        }
        if (data instanceof Uri) {
            return decodeUri((Uri) data);
        }
        if (data instanceof File) {
            // A File is decoded directly, skipping the scheme checks decodePath makes on strings.
            return decodeFile(((File) data).getAbsolutePath(), imageWidth, imageHeight);
        }
        // Strings and every other type go through their string form.
        return decodePath(data.toString());
    }

    private Bitmap decodePath(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        if (isHttp(path)) {
            return decodeUrl(path);
        }
        if (path.startsWith("file://")) {
            return decodeFile(Uri.parse(path).getPath(), imageWidth, imageHeight);
        }
        if (path.contains("://")) {
            return decodeUri(Uri.parse(path));
        }
        return decodeFile(path, imageWidth, imageHeight);
    }

    private static boolean isHttp(String s) {
        return s.startsWith("http://") || s.startsWith("https://");
    }

    private Bitmap decodeUrl(String url) {
        // With a disk file from the cache the download is kept and reused, and its modification
        // time is refreshed on every use.
        File file = getImageCache().getDiskFile(url);
        if (file != null) {
            // An existing file is reused without contacting the server; a failed download returns
            // null.
            if (!file.exists() && !download(url, file)) {
                return null;
            }
            file.setLastModified(System.currentTimeMillis());
            return decodeFile(file.getAbsolutePath(), imageWidth, imageHeight);
        }
        // Without a disk file the image goes to a temporary file that is deleted after decoding,
        // so every such load downloads again.
        File tmp = null;
        try {
            // A null directory makes createTempFile use the system temporary folder.
            tmp = File.createTempFile("img", ".0", context != null ? context.getCacheDir() : null);
            return download(url, tmp) ? decodeFile(tmp.getAbsolutePath(), imageWidth, imageHeight) : null;
        } catch (IOException e) {
            Log.w(TAG, "no temp file for " + url, e);
            return null;
        } finally {
            if (tmp != null) {
                tmp.delete();
            }
        }
    }

    /** Downloads url into target through a temporary file; false on any failure. */
    private boolean download(String url, File target) {
        HttpURLConnection conn = null;
        // The thread id in the partial file's name keeps two workers fetching the same URL from
        // writing one file; target only appears through the rename.
        File part = new File(target.getAbsolutePath() + ".part" + Thread.currentThread().getId());
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setInstanceFollowRedirects(true);
            int code = conn.getResponseCode();
            // Any answer outside 200 to 299, for example 404, fails before anything is written.
            if (code < 200 || code >= 300) {
                Log.w(TAG, "download " + url + " answered " + code);
                return false;
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            // If the rename fails because another worker already placed the file, the existing
            // target still counts as success.
            return part.renameTo(target) || target.exists();
        } catch (IOException e) {
            Log.w(TAG, "download " + url + " failed: " + e);
            return false;
        } finally {
            // Deletes the partial file on every path; after a successful rename it no longer
            // exists.
            part.delete();
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private Bitmap decodeUri(Uri uri) {
        if (context == null) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A first pass reads only the size, then the stream is opened again for the real
            // decode because the first pass has consumed it.
            options.inJustDecodeBounds = true;
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            try {
                BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
            // For example a 4000x3000 image with a 400x300 loader gets 8 and decodes to 500x375.
            options.inSampleSize = calculateInSampleSize(options, imageWidth, imageHeight);
            options.inJustDecodeBounds = false;
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            try {
                return BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // Unreadable or forbidden URIs give null, which leaves the placeholder showing.
            Log.w(TAG, "cannot read " + uri + ": " + e);
            return null;
        } catch (SecurityException e) {
            Log.w(TAG, "cannot read " + uri + ": " + e);
            return null;
        }
    }

    /** A frame of a video file or URL, fitted into the loader's size. */
    private Bitmap decodeVideoFrame(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        Bitmap frame = null;
        // Local files try the MINI_KIND thumbnail first; URLs, and files where that yields
        // nothing, fall back to MediaMetadataRetriever.
        if (!isHttp(path) && new File(path).exists()) {
            frame = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
        }
        if (frame == null) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                if (isHttp(path)) {
                    // An http(s) source uses the overload with headers; the empty map adds none.
                    retriever.setDataSource(path, new HashMap<String, String>());
                } else {
                    retriever.setDataSource(path);
                }
                frame = retriever.getFrameAtTime();
            } catch (RuntimeException e) {
                Log.w(TAG, "no frame from " + path + ": " + e);
            } finally {
                try {
                    // Released on every path; any failure while releasing is ignored.
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
        }
        // Scaled to fit the loader's size, for example a 1920x1080 frame in a 400x300 loader
        // becomes 400x225.
        return frame == null ? null : scaleBitmap(frame, imageWidth, imageHeight, imageCache);
    }

    /** A file decoded with the largest power-of-two sampling that keeps it at least reqW x reqH. */
    protected static Bitmap decodeFile(String path, int reqWidth, int reqHeight) {
        // Null for an empty path, a directory or a missing file.
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A requested width or height of zero or less leaves the sample size at 1, which decodes
        // full size.
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /** Same sampling as decodeFile, for an open file. The cache is not needed for it. */
    protected static Bitmap decodeFromDescriptor(FileDescriptor fd, int reqWidth, int reqHeight, ImageOptions cache) {
        if (fd == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFileDescriptor(fd, null, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFileDescriptor(fd, null, options);
    }

    /**
     * A new bitmap of source fitted inside width x height, keeping its aspect ratio; never source
     * itself, so the caller may recycle source. Null for a null source.
     */
    protected static Bitmap scaleBitmap(Bitmap source, int width, int height, ImageOptions cache) {
        if (source == null || source.isRecycled()) {
            return null;
        }
        int sw = source.getWidth();
        int sh = source.getHeight();
        float scale = 1f;
        // Only shrinks: a source already inside the box, or a box with a side of zero or less,
        // keeps scale 1.
        if (width > 0 && height > 0 && (sw > width || sh > height)) {
            scale = Math.min((float) width / sw, (float) height / sh);
        }
        // At least one pixel per side, so a very thin source never rounds to zero.
        int w = Math.max(1, Math.round(sw * scale));
        int h = Math.max(1, Math.round(sh * scale));
        if (w == sw && h == sh) {
            // At scale 1 a copy is returned so the result is never source itself; a null config
            // falls back to ARGB_8888.
            return source.copy(source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888, false);
        }
        return Bitmap.createScaledBitmap(source, w, h, true);
    }

    /**
     * The largest power of two that, used as inSampleSize, keeps both sides at least as large as
     * the requested ones.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (reqWidth <= 0 || reqHeight <= 0) {
            return inSampleSize;
        }
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            // Doubling stops before a side would drop below the request, for example 1000x1000 for
            // 300x300 gives 2 and decodes to 500x500.
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    private static Bitmap toRound(Bitmap source) {
        // The diameter is the shorter side, and the shader is shifted so the centre square is
        // drawn, for example 300x200 becomes a 200x200 circle taken from x 50 to 250.
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        matrix.setTranslate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return out;
    }

    // ---- local copies ----

    /**
     * The local file behind a source: the downloaded copy of an http(s) URL, or the path itself
     * when it names an existing file. Null when there is none yet.
     */
    public String getCachedPath(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        if (isHttp(url)) {
            File file = getImageCache().getDiskFile(url);
            // Only a copy already downloaded counts; this never starts a download.
            return file != null && file.exists() ? file.getAbsolutePath() : null;
        }
        String path = url.startsWith("file://") ? Uri.parse(url).getPath() : url;
        return path != null && new File(path).exists() ? path : null;
    }

    public String resolvePath(String url) {
        return getCachedPath(url);
    }

    // ---- pausing, cancelling, closing ----

    /** While true, waiting loads do not start (for example during a fling). */
    public void setPauseWork(boolean pause) {
        synchronized (pauseLock) {
            pauseWork = pause;
            // Only unpausing wakes workers; pausing takes effect when a task next checks the flag,
            // so a decode already running is not stopped.
            if (!pause) {
                pauseLock.notifyAll();
            }
        }
    }

    public void setPaused(boolean pause) {
        setPauseWork(pause);
    }

    public void setScrolling(boolean scrolling) {
        setPauseWork(scrolling);
    }

    /** While true, loads still queued end without decoding (the screen is going away). */
    public void setExitTasksEarly(boolean exit) {
        exitTasksEarly = exit;
        // Unpauses as well, so workers waiting on the pause see the exit flag and end without
        // decoding.
        setPauseWork(false);
    }

    public void setStopLoading(boolean stop) {
        setExitTasksEarly(stop);
    }

    /** Drops every load that has not finished. */
    public void cancel() {
        ArrayList<LoadTask> copy;
        synchronized (pending) {
            // Copied and cleared under the lock, then cancelled outside it, since the main-thread
            // callbacks also lock pending.
            copy = new ArrayList<LoadTask>(pending);
            pending.clear();
        }
        for (LoadTask task : copy) {
            task.cancel();
        }
        synchronized (viewTasks) {
            // With the map empty no task passes attachedView, so queued tasks skip decoding and
            // results still in flight are not shown.
            viewTasks.clear();
        }
        synchronized (pauseLock) {
            // Wakes paused workers so their now cancelled tasks leave the wait loop and finish.
            pauseLock.notifyAll();
        }
    }

    public void cancelLoading() {
        cancel();
    }

    public void stop() {
        cancel();
    }

    /** Trims the download folder to its size limit, off the calling thread. */
    public void flushCache() {
        // Read once into a local so the queued trim works on the cache current at call time, even
        // if it is replaced later.
        final ImageOptions cache = imageCache;
        if (cache != null) {
            // Runs on the load pool, so the trim waits in the same queue behind loads already
            // submitted.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    cache.trimDisk();
                }
            });
        }
    }

    public void flush() {
        flushCache();
    }

    public void pause() {
        flushCache();
    }

    /** Empties the memory cache. */
    protected void releaseCache() {
        if (imageCache != null) {
            // Only memory is cleared; downloaded files stay on disk.
            imageCache.clearMemory();
        }
    }

    /** Ends all loads, trims the download folder and empties the memory cache. */
    public void closeCache() {
        cancel();
        // The trim is only queued, so it may run after this method returns, while the memory is
        // emptied at once.
        flushCache();
        releaseCache();
    }

    public void close() {
        closeCache();
    }

    public void release() {
        closeCache();
    }

    private final class LoadTask implements Runnable {
        final Object data;
        final String key;
        /**
         * Weak, so a queued task does not keep a discarded view alive.
         */
        final java.lang.ref.WeakReference<ImageView> viewRef;
        volatile boolean cancelled;
        /**
         * Set by loadImage after submission; it may still be null when cancel runs, and then the
         * flag alone stops the task.
         */
        Future<?> future;

        LoadTask(Object data, String key, ImageView view) {
            this.data = data;
            this.key = key;
            this.viewRef = new java.lang.ref.WeakReference<ImageView>(view);
        }

        void cancel() {
            cancelled = true;
            if (future != null) {
                // false means a task already decoding is not interrupted; its result is dropped
                // when the posted callback checks the flag.
                future.cancel(false);
            }
        }

        private ImageView attachedView() {
            ImageView view = viewRef.get();
            if (view == null) {
                return null;
            }
            synchronized (viewTasks) {
                // The view counts only while it still maps to this task; a newer load for the
                // view, or cancel, breaks the link.
                return viewTasks.get(view) == this ? view : null;
            }
        }

        @Override
        public void run() {
            Bitmap bitmap = null;
            try {
                synchronized (pauseLock) {
                    // The loop ends when work is unpaused, or when this task is cancelled or the
                    // loader exits and the lock is notified.
                    while (pauseWork && !cancelled && !exitTasksEarly) {
                        try {
                            pauseLock.wait();
                        } catch (InterruptedException e) {
                            // Restores the interrupt flag and stops waiting; the checks below
                            // still decide whether to decode.
                            Thread.currentThread().interrupt();
                            break;
                        }
                    }
                }
                // Skips decoding when the task is no longer wanted, for example when the list row
                // is already bound to other data.
                if (!cancelled && !exitTasksEarly && attachedView() != null) {
                    bitmap = decodeBitmap(data);
                    if (bitmap != null && round) {
                        bitmap = toRound(bitmap);
                    }
                    if (bitmap != null) {
                        // Cached under the key even if the view moved on meanwhile, so the next
                        // request for the same data is served from memory.
                        getImageCache().putBitmap(key, bitmap);
                    }
                }
            } catch (Throwable t) {
                // Catching Throwable also covers OutOfMemoryError, so an image too large to decode
                // fails only its own load and the callback below still runs.
                Log.w(TAG, "loading " + key + " failed", t);
                bitmap = null;
            }
            final Bitmap result = bitmap;
            // The result is always posted, even when null, so the task leaves pending and its view
            // mapping on the main thread.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (pending) {
                        pending.remove(LoadTask.this);
                    }
                    ImageView view = attachedView();
                    if (view == null) {
                        return;
                    }
                    synchronized (viewTasks) {
                        // Unmapped once done, so a later loadImage of the same data for this view
                        // is not skipped as a duplicate of a running load.
                        viewTasks.remove(view);
                    }
                    // A null result leaves the placeholder showing.
                    if (result != null && !cancelled && !exitTasksEarly) {
                        view.setImageBitmap(result);
                    }
                }
            });
        }
    }

    /** A request for a frame of the video at url. */
    private static final class VideoFrame {
        final String url;

        VideoFrame(String url) {
            this.url = url;
        }

        @Override
        public String toString() {
            // This string is also the cache key keyOf gives, frame: followed by the URL.
            return "frame:" + url;
        }
    }
}
