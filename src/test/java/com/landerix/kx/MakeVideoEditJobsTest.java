/*
 * Drives the video-editing screens under Robolectric, building each from the Intent its caller
 * would send and checking the result code and extras it hands back. Small fixture files are
 * written into the app's external files directory: addSong writes a song and registers it in a
 * MediaStore provider and with ShadowMediaPlayer so the music screen can list and play it, and
 * writePhoto writes a 64x48 JPEG. Asynchronous work is awaited by idling the main looper, once
 * through idle or repeatedly through waitFor until a condition holds. Tests that read the music
 * library call registerMediaStore before adding songs, and the stub server is started once for the
 * whole class.
 */
package com.landerix.kx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import com.landerix.kx.model.Moment;
import com.rd.activity.EditVideoThemeActvity;
import com.rd.ui.ExtPullListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import stubserver.StubServer;

/** Music, moment edit, crop, trim and topic screens, started as their callers start them. */
@RunWith(RobolectricTestRunner.class)
public class MakeVideoEditJobsTest {

    /**
     * JUnit runs this once before the first test of the class, so the server is up for every test,
     * including the topic screen's request.
     */
    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    /**
     * Makes a 64-byte file look like a real song in two places: a MediaStore audio row with title,
     * path, duration and IS_MUSIC=1 for screens that query the library, and a ShadowMediaPlayer
     * entry under the same path so a player prepared on it reports durationMs. The MediaStore
     * provider must already be registered for the insert to reach it. The returned absolute path
     * is what tests compare with the musicPath extra.
     */
    private static String addSong(String title, int durationMs) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), title + ".mp3");
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[64]);
        out.close();
        ContentValues v = new ContentValues();
        v.put(MediaStore.Audio.Media.TITLE, title);
        v.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
        v.put(MediaStore.Audio.Media.DURATION, durationMs);
        v.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
        // The MediaInfo's second argument is the preparation delay, 0 here, so preparing the
        // player completes without waiting.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        return file.getAbsolutePath();
    }

    /**
     * Compresses a blank 64x48 ARGB bitmap to JPEG at quality 90, so screens that decode the
     * returned path get a real image.
     */
    private static String writePhoto(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name + ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file.getAbsolutePath();
    }

    /**
     * Runs the tasks already queued on the main looper. Work that background threads post later is
     * not run, which is why waitFor calls this repeatedly.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Makes up to 200 attempts, idling the main looper before each check and sleeping 50 ms after
     * each miss. It gives up after roughly 10 s plus idling time and returns false, so callers
     * wrap it in assertTrue. The sleep gives background threads time to post their results before
     * the next idle.
     */
    private static boolean waitFor(java.util.concurrent.Callable<Boolean> cond) throws Exception {
        for (int i = 0; i < 200; i++) {
            idle();
            if (cond.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /**
     * Installs MediaStoreProvider under the MediaStore authority, so inserts from addSong and
     * queries from SelectMusicActivity reach the same provider. It has to run before any song is
     * added.
     */
    private void registerMediaStore() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    // The preview hands over its current song; the user picks another from the library and confirms.
    @Test
    public void selectMusic_pickFromLibrary_returnsSong() throws Exception {
        registerMediaStore();
        String current = addSong("Alpha", 120000);
        String other = addSong("Beta", 90000);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectMusicActivity.class)
                .putExtra("oldMusic", current);
        SelectMusicActivity activity = Robolectric.buildActivity(SelectMusicActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.list_music_library);
        // Both added songs are listed. Clicking position 1 is expected to pick Beta, the song that
        // is not the current one.
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        activity.findViewById(R.id.public_titlebar_btnok).performClick();

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(other, shadow.getResultIntent().getStringExtra("musicPath"));
        assertEquals("Beta", shadow.getResultIntent().getStringExtra("musicName"));
        // The default of -1 makes a missing startTime extra fail, while a song picked from the
        // library must come back with 0.
        assertEquals(0, shadow.getResultIntent().getIntExtra("startTime", -1));
    }

    // Going back from an empty library to the scanned songs shows them.
    @Test
    public void selectMusic_emptyLibraryThenScanTab_showsScannedSongs() throws Exception {
        registerMediaStore();
        // No song is added and oldMusic names a file that was never written, so the library list
        // is empty when the tabs are switched.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectMusicActivity.class)
                .putExtra("oldMusic", new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "gone.mp3").getPath());
        SelectMusicActivity activity = Robolectric.buildActivity(SelectMusicActivity.class, intent).setup().get();
        activity.findViewById(R.id.btn_library_mode).performClick();
        activity.findViewById(R.id.btn_scan_mode).performClick();
        // Idling lets the work posted by the scan tab run before the folder holder's visibility is
        // checked.
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.list_scan_folder_holder).getVisibility());
    }

    // Confirming with nothing chosen keeps the screen; back returns code 30 with the old song.
    @Test
    public void selectMusic_noChoice_staysAndBackReturnsOldSong() throws Exception {
        registerMediaStore();
        String current = addSong("Gamma", 60000);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectMusicActivity.class)
                .putExtra("oldMusic", current);
        SelectMusicActivity activity = Robolectric.buildActivity(SelectMusicActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.list_music_library);
        // tapping the playing song again deselects it
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // With nothing selected, confirming must show a dialog and leave the screen open, as
        // isFinishing false and a latest dialog show.
        activity.findViewById(R.id.public_titlebar_btnok).performClick();
        assertFalse(activity.isFinishing());
        assertNotNull(ShadowDialog.getLatestDialog());

        activity.findViewById(R.id.public_titlebar_btnback).performClick();
        assertEquals(30, shadowOf(activity).getResultCode());
        assertEquals(current, shadowOf(activity).getResultIntent().getStringExtra("musicPath"));
    }

    /**
     * Builds two moments captioned m0 and m1. Each holds one element pointing at its own photo
     * p0.jpg or p1.jpg, made with the same 0 and "0" arguments used for elements throughout these
     * tests.
     */
    private static ArrayList<Moment> twoMoments() throws Exception {
        ArrayList<Moment> moments = new ArrayList<Moment>();
        for (int i = 0; i < 2; i++) {
            Moment moment = new Moment();
            moment.setCaption("m" + i);
            moment.getMediaElements().add(new Moment.MediaItem(writePhoto("p" + i), 0, "0"));
            moments.add(moment);
        }
        return moments;
    }

    /**
     * Packs the list under photoList, with an empty original_music_path, inside a Bundle sent as
     * the photo extra.
     */
    private static Intent momentEditIntent(ArrayList<Moment> moments) {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("photoList", moments);
        bundle.putString("original_music_path", "");
        return new Intent(RuntimeEnvironment.getApplication(), MomentEditActivity.class).putExtra("photo", bundle);
    }

    // Reorder moments, edit a caption, confirm: the edited moments go back.
    @Test
    public void momentEdit_reorderAndCaption_returnsMoments() throws Exception {
        MomentEditActivity activity = Robolectric.buildActivity(MomentEditActivity.class,
                momentEditIntent(twoMoments())).setup().get();
        // Idling lets the screen build its rows before the test reorders and edits them.
        idle();
        // drop(0, 1) moves m0 to the second slot. The row built next is therefore m1's, which is
        // why the edited caption comes back at index 0 and m0 at index 1.
        activity.momentAdapter.drop(0, 1);
        ListView list = activity.getListView();
        // Without a convertView, getView builds a fresh row bound to position 0. The assertions
        // show that text set in its EditText reaches that moment's caption.
        View row = activity.momentAdapter.getView(0, null, list);
        ((android.widget.EditText) row.findViewById(R.id.otto_timeline_moment_text)).setText("海边");
        activity.findViewById(R.id.top_bar_right_action).performClick();

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The confirmed moments come back as momentParcel inside the moments bundle extra.
        ArrayList<Moment> result = shadow.getResultIntent().getBundleExtra("moments").getParcelableArrayList("momentParcel");
        assertEquals(2, result.size());
        assertEquals("海边", result.get(0).getCaption());
        assertEquals("m0", result.get(1).getCaption());
    }

    // Tapping a photo opens the crop screen with the element; its result replaces the photo.
    @Test
    public void momentEdit_cropElement_takesCroppedPath() throws Exception {
        MomentEditActivity activity = Robolectric.buildActivity(MomentEditActivity.class,
                momentEditIntent(twoMoments())).setup().get();
        idle();
        // Skipping the header views makes this the first moment's row.
        View row = activity.getListView().getChildAt(activity.getListView().getHeaderViewsCount());
        View grid = row.findViewById(R.id.otto_timeline_moment_elements);
        long now = android.os.SystemClock.uptimeMillis();
        // Sends a DOWN and an UP at (20, 20), 50 ms apart, straight to the element grid's
        // onTouchEvent, a short tap near its top-left corner.
        grid.onTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 20, 20, 0));
        grid.onTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 20, 20, 0));

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageCropActivity.class.getName(), started.getComponent().getClassName());
        // The element travels as the media_element bundle and is rebuilt into a MediaItem, so the
        // reply carries the same element with only its cropped path changed.
        Moment.MediaItem sent = new Moment.MediaItem(started.getBundleExtra("media_element"));
        String cropped = writePhoto("cropped");
        sent.setCroppedPath(cropped);
        // receiveResult hands the reply to the activity's onActivityResult as if the crop screen
        // had finished with RESULT_OK, matched by the Intent it was started with.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK,
                new Intent().putExtra("media_element", sent.toBundle()));
        activity.findViewById(R.id.top_bar_right_action).performClick();

        ArrayList<Moment> result = shadowOf(activity).getResultIntent().getBundleExtra("moments").getParcelableArrayList("momentParcel");
        assertEquals(cropped, ((Moment.MediaItem) result.get(0).getMediaElements().get(0)).getCroppedPath());
    }

    // Rotate the photo and confirm: the element comes back with a new cropped JPEG.
    @Test
    public void imageCrop_rotateAndConfirm_returnsCroppedFile() throws Exception {
        Moment.MediaItem item = new Moment.MediaItem(writePhoto("crop-src"), 0, "0");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageCropActivity.class)
                .putExtra("media_element", item.toBundle());
        final ImageCropActivity activity = Robolectric.buildActivity(ImageCropActivity.class, intent).setup().get();
        // The crop view loads its image asynchronously. Its private drawable field, read by
        // reflection, becomes non-null once the image is set, and only then do rotating and
        // confirming act on a picture.
        assertTrue(waitFor(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() throws Exception {
                java.lang.reflect.Field f = com.landerix.kx.ui.CropImageView.class.getDeclaredField("drawable");
                f.setAccessible(true);
                return f.get(activity.cropImageView) != null;
            }
        }));
        activity.findViewById(R.id.btnClockwise).performClick();
        activity.findViewById(R.id.btnNavigationNext).performClick();

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Moment.MediaItem back = new Moment.MediaItem(shadow.getResultIntent().getBundleExtra("media_element"));
        assertNotNull(back.getCroppedPath());
        // The cropped path must differ from item.resolvePath(true) and name a non-empty file, so
        // confirming has to write a new JPEG rather than hand back the source.
        assertFalse(back.getCroppedPath().equals(item.resolvePath(true)));
        assertTrue(new File(back.getCroppedPath()).length() > 0);
    }

    // Drag both handles of a video element and confirm: the trimmed file and range come back.
    @Test
    public void trimVideo_dragHandlesAndConfirm_returnsTrimmedVideo() throws Exception {
        // The 256-byte clip is described entirely by the element bundle: its path under opath,
        // isVideo, a 10000 ms duration and a 320x180 size.
        File video = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "clip.mp4");
        FileOutputStream out = new FileOutputStream(video);
        out.write(new byte[256]);
        out.close();
        Bundle element = new Bundle();
        element.putString("opath", video.getAbsolutePath());
        element.putBoolean("isVideo", true);
        element.putInt("duration", 10000);
        element.putInt("width", 320);
        element.putInt("height", 180);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrimVideoActivity.class)
                .putExtra("media_element", element);
        final TrimVideoActivity activity = Robolectric.buildActivity(TrimVideoActivity.class, intent).setup().get();
        idle();
        View bar = activity.findViewById(R.id.trimRangeBar);
        // w is the thumbnail bar's width. The drags start 14 px in from either end of the range
        // bar.
        int w = activity.thumbnailBar.getWidth();
        // The start handle moves 60 px right, from 14 to 74, and the end handle moves 120 px left,
        // from w-14 to w-134, so the range closes in from both sides.
        drag(bar, 14, 74);
        drag(bar, w - 14, w - 134);
        assertTrue(activity.rangeSeekBar.getStartPosition() > 0);
        activity.findViewById(R.id.btnNavigationNext).performClick();
        // The trimmed file is produced asynchronously, so the result is read only once the screen
        // is finishing.
        assertTrue(waitFor(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        }));

        Intent result = shadowOf(activity).getResultIntent();
        int start = result.getIntExtra("trimed_video_start", -1);
        int end = result.getIntExtra("trimed_video_end", -1);
        // Both ends must have moved inward from 0 and 10000, the clip's duration, and end must
        // stay after start.
        assertTrue(start > 0 && end < 10000 && end > start);
        String trimmed = new Moment.MediaItem(result.getBundleExtra("media_element")).getCroppedPath();
        assertTrue(new File(trimmed).isFile());
    }

    /**
     * Sends DOWN at fromX, one MOVE to toX 20 ms later and UP at toX 40 ms after DOWN, all at y =
     * 10. They go through dispatchTouchEvent, so the view's own touch routing decides which handle
     * moves.
     */
    private static void drag(View view, float fromX, float toX) {
        long now = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, fromX, 10, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 20, android.view.MotionEvent.ACTION_MOVE, toX, 10, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 40, android.view.MotionEvent.ACTION_UP, toX, 10, 0));
    }

    // The topics come from the server; picking one returns it as "#topic#".
    @Test
    public void editTheme_pickTopic_returnsIt() throws Exception {
        // The screen is started with no extras. Its topics load from the server, so the test polls
        // until the inner list from getRefreshableView has an adapter with at least one row.
        final EditVideoThemeActvity activity = Robolectric.buildActivity(EditVideoThemeActvity.class).setup().get();
        final ExtPullListView list = (ExtPullListView) activity.findViewById(R.id.theme_list);
        assertTrue(waitFor(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return list.getRefreshableView().getAdapter() != null && list.getRefreshableView().getAdapter().getCount() > 0;
            }
        }));
        android.widget.ListAdapter adapter = list.getRefreshableView().getAdapter();
        String topic = (String) adapter.getItem(0);
        // Clicking the tv_theme view inside row 0 picks that row's topic.
        adapter.getView(0, null, list.getRefreshableView()).findViewById(R.id.tv_theme).performClick();

        assertEquals(63, shadowOf(activity).getResultCode());
        // The topic comes back trimmed and wrapped in # signs under the 返回ideotheme extra, with
        // result code 63.
        assertEquals("#" + topic.trim() + "#", shadowOf(activity).getResultIntent().getStringExtra("返回ideotheme"));
    }
}
