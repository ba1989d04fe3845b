/*
 * Drives the video-making screens end to end under Robolectric, from CreateActivity through the
 * photo pickers to the slideshow preview. Each test fills a fake media store with real JPEG files
 * through photo(), starts an activity and clicks its views. It then reads the started intent or
 * the activity result. Background work of the app is awaited by waitFor(), which keeps idling the
 * main looper until a condition holds. There is no GPU on the host, so surfaceReady() and
 * glThreadFor() call the GL renderer callbacks directly. The playback state is read back through
 * SlideEngine's static getters.
 */
package com.landerix.kx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.landerix.kx.engine.SlideEngine;
import com.landerix.kx.filter.SlideFilterView;
import com.landerix.kx.slideview.SlidePlaybackView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import stubserver.StubServer;

/** Making a video, from CreateActivity to the slideshow preview. */
@RunWith(RobolectricTestRunner.class)
public class MakeVideoJobsTest {

    /**
     * Starts the stub server once for the whole class, before any activity is built, so requests
     * the screens make during the tests have something to answer them.
     */
    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    private File camera;

    /**
     * Runs before every test, so each test starts with an empty media store and with an existing
     * DCIM/Camera folder that the camera album's photos are written into.
     */
    @Before
    public void mediaStore() {
        // Registers MediaStoreProvider under the "media" authority, so the app's MediaStore
        // queries and the inserts done by photo() reach this provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        camera.mkdirs();
    }

    // ---- the device's media ----

    private static long at(int year, int month, int day, int hour, int minute) {
        // Month is 1-based here and Calendar's is 0-based, so at(y, 5, 1, 9, 0) sets month index
        // 4. clear() first zeroes seconds and milliseconds, so equal arguments always give equal
        // times and minutes one apart differ by exactly 60000 ms.
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day, hour, minute);
        return c.getTimeInMillis();
    }

    /** A real JPEG of w x h in dir, listed in the media store. */
    private String photo(File dir, String name, int w, int h, long taken, double lat, double lng) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        // An all-black image of the asked size is written, so the file has real pixels the app can
        // decode, scale or filter.
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", f);
        ContentValues v = new ContentValues();
        v.put("_data", f.getAbsolutePath());
        v.put("datetaken", taken);
        v.put("title", name);
        v.put("mime_type", "image/jpeg");
        // date_modified is stored in seconds while datetaken stays in milliseconds, hence the
        // division by 1000.
        v.put("date_modified", taken / 1000);
        v.put("latitude", lat);
        v.put("longitude", lng);
        v.put("width", w);
        v.put("height", h);
        // bucket_id is derived from the folder path, so every photo written to the same folder
        // lands in the same album, and each folder gives a separate album.
        v.put("bucket_id", String.valueOf(dir.getAbsolutePath().hashCode()));
        v.put("bucket_display_name", dir.getName());
        // The size is read after ImageIO has written the file, so it is the real length on disk.
        v.put("_size", f.length());
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        return f.getAbsolutePath();
    }

    /**
     * Runs all tasks already queued on the paused main looper, including results posted back from
     * background threads.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until cond holds (background work of the app runs meanwhile), up to 15 s. */
    private static void waitFor(String what, Callable<Boolean> cond) throws Exception {
        // The deadline is wall-clock time because the app's background threads run in real time.
        // The condition is checked right after each idle, so one that already holds returns with
        // no sleep. A failure throws AssertionError naming what was awaited.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (cond.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }


    @Test
    public void createOpensAutoOrSelfAndHandsOnTheTopic() {
        // The topic is passed under the key "参与话题.."; both buttons must copy it onto the intent
        // they start.
        Intent in = new Intent().putExtra("参与话题..", "旅行");
        CreateActivity auto = Robolectric.buildActivity(CreateActivity.class, in).setup().get();
        auto.findViewById(R.id.btnAuto).performClick();
        Intent next = shadowOf(auto).getNextStartedActivity();
        assertEquals(DateVideosPreviewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("旅行", next.getStringExtra("参与话题.."));
        assertTrue(auto.isFinishing());

        CreateActivity self = Robolectric.buildActivity(CreateActivity.class, in).setup().get();
        self.findViewById(R.id.btnSelf).performClick();
        next = shadowOf(self).getNextStartedActivity();
        assertEquals(SelectPhotoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("旅行", next.getStringExtra("参与话题.."));
    }


    @Test
    public void autoPreviewGroupsTheDaysWithTheirPlaceAndPlaysOne() throws Exception {
        List<String> may1 = new ArrayList<String>();
        for (int i = 0; i < 7; i++) { // a day of 7 photos in Beijing: the first 6 make the day
            may1.add(photo(camera, "may1_" + i + ".jpg", 640, 360, at(2024, 5, 1, 9, i), 39.91, 116.40));
        }
        for (int i = 0; i < 3; i++) { // a day of only 3 photos is not offered
            photo(camera, "apr20_" + i + ".jpg", 640, 360, at(2024, 4, 20, 15, i), 31.2, 121.5);
        }
        final DateVideosPreviewActivity a = Robolectric.buildActivity(DateVideosPreviewActivity.class).setup().get();
        final ListView list = (ListView) a.findViewById(R.id.lvPreviewVideoList);
        waitFor("the day with its place", new Callable<Boolean>() {
            public Boolean call() {
                // The list shows only the Beijing day. Its row caption is filled in later by
                // background work, so the test waits for both the count and the place name.
                return list.getAdapter().getCount() == 1
                        && "北京市".equals(text(list.getAdapter().getView(0, null, list), R.id.tvPreviewVideosInfo));
            }
        });
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("6", text(row, R.id.tvPreviewVideosListPicCount));
        assertEquals("0", text(row, R.id.tvPreviewVideosListVidCount));
        assertEquals("2024年5月1日", text(row, R.id.tvPreviewVideosDate));
        // The loading spinner is hidden once the row's data is in.
        assertEquals(View.GONE, row.findViewById(R.id.pbPreviewVideosLoading).getVisibility());

        row.findViewById(R.id.ivDateVideosPlay).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(PreviewVideoActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("auto", false));
        assertEquals("北京市", next.getStringExtra("extra_name_location"));
        // The play intent carries exactly the six paths that make the day, in the order they were
        // taken.
        assertEquals(may1.subList(0, 6), next.getBundleExtra("photes").getStringArrayList("paths"));
    }


    private static View cell(GridView grid, int i) {
        return grid.getAdapter().getView(i, null, grid);
    }

    /**
     * Waits for exactly two albums, so every caller writes photos into one folder besides the
     * camera. It then opens the first album and waits until its grid holds the given number of
     * items.
     */
    private SelectPhotoActivity openFirstAlbum(Intent in, final int items) throws Exception {
        final SelectPhotoActivity a = Robolectric.buildActivity(SelectPhotoActivity.class, in).setup().get();
        final ListView buckets = (ListView) a.findViewById(R.id.lvBuckets);
        waitFor("the albums", new Callable<Boolean>() {
            public Boolean call() {
                return buckets.getAdapter().getCount() == 2;
            }
        });
        // the camera album (DCIM) comes first, with its count
        View first = buckets.getAdapter().getView(0, null, buckets);
        assertEquals("Camera", text(first, R.id.tvAlbumListName));
        assertEquals("(" + items + ")", text(first, R.id.tvAlbumItemCount));
        // Clicking the row switches the activity from the album list to that album's photo grid.
        buckets.performItemClick(first, 0, 0);
        final GridView grid = (GridView) a.findViewById(R.id.gvLocalPhotoList);
        waitFor("the album's grid", new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter().getCount() == items;
            }
        });
        return a;
    }

    @Test
    public void selectPhotosOfAnAlbumAndGoOnToThePreview() throws Exception {
        String p1 = photo(camera, "c1.jpg", 640, 360, at(2024, 6, 1, 10, 0), 0, 0);
        String p2 = photo(camera, "c2.jpg", 360, 640, at(2024, 6, 1, 11, 0), 0, 0);
        String p3 = photo(camera, "c3.jpg", 640, 360, at(2024, 6, 2, 12, 0), 0, 0);
        // The screenshot is only there to make the second album that openFirstAlbum waits for.
        photo(new File(Environment.getExternalStorageDirectory(), "Pictures/Screenshots"), "s1.jpg", 320, 640,
                at(2024, 6, 3, 8, 0), 0, 0);
        SelectPhotoActivity a = openFirstAlbum(new Intent().putExtra("参与话题..", "美食"), 3);
        GridView grid = (GridView) a.findViewById(R.id.gvLocalPhotoList);
        // the grid is newest first: c3, c2, c1; pick c3 and c1
        grid.performItemClick(cell(grid, 0), 0, 0);
        grid.performItemClick(cell(grid, 2), 2, 0);
        // The count label is looked up from the decor view, so it is found wherever the activity
        // placed it in its window.
        assertEquals("已选择：2 图片 0 视频", text(a.getWindow().getDecorView(), R.id.tvSelectedPhotoCount));
        a.findViewById(R.id.btnNavigationNext).performClick();

        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(PreviewVideoActivity.class.getName(), next.getComponent().getClassName());
        Bundle photes = next.getBundleExtra("photes");
        List<String> expected = new ArrayList<String>();
        expected.add(p1); // oldest first
        expected.add(p3);
        assertEquals(expected, photes.getStringArrayList("paths"));
        // WHs holds width and height as "w-h" in the same order as paths, so its first entry
        // belongs to c1, which is landscape.
        assertEquals("640-360", photes.getStringArrayList("WHs").get(0));
        assertFalse(next.getBooleanExtra("auto", true));
        assertTrue(next.getBooleanExtra("need_goto_main", false));
        assertEquals("美食", next.getStringExtra("参与话题.."));
        // p2 is picked by no click; the assertion only shows that it was written.
        assertNotNull(p2);
    }

    @Test
    public void momentEditPicksNoMoreThanItsCapAndReturnsThem() throws Exception {
        for (int i = 0; i < 3; i++) {
            photo(camera, "m" + i + ".jpg", 640, 360, at(2024, 7, 1, 10, i), 0, 0);
        }
        photo(new File(Environment.getExternalStorageDirectory(), "Pictures/Other"), "o.jpg", 320, 640,
                at(2024, 7, 3, 8, 0), 0, 0);
        // the moment editor already holds 4 of its 6 media: 2 more may be picked
        SelectPhotoActivity a = openFirstAlbum(new Intent().putExtra("momentEdit", true).putExtra("count", 4), 3);
        GridView grid = (GridView) a.findViewById(R.id.gvLocalPhotoList);
        for (int i = 0; i < 3; i++) {
            grid.performItemClick(cell(grid, i), i, 0);
        }
        TextView count = (TextView) a.findViewById(R.id.tvSelectedPhotoCount);
        assertEquals("已选择：2 图片 0 视频", count.getText().toString());
        assertEquals(0xFFFF0000, count.getCurrentTextColor());
        a.findViewById(R.id.btnNavigationNext).performClick();

        // In moment-edit mode Next does not start the preview. It returns the picked paths to the
        // caller under "photePaths" and finishes.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Bundle picked = shadowOf(a).getResultIntent().getBundleExtra("photePaths");
        assertEquals(2, picked.getStringArrayList("paths").size());
        assertTrue(a.isFinishing());
    }

    @Test
    public void aVideoWhoseAlbumHasNoNameIsStillListed() throws Exception {
        photo(camera, "n1.jpg", 640, 360, at(2024, 7, 5, 10, 0), 0, 0);
        File movies = new File(Environment.getExternalStorageDirectory(), "Movies");
        movies.mkdirs();
        File clip = new File(movies, "clip.mp4");
        // An empty file is enough: the video is only listed and never played.
        new FileOutputStream(clip).close();
        ContentValues v = new ContentValues(); // the store gave this video no bucket_display_name
        v.put("_data", clip.getAbsolutePath());
        v.put("datetaken", at(2024, 7, 6, 10, 0));
        v.put("title", "clip.mp4");
        v.put("mime_type", "video/mp4");
        v.put("duration", 3000);
        v.put("width", 640);
        v.put("height", 360);
        v.put("bucket_id", String.valueOf(movies.getAbsolutePath().hashCode()));
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, v);
        // Only one photo is in the camera album. The second album, the one waited for, is the
        // Movies folder, which holds only the video.
        SelectPhotoActivity a = openFirstAlbum(new Intent(), 1);
        ListView buckets = (ListView) a.findViewById(R.id.lvBuckets);
        assertEquals("(1)", text(buckets.getAdapter().getView(1, null, buckets), R.id.tvAlbumItemCount));
    }


    /** The host has no GPU: the test plays the GL thread, telling the view its surface exists and drawing frames. */
    private static void surfaceReady(android.opengl.GLSurfaceView.Renderer view, int w, int h) {
        // The GL arguments are null since there is no real context. Two frames are drawn before
        // returning.
        view.onSurfaceCreated(null, null);
        view.onSurfaceChanged(null, w, h);
        view.onDrawFrame(null);
        view.onDrawFrame(null);
    }

    /**
     * Builds the "photes" bundle the pickers would send, as parallel lists of equal length. Taken
     * times are one minute apart, as strings.
     */
    private PreviewVideoActivity preview(List<String> paths, List<String> whs, long taken) {
        ArrayList<String> dates = new ArrayList<String>();
        ArrayList<Integer> zeros = new ArrayList<Integer>();
        for (int i = 0; i < paths.size(); i++) {
            dates.add(String.valueOf(taken + i * 60000L));
            // One zero list serves rotates, isVideos and durations, so every entry is an unrotated
            // photo with no duration.
            zeros.add(0);
        }
        Bundle b = new Bundle();
        b.putStringArrayList("paths", new ArrayList<String>(paths));
        b.putStringArrayList("dataTakens", dates);
        b.putIntegerArrayList("rotates", zeros);
        b.putIntegerArrayList("isVideos", zeros);
        b.putStringArrayList("WHs", new ArrayList<String>(whs));
        b.putIntegerArrayList("durations", zeros);
        Intent in = new Intent().putExtra("photes", b).putExtra("auto", false).putExtra("need_goto_main", true)
                .putExtra("参与话题..", "旅行");
        ActivityController<PreviewVideoActivity> c = Robolectric.buildActivity(PreviewVideoActivity.class, in).setup();
        final PreviewVideoActivity a = c.get();
        // The activity is set up before its surface exists, so the renderer callbacks are run here
        // to let playback start.
        surfaceReady((SlidePlaybackView) a.findViewById(R.id.spvSlideView), 640, 360);
        return a;
    }

    /**
     * Waits until both the view and the engine report playing; either alone can be true earlier.
     */
    private static void waitPlaying(final PreviewVideoActivity a) throws Exception {
        waitFor("the slideshow playing", new Callable<Boolean>() {
            public Boolean call() {
                return ((SlidePlaybackView) a.findViewById(R.id.spvSlideView)).isPlaying() && SlideEngine.isPlaying();
            }
        });
    }

    @Test
    public void previewPlaysTheLaidOutSlideshowAndGoesOnToSave() throws Exception {
        List<String> paths = new ArrayList<String>();
        List<String> whs = new ArrayList<String>();
        // The expected grouping is a lone first photo, the middle landscape and portrait pair,
        // then the last photo alone.
        String[] sizes = {"360-640", "640-360", "360-640", "640-360"}; // P L P L
        for (int i = 0; i < sizes.length; i++) {
            String[] wh = sizes[i].split("-");
            paths.add(photo(camera, "p" + i + ".jpg", Integer.parseInt(wh[0]), Integer.parseInt(wh[1]),
                    at(2024, 8, 1, 10, i), 0, 0));
            whs.add(sizes[i]);
        }
        PreviewVideoActivity a = preview(paths, whs, at(2024, 8, 1, 10, 0));
        waitPlaying(a);
        assertEquals("图片:4,视频:0", text(a.getWindow().getDecorView(), R.id.tvPreviewVideosInfo));
        // the slideshow opens with one photo, then the landscape+portrait pair, then the last photo alone
        List<SlideEngine.Group> groups = SlideEngine.getGroups();
        assertEquals(3, groups.size());
        assertEquals(1, groups.get(0).media.size());
        assertEquals("LP", groups.get(1).layout);
        assertEquals(2, groups.get(1).media.size());
        assertEquals(1, groups.get(2).media.size());
        // The paired photo's path shows that the engine plays a scaled copy rather than the
        // original file.
        assertTrue(groups.get(1).media.get(0).path.contains("kxp_scaled_"));

        // speed: normal -> fast
        a.findViewById(R.id.ivPreviewVideoSpeedSetter).performClick();
        // One click takes the preview speed from normal to fast, which the engine reports as 2.0.
        assertEquals(2.0, SlideEngine.getPreviewSpeed(), 0.001);
        // pause by tapping the picture, then resume, then replay
        SlidePlaybackView player = (SlidePlaybackView) a.findViewById(R.id.spvSlideView);
        player.performClick();
        assertTrue(SlideEngine.isPaused());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ivDateVideosResume).getVisibility());
        a.findViewById(R.id.ivDateVideosResume).performClick();
        assertTrue(SlideEngine.isPlaying());
        a.findViewById(R.id.ivPreviewVideoRestart).performClick();
        assertTrue(player.isPlaying());
        // Restart seeks back to the beginning, so the position is under one second again.
        assertTrue(SlideEngine.getPlaybackCurrentPosition() < 1000);

        a.findViewById(R.id.btnNavigationNext).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals("com.landerix.kx.SaveAndShareActivity", next.getComponent().getClassName());
        // The save screen gets speed 3 and filter index 0, the unfiltered default, while the
        // engine's preview speed was 2.0.
        assertEquals(3, next.getIntExtra("speed", 0));
        assertEquals(0, next.getIntExtra("filterIndex", -1));
        // The media are handed on as a single parcel element, not as one element per photo.
        assertEquals(1, next.getBundleExtra("mediaElements").getParcelableArrayList("parcel").size());
        assertEquals("旅行", next.getStringExtra("参与话题.."));
    }

    @Test
    public void aFilterRendersThePhotosAgainAndMusicAndEditingOpenTheirScreens() throws Exception {
        List<String> paths = new ArrayList<String>();
        List<String> whs = new ArrayList<String>();
        for (int i = 0; i < 3; i++) {
            paths.add(photo(camera, "f" + i + ".jpg", 640, 360, at(2024, 9, 1, 15, i), 0, 0));
            whs.add("640-360");
        }
        final PreviewVideoActivity a = preview(paths, whs, at(2024, 9, 1, 15, 0));
        waitPlaying(a);
        // pick 黑白 (filter 1) in the strip
        ViewGroup strip = (ViewGroup) a.findViewById(R.id.llfiltersContainer);
        // The strip holds eight filter items. The gray one is found by its caption rather than by
        // position.
        assertEquals(8, strip.getChildCount());
        View gray = null;
        for (int i = 0; i < strip.getChildCount(); i++) {
            if ("黑白".equals(text(strip.getChildAt(i), R.id.tvItemCaption))) {
                gray = strip.getChildAt(i);
            }
        }
        // If no caption matched, gray is still null here and the click fails the test.
        gray.performClick();
        idle();
        final SlideFilterView filter = findFilterView((ViewGroup) a.getWindow().getDecorView());
        Thread gl = glThreadFor(filter);
        waitFor("the filtered slideshow", new Callable<Boolean>() {
            public Boolean call() {
                List<SlideEngine.Group> g = SlideEngine.getGroups();
                return !g.isEmpty() && g.get(0).media.get(0).path.contains("kxp_filter_") && SlideEngine.isPlaying();
            }
        });
        // The GL thread is stopped once it is no longer needed, so it does not poll while the rest
        // of the test runs.
        gl.interrupt();
        assertEquals(3, SlideEngine.getFiltered().size());
        // Each filtered entry starts with the index of the filter used, 1 for gray.
        assertTrue(SlideEngine.getFiltered().get(0).startsWith("1:"));

        a.findViewById(R.id.btnPreviewVideoSelectMusic).performClick();
        Intent music = shadowOf(a).getNextStartedActivity();
        assertEquals("com.landerix.kx.SelectMusicActivity", music.getComponent().getClassName());
        a.findViewById(R.id.btnPreviewVideoFreeEdit).performClick();
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals("com.landerix.kx.MomentEditActivity", edit.getComponent().getClassName());
        // The free-edit screen gets the media as one element of its "photoList".
        assertEquals(1, edit.getBundleExtra("photo").getParcelableArrayList("photoList").size());
    }

    /**
     * Searches the view tree depth-first in child order and returns the first SlideFilterView
     * found, or null when there is none.
     */
    private static SlideFilterView findFilterView(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof SlideFilterView) {
                return (SlideFilterView) child;
            }
            if (child instanceof ViewGroup) {
                SlideFilterView found = findFilterView((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Plays the filter view's GL thread: a surface, then a frame whenever a bitmap waits to be filtered. */
    private static Thread glThreadFor(final SlideFilterView view) throws Exception {
        // The private "bitmap" field is read by reflection: a non-null value means a bitmap is
        // waiting to be filtered.
        final Field pending = SlideFilterView.class.getDeclaredField("bitmap");
        pending.setAccessible(true);
        Thread t = new Thread(new Runnable() {
            public void run() {
                surfaceReady(view, 1, 1);
                try {
                    // The loop ends either through this interrupt check or through the
                    // InterruptedException thrown by sleep, which the catch below swallows.
                    while (!Thread.currentThread().isInterrupted()) {
                        if (pending.get(view) != null) {
                            view.onDrawFrame(null);
                        }
                        // Polls every 5 ms, so a waiting bitmap is drawn shortly after it is set.
                        Thread.sleep(5);
                    }
                } catch (Exception e) {
                    // stopped
                }
            }
        });
        // As a daemon, the thread cannot keep the JVM alive if a test fails before interrupting
        // it.
        t.setDaemon(true);
        t.start();
        return t;
    }
}
