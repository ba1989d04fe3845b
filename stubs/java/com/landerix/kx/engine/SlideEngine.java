// Stand-in for the native slideshow engine (libBaseEngine, libSlideKernel, libMP4Metadata, libMobileSlideJni) behind
// MobileSlideEditorJni, MobileSlideFilterJni, MobileVideoSnapshot and MediaObject: a plain renderer stand-in. It keeps
// the media groups, captions, music and settings it is given, lays the groups end to end on a timeline, plays that
// timeline on a clock (reporting frames and the end to the view, as the native side calls back), and "renders" an
// export or a trim by writing a small text file that lists what it was given. Media info comes from the platform's
// MediaMetadataRetriever, or from the engine's own record for files it wrote. Pixels are drawn only for frames: the
// platform's, or for an export it wrote (frameOf) the media that its listing shows at that time, from their files.
package com.landerix.kx.engine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;

import com.landerix.kx.modal.MediaObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public final class SlideEngine {
    /** A photo group stays this long on the timeline; a video group as long as its longest clip. */
    public static final int PHOTO_GROUP_MS = 3000;
    /** Returned (negated) by an export or trim that was stopped. */
    public static final int CANCELLED = 0x10000 | 1;

    private SlideEngine() {
    }

    // ---- libraries and settings ----

    private static boolean debuggable;
    private static String logPath;

    /** Nothing to load: the engine is this class. */
    public static synchronized void loadLibrary(String name) {
    }

    public static synchronized void setDebuggable(boolean on, String log) {
        debuggable = on;
        logPath = log;
    }

    // ---- media objects ----

    /** What a MediaObject handed over: its file, mode (0 normal, 1 APNG) and its parameter block. */
    public static final class Item {
        public String path;
        public int mode;
        public int[] values = new int[MediaObject.MEDIA_OBJECT_POSITION_SIZE];

        Item copy() {
            Item c = new Item();
            c.path = path;
            c.mode = mode;
            c.values = values.clone();
            return c;
        }

        @Override
        public String toString() {
            return path + " filter=" + values[MediaObject.MEDIA_FILITER_TYPE]
                    + " range=" + values[MediaObject.TIME_START] + "-" + values[MediaObject.TIME_END]
                    + " timeline=" + values[MediaObject.TIMELINE_FROM] + "-" + values[MediaObject.TIMELINE_TO]
                    + (mode == 1 ? " apng" : "");
        }
    }

    private static final Map<MediaObject, Item> objects = new WeakHashMap<MediaObject, Item>();
    private static long nextHandle = 1;

    public static void mediaObjectInit() {
        // the class's native part holds nothing static
    }

    public static synchronized long mediaObjectSetup(MediaObject o) {
        objects.put(o, new Item());
        return nextHandle++;
    }

    public static synchronized void mediaObjectFlush(MediaObject o, int[] values) {
        Item item = item(o);
        item.values = Arrays.copyOf(values, Math.max(values.length, MediaObject.MEDIA_OBJECT_POSITION_SIZE));
    }

    public static synchronized void mediaObjectSetPath(MediaObject o, String path, int mode) {
        Item item = item(o);
        item.path = path;
        item.mode = mode;
    }

    public static synchronized void mediaObjectFinalize(MediaObject o) {
        objects.remove(o);
    }

    private static Item item(MediaObject o) {
        Item item = objects.get(o);
        if (item == null) {
            item = new Item();
            objects.put(o, item);
        }
        return item;
    }

    // ---- the timeline ----

    /** One media group: a layout of 1 to 6 elements shown together from..to on the timeline. */
    public static final class Group {
        public final long id;
        public final String layout;
        public final List<Item> media;
        public final int from;
        public final int to;

        Group(long id, String layout, List<Item> media, int from, int to) {
            this.id = id;
            this.layout = layout;
            this.media = media;
            this.from = from;
            this.to = to;
        }
    }

    private static final List<Group> groups = new ArrayList<Group>();
    private static final List<Item> captions = new ArrayList<Item>();
    private static final List<Item[]> mixVideos = new ArrayList<Item[]>();
    private static String audioPath;
    private static int audioStart;
    private static int audioEnd;
    private static int fadeIn;
    private static int fadeOut;
    private static int outWidth;
    private static int outHeight;
    private static int outBitrate;
    private static int outFps;
    private static double previewSpeed = 1;

    public static synchronized boolean resetMediaObjects() {
        groups.clear();
        captions.clear();
        mixVideos.clear();
        return true;
    }

    public static synchronized long createMediaGroup(String layout, MediaObject[] media) {
        if (layout == null || media == null || media.length == 0) {
            return 0;
        }
        List<Item> items = new ArrayList<Item>();
        int length = PHOTO_GROUP_MS;
        for (MediaObject o : media) {
            Item item = item(o).copy();
            if (item.path == null || !new File(item.path).exists()) {
                return 0;
            }
            int clip = item.values[MediaObject.TIME_END] - item.values[MediaObject.TIME_START];
            length = Math.max(length, clip);
            items.add(item);
        }
        int from = groups.isEmpty() ? 0 : groups.get(groups.size() - 1).to;
        Group g = new Group(groups.size() + 1, layout, items, from, from + length);
        groups.add(g);
        return g.id;
    }

    private static Group group(long id) {
        return id > 0 && id <= groups.size() ? groups.get((int) id - 1) : null;
    }

    public static synchronized long getMediaGroupTimeLineFrom(long id) {
        Group g = group(id);
        return g == null ? -1 : g.from;
    }

    public static synchronized long getMediaGroupTimeLineTo(long id) {
        Group g = group(id);
        return g == null ? -1 : g.to;
    }

    /** count times spread over the timeline, each in the middle of its part. */
    public static synchronized long[] getMediaGroupSnapshotTime(int count) {
        int total = timelineLength();
        if (count <= 0 || total <= 0) {
            return new long[0];
        }
        long[] times = new long[count];
        for (int i = 0; i < count; i++) {
            times[i] = (long) total * (2 * i + 1) / (2 * count);
        }
        return times;
    }

    public static synchronized int addMediaCaption(MediaObject caption) {
        Item item = item(caption).copy();
        if (item.path == null) {
            return -1;
        }
        captions.add(item);
        return captions.size();
    }

    /** No music (null or empty path) is accepted; a music file that is not there is refused. */
    public static synchronized int addMixAudio(String path, int start, int end) {
        if (path != null && path.length() > 0 && !new File(path).exists()) {
            return -1;
        }
        audioPath = path;
        audioStart = start;
        audioEnd = end;
        return 1;
    }

    public static synchronized long addMixVideo(MediaObject video, MediaObject image, int color) {
        Item v = item(video).copy();
        if (v.path == null) {
            return -1;
        }
        mixVideos.add(new Item[] {v, image == null ? null : item(image).copy()});
        return mixVideos.size();
    }

    public static synchronized int setAudioFadeTime(int in, int out) {
        fadeIn = in;
        fadeOut = out;
        return 1;
    }

    /** A zero size, bitrate or fps keeps the value set before. */
    public static synchronized int setMediaEditAndSaveParams(int width, int height, int bitrate, int fps) {
        if (width < 0 || height < 0 || bitrate < 0 || fps < 0) {
            return -1;
        }
        if (width > 0 && height > 0) {
            outWidth = width;
            outHeight = height;
        }
        if (bitrate > 0) {
            outBitrate = bitrate;
        }
        if (fps > 0) {
            outFps = fps;
        }
        return 1;
    }

    /** The clock's rate: 0.5 slow, 1 normal, 2 fast; 0 means "follow the music" and plays at 1. */
    public static synchronized int setPreviewSpeed(double speed) {
        if (speed < 0) {
            return -1;
        }
        previewSpeed = speed;
        return 1;
    }

    public static synchronized double getPreviewSpeed() {
        return previewSpeed;
    }

    public static synchronized List<Group> getGroups() {
        return new ArrayList<Group>(groups);
    }

    private static int timelineLength() {
        return groups.isEmpty() ? 0 : groups.get(groups.size() - 1).to;
    }

    // ---- playback ----

    private static Object view;
    private static int viewWidth;
    private static int viewHeight;
    private static boolean prepared;
    private static boolean playing;
    private static boolean paused;
    private static int position;
    private static int duration;
    private static Thread clock;
    private static int textureIds = 1;
    private static final Map<String, Boolean> switches = new HashMap<String, Boolean>();

    public static synchronized void initPlayback(Object playbackView) {
        view = playbackView;
    }

    public static synchronized void setPlaybackViewRange(int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    public static synchronized void setPlaybackViewReady() {
    }

    public static synchronized int preparePlayback(int width, int height) {
        if (groups.isEmpty()) {
            prepared = false;
            return -1;
        }
        stopClock();
        prepared = true;
        duration = timelineLength();
        position = 0;
        return 1;
    }

    public static synchronized void startPlayback() {
        if (!prepared) {
            return;
        }
        stopClock();
        position = 0;
        playing = true;
        paused = false;
        startClock();
    }

    /** Pauses a running playback, or resumes a paused one. */
    public static synchronized void pausePlayback() {
        if (playing && !paused) {
            paused = true;
        } else if (playing) {
            paused = false;
        }
        SlideEngine.class.notifyAll();
    }

    public static synchronized void stopPlayback() {
        stopClock();
        position = 0;
    }

    public static synchronized void releasePlayback() {
        stopClock();
        prepared = false;
        view = null;
    }

    public static synchronized void onPlaybackCleanup() {
    }

    public static synchronized void renderPlaybackVideoFrame(boolean stop) {
    }

    public static synchronized int seekPlayback(int ms) {
        if (!prepared || ms < 0 || ms > duration) {
            return -1;
        }
        position = ms;
        return 1;
    }

    public static synchronized int getPlaybackCurrentPosition() {
        return position;
    }

    public static synchronized int getPlaybackDuration() {
        return duration;
    }

    public static synchronized boolean isPlaying() {
        return playing && !paused;
    }

    public static synchronized boolean isPaused() {
        return playing && paused;
    }

    public static synchronized int getPlaybackVideoTextureId(int flag, boolean avRecord) {
        return textureIds++;
    }

    public static synchronized int setSwitch(String name) {
        switches.put(name, Boolean.TRUE);
        return 1;
    }

    private static void stopClock() {
        playing = false;
        paused = false;
        if (clock != null) {
            clock.interrupt();
            clock = null;
        }
        SlideEngine.class.notifyAll();
    }

    /** Advances the position by the elapsed time times the preview speed; reports frames and the end. */
    private static void startClock() {
        final Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                long last = System.currentTimeMillis();
                while (true) {
                    Object target;
                    boolean ended;
                    synchronized (SlideEngine.class) {
                        while (paused && clock == Thread.currentThread()) {
                            try {
                                SlideEngine.class.wait();
                            } catch (InterruptedException e) {
                                return;
                            }
                            last = System.currentTimeMillis();
                        }
                        if (clock != Thread.currentThread() || !playing) {
                            return;
                        }
                        long now = System.currentTimeMillis();
                        double rate = previewSpeed > 0 ? previewSpeed : 1;
                        position = (int) Math.min(duration, position + (now - last) * rate);
                        last = now;
                        target = view;
                        ended = position >= duration;
                        if (ended) {
                            playing = false;
                            clock = null;
                        }
                    }
                    callBack(target, ended ? "onPlaybackCompletion" : "onDrawFrameDataReady");
                    if (ended) {
                        return;
                    }
                    try {
                        Thread.sleep(40);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "slide-engine-clock");
        t.setDaemon(true);
        clock = t;
        t.start();
    }

    /** Calls the view's callback method the way the native side does through JNI. */
    private static void callBack(Object target, String name) {
        if (target == null) {
            return;
        }
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod(name);
                m.setAccessible(true);
                m.invoke(target);
                return;
            } catch (NoSuchMethodException e) {
                // look in the superclass
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
    }

    // ---- export ----

    private static int editProgress;
    private static boolean editStopRequested;
    private static int gifFps;

    /** Blocks while it "renders" the prepared timeline into outPath; 1 when written, negative otherwise. */
    public static int editAndSave(String outPath) {
        List<Group> snapshot;
        synchronized (SlideEngine.class) {
            if (groups.isEmpty() || outPath == null) {
                return -1;
            }
            editStopRequested = false;
            editProgress = 0;
            snapshot = new ArrayList<Group>(groups);
        }
        for (int step = 1; step <= 100; step++) {
            synchronized (SlideEngine.class) {
                if (editStopRequested) {
                    editProgress = 0;
                    new File(outPath).delete();
                    return -CANCELLED;
                }
                editProgress = step;
            }
            try {
                Thread.sleep(3);
            } catch (InterruptedException e) {
                return -CANCELLED;
            }
        }
        StringBuilder sb = new StringBuilder();
        synchronized (SlideEngine.class) {
            sb.append("slideshow ").append(outWidth).append('x').append(outHeight)
                    .append(" bitrate=").append(outBitrate).append(" fps=").append(outFps)
                    .append(" duration=").append(timelineLength()).append('\n');
            sb.append("audio ").append(audioPath).append(' ').append(audioStart).append('-').append(audioEnd)
                    .append(" fade=").append(fadeIn).append('/').append(fadeOut).append('\n');
            for (Group g : snapshot) {
                sb.append("group ").append(g.layout).append(' ').append(g.from).append('-').append(g.to).append('\n');
                for (Item item : g.media) {
                    sb.append("  media ").append(item).append('\n');
                }
            }
            for (Item c : captions) {
                sb.append("caption ").append(c).append('\n');
            }
            for (Item[] v : mixVideos) {
                sb.append("mixvideo ").append(v[0]).append('\n');
            }
        }
        if (!write(outPath, sb.toString(), false)) {
            return -2;
        }
        synchronized (SlideEngine.class) {
            produced.put(outPath, new int[] {outWidth, outHeight, timelineLength()});
            timelines.put(outPath, snapshot);
        }
        return 1;
    }

    public static synchronized int getEditProgress() {
        return editProgress;
    }

    public static synchronized int stopEdit() {
        editStopRequested = true;
        return 1;
    }

    public static synchronized int setGifFps(int fps) {
        gifFps = fps;
        return 1;
    }

    /** Writes the metadata into the file (a tag block at its end); -1 when there is no such file. */
    public static int setMetadata(String path, String title, String artist, String album, String genre,
            String year, String track, String poi) {
        if (path == null || !new File(path).isFile()) {
            return -1;
        }
        String tags = "meta title=" + title + " artist=" + artist + " album=" + album + " genre=" + genre
                + " year=" + year + " track=" + track + " poi=" + poi + "\n";
        return write(path, tags, true) ? 1 : -1;
    }

    // ---- trim / join ----

    private static final class Trim {
        String outPath;
        long start;
        long end;
        int progress;
        boolean stop;
    }

    private static final List<Trim> trims = new ArrayList<Trim>();

    public static synchronized int prepareTrim(boolean keepAudio, int[] videos, int[] images) {
        trims.add(new Trim());
        return trims.size();
    }

    private static Trim trim(int handle) {
        return handle > 0 && handle <= trims.size() ? trims.get(handle - 1) : null;
    }

    public static synchronized int addTrimClip(int handle, boolean keepAudio, String outPath, long start, long end) {
        Trim t = trim(handle);
        if (t == null || outPath == null || end <= start) {
            return -1;
        }
        t.outPath = outPath;
        t.start = start;
        t.end = end;
        return 1;
    }

    /** Blocks while it "cuts" start..end of inPath into the clip's output file. */
    public static int startTrim(int handle, boolean keepAudio, String inPath) {
        Trim t;
        int[] info = new int[] {0, 0, 0};
        synchronized (SlideEngine.class) {
            t = trim(handle);
            if (t == null || t.outPath == null || inPath == null || !new File(inPath).isFile()) {
                return -1;
            }
        }
        int[] video = new int[20];
        if (getMediaInfo(inPath, video, new int[7]) > 0) {
            info = new int[] {video[5], video[6], (int) (t.end - t.start)};
        }
        for (int step = 1; step <= 100; step++) {
            synchronized (SlideEngine.class) {
                if (t.stop) {
                    new File(t.outPath).delete();
                    return -CANCELLED;
                }
                t.progress = step;
            }
            try {
                Thread.sleep(3);
            } catch (InterruptedException e) {
                return -CANCELLED;
            }
        }
        if (!write(t.outPath, "trim " + inPath + " " + t.start + "-" + t.end + (keepAudio ? " audio" : "") + "\n",
                false)) {
            return -2;
        }
        synchronized (SlideEngine.class) {
            produced.put(t.outPath, info);
            timelines.remove(t.outPath);
        }
        return 1;
    }

    public static synchronized int getTrimProgress(int handle) {
        Trim t = trim(handle);
        return t == null ? -1 : t.progress;
    }

    public static synchronized int stopTrim(int handle) {
        Trim t = trim(handle);
        if (t == null) {
            return -1;
        }
        t.stop = true;
        return 1;
    }

    // ---- media info and snapshots ----

    /** width, height and duration of the files the engine wrote itself. */
    private static final Map<String, int[]> produced = new HashMap<String, int[]>();
    /** The groups that each export placed on its timeline. */
    private static final Map<String, List<Group>> timelines = new HashMap<String, List<Group>>();
    private static final List<String> snapshots = new ArrayList<String>();

    /**
     * Fills the video block (width at 5, height at 6, rotation at 10) and the audio block, and returns
     * the duration in ms; -1 when the file is missing or can't be read.
     */
    public static int getMediaInfo(String path, int[] video, int[] audio) {
        if (path == null || !new File(path).isFile()) {
            return -1;
        }
        synchronized (SlideEngine.class) {
            int[] own = produced.get(path);
            if (own != null) {
                video[5] = own[0];
                video[6] = own[1];
                return own[2] > 0 ? own[2] : -1;
            }
        }
        MediaMetadataRetriever r = new MediaMetadataRetriever();
        try {
            r.setDataSource(path);
            int ms = parse(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            video[5] = parse(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            video[6] = parse(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            video[10] = parse(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            if (audio.length > 2 && r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO) != null) {
                audio[1] = 44100;
                audio[2] = 2;
            }
            return ms > 0 ? ms : -1;
        } catch (RuntimeException e) {
            return -1;
        } finally {
            try {
                r.release();
            } catch (Exception e) {
                // nothing held
            }
        }
    }

    public static synchronized int startSnapshot(String path) {
        if (path == null || !new File(path).isFile()) {
            return 0;
        }
        snapshots.add(path);
        return snapshots.size();
    }

    /** Draws the frame at ms into bmp; false when the handle is closed or the platform gives no frame. */
    public static boolean getSnapshot(int handle, long ms, Bitmap bmp, boolean originalSize) {
        String path;
        synchronized (SlideEngine.class) {
            path = handle > 0 && handle <= snapshots.size() ? snapshots.get(handle - 1) : null;
        }
        if (path == null || bmp == null || bmp.isRecycled()) {
            return false;
        }
        Bitmap frame = platformFrame(path, ms);
        if (frame == null) {
            return false;
        }
        new Canvas(bmp).drawBitmap(Bitmap.createScaledBitmap(frame, bmp.getWidth(), bmp.getHeight(), true), 0, 0, null);
        return true;
    }

    /** The platform's frame of the file at ms; null when it gives none. */
    private static Bitmap platformFrame(String path, long ms) {
        MediaMetadataRetriever r = new MediaMetadataRetriever();
        try {
            r.setDataSource(path);
            return r.getFrameAtTime(ms * 1000);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                r.release();
            } catch (Exception e) {
                // nothing held
            }
        }
    }

    /**
     * The frame at ms of an export this engine wrote, at its size: the media of the group that its timeline shows
     * then, side by side (a photo decoded from its file, a clip's own frame at the same point of it); null for any
     * other file.
     */
    public static Bitmap frameOf(String path, long ms) {
        List<Group> timeline;
        int[] size;
        synchronized (SlideEngine.class) {
            timeline = timelines.get(path);
            size = produced.get(path);
        }
        if (timeline == null || size[0] <= 0 || size[1] <= 0) {
            return null;
        }
        Group g = timeline.get(timeline.size() - 1);
        for (Group each : timeline) {
            if (ms < each.to) {
                g = each;
                break;
            }
        }
        Bitmap frame = Bitmap.createBitmap(size[0], size[1], Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        int n = g.media.size();
        for (int i = 0; i < n; i++) {
            Item item = g.media.get(i);
            Bitmap pic = BitmapFactory.decodeFile(item.path);
            if (pic == null) {
                pic = platformFrame(item.path, item.values[MediaObject.TIME_START] + Math.max(0, ms - g.from));
            }
            if (pic != null) {
                canvas.drawBitmap(pic, null, new Rect(size[0] * i / n, 0, size[0] * (i + 1) / n, size[1]), null);
            }
        }
        return frame;
    }

    public static synchronized boolean endSnapshot(int handle) {
        if (handle <= 0 || handle > snapshots.size() || snapshots.get(handle - 1) == null) {
            return false;
        }
        snapshots.set(handle - 1, null);
        return true;
    }

    // ---- filters ----

    /** Built in: 1 grayscale, 2 sepia, 3 cold; 5 to 9 come from the filter data the app loads. */
    private static final Set<Integer> builtInFilters = new HashSet<Integer>(Arrays.asList(1, 2, 3));
    private static final Map<Integer, byte[]> loadedFilters = new HashMap<Integer, byte[]>();
    private static Object filterView;
    private static int filterWidth;
    private static int filterHeight;
    private static final List<String> filtered = new ArrayList<String>();

    public static synchronized boolean initFilter(int type, byte[] data, boolean avRecord) {
        if (data == null || data.length == 0) {
            return false;
        }
        loadedFilters.put(type, data.clone());
        return true;
    }

    public static synchronized void initFilterView(Object v) {
        filterView = v;
    }

    public static synchronized void setFilterViewRange(int width, int height) {
        filterWidth = width;
        filterHeight = height;
    }

    public static synchronized void uninitFilterView() {
        filterView = null;
    }

    /** Runs filter type over the bitmap; false for an unknown filter or no bitmap. */
    public static synchronized boolean processFilter(int type, Object surface) {
        if (!(surface instanceof Bitmap) || ((Bitmap) surface).isRecycled()) {
            return false;
        }
        if (!builtInFilters.contains(type) && !loadedFilters.containsKey(type)) {
            return false;
        }
        Bitmap b = (Bitmap) surface;
        filtered.add(type + ":" + b.getWidth() + "x" + b.getHeight());
        return true;
    }

    /** Which filter ran on which bitmap size, in order ("type:WxH"). */
    public static synchronized List<String> getFiltered() {
        return new ArrayList<String>(filtered);
    }

    public static synchronized int blur(Bitmap src, int pixels) {
        return src != null && !src.isRecycled() && pixels > 0 ? 1 : -1;
    }

    // ---- helpers ----

    private static int parse(String s) {
        try {
            return s == null ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean write(String path, String text, boolean append) {
        File f = new File(path);
        if (f.getParentFile() != null) {
            f.getParentFile().mkdirs();
        }
        Writer w = null;
        try {
            w = new FileWriter(f, append);
            w.write(text);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (w != null) {
                try {
                    w.close();
                } catch (IOException e) {
                    // written or not, nothing more to do
                }
            }
        }
    }
}
