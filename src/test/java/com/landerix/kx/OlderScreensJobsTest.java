/*
 * Exercises the older screens against the stub server: the nearby page hosted in MainActivity, the
 * follower and comment message lists, the two cover screens and the Youku player. Test data is
 * created through WatchFixtures calls to the server before each screen is built, such as new
 * users, videos, follows, comments and a video's coordinates. Each check then waits through
 * WatchFixtures.waitFor for the asynchronous load to reach the list. nearbyPage builds the page
 * with one new user's video placed at a fixed coordinate, and rowsOf and namesOf flatten a list's
 * adapter into a string with each entry followed by |.
 */
package com.landerix.kx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.landerix.kx.model.ImageThumbnailIMediaInfo;
import com.landerix.kx.model.VideoItem;
import com.rd.model.DistanceUser;
import com.rd.model.IContactInfo;
import com.rd.model.IVideoItemInfo;
import com.rd.model.ParseJsonUtils;
import com.rd.ui.ExtPullListView;
import com.youku.player.base.YoukuBasePlayerActivity;
import com.youku.player.ui.interf.IMediaPlayerDelegate;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

import stubserver.StubServer;

/**
 * An older page (the native nearby page) hosted in the main screen; the older message,
 * cover and player screens, opened from their manifest entries.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensJobsTest {

    /**
     * Runs once before the class's tests, so every fixture post and screen load below can reach
     * the server.
     */
    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @Test
    public void nearbyPageListsTheVideosAndPeopleNearTheUser() throws Exception {
        // The video's title and its author's nickname are the strings later looked for among the
        // rows.
        KxNearFragment near = nearbyPage("街角的人", "街角咖啡");
        near.getView().findViewById(R.id.refresh_button).performClick();
        final AbsListView list = (AbsListView) ((ExtPullListView) near.getView().findViewById(R.id.list_view)).i();
        WatchFixtures.waitFor(() -> rowsOf(list).contains("街角咖啡"));

        // Switching to the people tab replaces the rows in the same list view, so the author's
        // nickname has to appear there.
        near.getView().findViewById(R.id.tab_people).performClick();
        WatchFixtures.waitFor(() -> rowsOf(list).contains("街角的人"));
    }

    // The first fix fails; the refresh locates again and, once that fix comes, the list loads.
    // Left while a load runs, the page gets no more replies from the loaders.
    @Test
    public void nearbyPageLoadsAfterAFailedFixAndGetsNoRepliesOnceLeft() throws Exception {
        KxNearFragment near;
        // The property is set to 0 only while the page is built and is cleared in finally even if
        // building throws. So only the fix taken during setup is the failing one, and the
        // refresh's fix is not.
        System.setProperty("stub.location.lat", "0");
        try {
            near = nearbyPage("桥边的人", "桥边夜景");
        } finally {
            System.clearProperty("stub.location.lat");
        }
        near.getView().findViewById(R.id.refresh_button).performClick();
        final AbsListView list = (AbsListView) ((ExtPullListView) near.getView().findViewById(R.id.list_view)).i();
        WatchFixtures.waitFor(() -> rowsOf(list).contains("桥边夜景"));

        near.getView().findViewById(R.id.tab_people).performClick();
        // The people tab starts another load, and commitNow removes the fragment at once, before
        // that load's reply can arrive.
        near.getFragmentManager().beginTransaction().remove(near).commitNow();
        for (int i = 0; i < 20; i++) { // the reply arrives after the page has gone
            WatchFixtures.idle();
            Thread.sleep(50);
        }
        // An empty string means the adapter is null or holds no rows, so nothing from the late
        // reply reached the list.
        assertTrue(rowsOf(list).isEmpty());
    }

    /** The nearby page in the main screen, with a video of a new user made close to the user. */
    private static KxNearFragment nearbyPage(String person, String title) throws Exception {
        // Element 0 of the returned array is the guid, used as the video's author and in the
        // coordinate post.
        String[] author = WatchFixtures.newUser(person);
        String fid = WatchFixtures.newVideo(author[0], title);
        // The video is placed at 39.9050, 116.4080 with the address 北京市, near enough to the user
        // for the page to list it.
        WatchFixtures.post("upfile/uploadcoord", "guid", author[0], "fid", fid,
                "latitude", "39.9050", "longitude", "116.4080", "address", "北京市");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        KxNearFragment near = new KxNearFragment();
        // commitNow attaches the page synchronously, so its view exists when this returns. The
        // idle then runs the work it posted while being created.
        main.getSupportFragmentManager().beginTransaction()
                .add(R.id.main_ui_container_framelayout, near).commitNow();
        WatchFixtures.idle();
        return near;
    }

    /** The titles of the videos, or the nicknames of the people, that the list holds. */
    private static String rowsOf(AbsListView list) {
        // The loop stops at once on a null adapter, giving an empty string. A row that is neither
        // a video nor a person still adds an empty entry followed by |, so the count of | always
        // equals the row count.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            sb.append(row instanceof IVideoItemInfo ? ((IVideoItemInfo) row).getTitle()
                    : row instanceof DistanceUser ? ((DistanceUser) row).getNickname() : "").append('|');
        }
        return sb.toString();
    }

    @Test
    public void messageScreensListTheNewFollowerAndTheComment() throws Exception {
        String[] me = WatchFixtures.newUser("旧消息主人");
        String[] fan = WatchFixtures.newUser("旧粉丝");
        String[] critic = WatchFixtures.newUser("旧评论者");
        String fid = WatchFixtures.newVideo(me[0], "旧消息视频");
        // fan follows me through setidol with fguid set to me, and critic comments on me's video.
        // Signing in as me afterwards makes both screens load me's messages, and each name must be
        // the only entry, hence the exact match.
        WatchFixtures.post("mutual/setidol", "guid", fan[0], "fguid", me[0]);
        WatchFixtures.post("upfile/adddiscuss", "guid", critic[0], "fid", fid, "content", "拍得好");
        WatchFixtures.signIn(RuntimeEnvironment.getApplication(), me);

        MessageAttentionActivity follows = Robolectric.buildActivity(MessageAttentionActivity.class).setup().get();
        final ListView followList = (ListView) follows.findViewById(R.id.lv_message_attention_listview);
        WatchFixtures.waitFor(() -> namesOf(followList).equals("旧粉丝|"));

        MessageCommentActivity comments = Robolectric.buildActivity(MessageCommentActivity.class).setup().get();
        final ListView commentList = (ListView) comments.findViewById(R.id.lv_message_comment_listview);
        WatchFixtures.waitFor(() -> namesOf(commentList).equals("旧评论者|"));
    }

    private static String namesOf(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            sb.append(((IContactInfo) list.getAdapter().getItem(i)).getContactNickName()).append('|');
        }
        return sb.toString();
    }

    @Test
    public void coverScreensSaveThePickedPhotoAndTheVideoFrame() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        File photo = new File(dir, "cover-photo.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        ImageThumbnailIMediaInfo info = new ImageThumbnailIMediaInfo();
        info.setEnabled(true);
        info.setPath(photo.getAbsolutePath());
        ArrayList<ImageThumbnailIMediaInfo> infos = new ArrayList<ImageThumbnailIMediaInfo>();
        infos.add(info);
        // The photo screen gets one enabled entry for an 800x600 JPEG under the 设置封面xiudian.本地路径
        // extra. Once its image view shows a drawable, the right button must save and finish with
        // code 56 and a data path to a non-empty file.
        ImageThumbnailActivity images = Robolectric.buildActivity(ImageThumbnailActivity.class,
                new Intent().putParcelableArrayListExtra("设置封面xiudian.本地路径", infos)).setup().get();
        WatchFixtures.waitFor(() -> ((ImageView) images.findViewById(R.id.vvMain_thumbnail)).getDrawable() != null);
        images.findViewById(R.id.right).performClick();
        WatchFixtures.waitFor(images::isFinishing);
        assertEquals(56, shadowOf(images).getResultCode());
        assertTrue(new File(shadowOf(images).getResultIntent().getStringExtra("data")).length() > 0);

        String video = new File(dir, "cover-video.mp4").getAbsolutePath();
        // The video file is never written. ShadowMediaMetadataRetriever supplies a 1280x720 frame
        // at time 0 for its path, and the screen is also told the video is 12000 ms long.
        ShadowMediaMetadataRetriever.addFrame(video, 0L, Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888));
        VideoThumbnailActivity frames = Robolectric.buildActivity(VideoThumbnailActivity.class,
                new Intent().putExtra("设置封面.本地路径", video).putExtra("设置封面...视频持续时间ms", 12000L)).setup().get();
        frames.findViewById(R.id.right).performClick();
        WatchFixtures.waitFor(frames::isFinishing);
        // 0x38 is 56, the same result code the photo cover screen returns.
        assertEquals(0x38, shadowOf(frames).getResultCode());
        assertTrue(new File(shadowOf(frames).getResultIntent().getStringExtra("data")).length() > 0);
    }

    @Test
    public void youkuPlayerOpensAndPlaysTheVideo() throws Exception {
        String[] author = WatchFixtures.newUser("作者");
        String fid = WatchFixtures.newVideo(author[0], "海边日落");
        // The item is parsed from the server's JSON for the new video and given a vid before being
        // sent as intent_extra_key_video_item.
        VideoItem item = (VideoItem) ParseJsonUtils.ParseToVideoItem(WatchFixtures.video(fid));
        item.setVid("XMTAwMDAw");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), YouKuVideoPlayActivity.class)
                .putExtra("intent_extra_key_video_item", item);
        YouKuVideoPlayActivity activity =
                Robolectric.buildActivity(YouKuVideoPlayActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // mediaPlayerDelegate is a private field of YoukuBasePlayerActivity. It is read by
        // reflection to check which vid the player was handed and whether it is playing.
        Field f = YoukuBasePlayerActivity.class.getDeclaredField("mediaPlayerDelegate");
        f.setAccessible(true);
        IMediaPlayerDelegate player = (IMediaPlayerDelegate) f.get(activity);
        assertEquals("XMTAwMDAw", player.nowVid);
        assertEquals("海边日落", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("海边日落", ((TextView) activity.findViewById(R.id.tv_Video_Title)).getText().toString());
        // idleFor advances the main looper's clock by one second, running the posts delayed within
        // it, before isPlaying is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(player.isPlaying());
    }
}
