/*
 * Drives SaveAndShareActivity as the preview screen opens it, then checks that a cover photo
 * survives a rebuild of the screen on its way to the crop step. It also checks that saving uploads
 * the video with its title and thumbnail and keeps the rendered MP4 in the local list. Before each
 * test, mediaStoreAndWifi installs a MediaStore provider, a shadow player that reports 6000 ms for
 * every source, and a connected Wi-Fi as the active network. Uploads finish in the background, so
 * waitFor polls the server, and uploadEnded waits for the shared AppConfig uploader to go idle
 * before a test returns.
 */
package com.landerix.kx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;

import com.rd.dialog.AppConfig;
import com.rd.dialog.FileHelper;
import com.landerix.kx.model.Moment;
import com.landerix.kx.model.VideoItem;
import com.landerix.kx.slideview.SlidePlaybackView;
import com.landerix.kx.videolist.VideoListHandler;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import stubserver.StubServer;

/** Saving and sharing the made video. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS reaches the server stand-in on 443
public class SaveShareJobsTest {

    /**
     * Runs once before the class's tests, so uploads and fixture posts can reach the server.
     */
    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    /**
     * JUnit runs this before each test. Robolectric resets the environment between tests, so the
     * provider, player and network setup is repeated every time.
     */
    @Before
    public void mediaStoreAndWifi() {
        // The provider is registered under the authority "media", the MediaStore authority, so the
        // screen's MediaStore calls reach it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // the player reads the rendered file's length
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(6000, 0));
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connected Wi-Fi info is registered for TYPE_WIFI and also made the active network,
        // so both kinds of lookup report Wi-Fi.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
    }

    /**
     * Idles the main looper before every check and sleeps 50 ms between checks. After 15 s it
     * throws an AssertionError naming what, instead of returning a flag.
     */
    private static void waitFor(String what, Callable<Boolean> cond) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }

    /**
     * The uploader's end reaches the main looper after the server has the video; a test that ends
     * before it leaves the shared uploader busy for the next one.
     */
    private static void uploadEnded() throws Exception {
        waitFor("the upload's end", () -> !AppConfig.getInstance().isUploading());
    }

    /** The screen as PreviewVideoActivity opens it, with two photos in one moment. */
    private SaveAndShareActivity open() throws Exception {
        return opened().get();
    }

    /**
     * Writes two blank 640x360 JPEGs into DCIM/Camera under external storage, puts both into one
     * moment, and opens the screen with from=previewvideo, the moment list as parcel, speed 2 and
     * filterIndex 0. The slide view's surface callbacks are called directly with a 640x360 size,
     * and the share text is set to the title the upload tests expect. The controller is returned
     * so a test can recreate the activity.
     */
    private ActivityController<SaveAndShareActivity> opened() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        Moment m = new Moment();
        for (int i = 0; i < 2; i++) {
            File f = new File(dir, "s" + i + ".jpg");
            ImageIO.write(new BufferedImage(640, 360, BufferedImage.TYPE_INT_RGB), "jpg", f);
            m.getMediaElements().add(new Moment.MediaItem(f.getAbsolutePath(), 0, "0"));
        }
        ArrayList<Moment> moments = new ArrayList<Moment>();
        moments.add(m);
        Bundle data = new Bundle();
        data.putParcelableArrayList("parcel", moments);
        Intent in = new Intent().putExtra("from", "previewvideo").putExtra("mediaElements", data)
                .putExtra("speed", 2).putExtra("filterIndex", 0);
        ActivityController<SaveAndShareActivity> c = Robolectric.buildActivity(SaveAndShareActivity.class, in).setup();
        SaveAndShareActivity a = c.get();
        SlidePlaybackView v = (SlidePlaybackView) a.findViewById(R.id.spvSlideView);
        v.onSurfaceCreated(null, null);
        v.onSurfaceChanged(null, 640, 360);
        ((EditText) a.findViewById(R.id.etShareContent)).setText("春游");
        return c;
    }

    @Test
    public void aCoverPhotoTakenWhileTheScreenWasRebuiltGoesOnToBeCropped() throws Exception {
        ActivityController<SaveAndShareActivity> c = opened();
        c.get().findViewById(R.id.tvItemDuration).performClick();
        ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.compact_list);
        // The list row is clicked at position and id 1. When the list has fewer than two children
        // the view passed is null, but position 1 is still delivered.
        choices.performItemClick(choices.getChildCount() > 1 ? choices.getChildAt(1) : null, 1, 1); // 拍照
        Intent camera = shadowOf(c.get()).getNextStartedActivity();
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Recreating destroys and rebuilds the activity between starting the camera and its
        // result. The crop must still be started on the output Uri chosen before the rebuild.
        c.recreate();
        shadowOf(c.get()).receiveResult(camera, Activity.RESULT_OK, new Intent());
        Intent crop = shadowOf(c.get()).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(photo, crop.getData());
    }

    @Test
    public void saveAndShareUploadsTheVideoToTheServer() throws Exception {
        final String[] me = WatchFixtures.newUser("春游人");
        WatchFixtures.signIn(RuntimeEnvironment.getApplication(), me);
        SaveAndShareActivity a = open();
        // the cover: the crop screen hands back the picked picture
        FileHelper.saveThumbnail(a, 320, 180, new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/s0.jpg").getPath());
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888)));
        // Tapping the share layout starts rendering and uploading. The poll keeps the last
        // getvideolist reply in list[0], so the title check reads the reply that showed one video.
        a.findViewById(R.id.ll_myshare_layout).performClick();
        final JSONObject[] list = new JSONObject[1];
        waitFor("the uploaded video", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                list[0] = WatchFixtures.post("upfile/getvideolist", "guid", me[0]);
                return list[0].optInt("counts") == 1;
            }
        });
        // Waiting for the uploader before the assertions means a failing assertion cannot leave it
        // busy for the next test.
        uploadEnded();
        assertEquals("春游", list[0].getJSONArray("videolist").getJSONObject(0).getString("title"));
        // the rendered MP4 is kept in the local list too
        VideoItem row = VideoListHandler.getInstance().loadVideos(a).get(0);
        assertEquals("春游", row.getTitle());
        assertTrue(row.getVideoUrl().endsWith(".mp4") && new File(row.getVideoUrl()).length() > 0);
    }

    @Test
    public void saveAndShareWithNoCoverUploadsAFrameOfTheVideoAsItsThumbnail() throws Exception {
        final String[] me = WatchFixtures.newUser("踏青人");
        WatchFixtures.signIn(RuntimeEnvironment.getApplication(), me);
        // No cover is given here, so the thumbnail the server receives has to be taken from the
        // video. The slt1 field of the listed video shows that it arrived.
        open().findViewById(R.id.ll_myshare_layout).performClick();
        final JSONObject[] list = new JSONObject[1];
        waitFor("the uploaded video", () -> (list[0] = WatchFixtures.post("upfile/getvideolist", "guid", me[0]))
                .optInt("counts") == 1);
        uploadEnded();
        // the thumbnail arrived: the server lists its file
        assertTrue(list[0].getJSONArray("videolist").getJSONObject(0).has("slt1"));
    }
}
