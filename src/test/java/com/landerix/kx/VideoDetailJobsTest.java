/*
 * Checks the video detail screen against StubServer. Before each test, a new author and video are
 * created, the video's file is registered with the shadow media player, and the device reports a
 * connected wifi network. Each test opens the screen through AppHelper.openVideoDetail, then waits
 * for playback, comments, likes, follows or related videos to show on screen and on the server.
 */
package com.landerix.kx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.landerix.kx.WatchFixtures.waitFor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.landerix.kx.device.AppHelper;
import com.landerix.kx.model.VideoItem;
import com.rd.model.ParseJsonUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import stubserver.StubServer;

/** The video detail screen, opened as AppHelper.openVideoDetail opens it. */
@RunWith(RobolectricTestRunner.class)
public class VideoDetailJobsTest {
    private String[] author;
    private String fid;

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @Before
    public void video() throws Exception {
        author = WatchFixtures.newUser("作者");
        fid = WatchFixtures.newVideo(author[0], "海边日落");
        // The file URL is derived from the fid and registered with a 12000 ms duration and no
        // preparation delay, so the built-in player can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://video.example/files/video/" + fid + ".mp4"),
                new ShadowMediaPlayer.MediaInfo(12000, 0));
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The same connected wifi info is set both for its type and as the active network, so
        // either lookup reports wifi.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
    }

    private VideoDetailActivity open() throws Exception {
        // The server's JSON is parsed into the VideoItem the app would hold. AppHelper then
        // launches from a plain activity, and its intent is replayed into a VideoDetailActivity,
        // keeping the extras exactly as the app builds them.
        VideoItem item = (VideoItem) ParseJsonUtils.ParseToVideoItem(WatchFixtures.video(fid));
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        AppHelper.openVideoDetail(from, item);
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(VideoDetailActivity.class, intent).setup().get();
    }

    @Test
    public void playsTheServersUrlInTheOwnPlayerAndCountsThePlay() throws Exception {
        final VideoDetailActivity a = open();
        // The play count is read back from the server, so the test waits until the screen has
        // reported the play.
        waitFor(() -> WatchFixtures.video(fid).getInt("playcount") == 1);
        assertEquals(View.VISIBLE, a.findViewById(R.id.tvpDetailVideo).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.ypvDetailVideo).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.webView).getVisibility());
    }

    @Test
    public void videosOfOtherPlatformsPlayInThePlatformsPlayers() throws Exception {
        // hostElsewhere places the video on another platform. The screen is then expected to use
        // sdkPlayer for the first URL and thirdPartyPlayer for the second, hiding the built-in
        // player each time.
        StubServer.hostElsewhere(fid, "letv", "http://letv.example/play?uu=u1&vu=v1&p=1");
        VideoDetailActivity a = open();
        waitFor(() -> a.sdkPlayer.isPlayerVisible());
        // One second of looper time lets the platform player start before isPlaying is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(a.sdkPlayer.isPlaying());
        assertEquals(View.GONE, a.findViewById(R.id.tvpDetailVideo).getVisibility());

        StubServer.hostElsewhere(fid, "youku", "http://youku.example/play?vid=XMTIz&f=1");
        VideoDetailActivity b = open();
        waitFor(() -> b.thirdPartyPlayer.isVisible());
        assertEquals(View.GONE, b.findViewById(R.id.tvpDetailVideo).getVisibility());
    }

    @Test
    public void aPostedCommentIsListed() throws Exception {
        WatchFixtures.signIn(RuntimeEnvironment.getApplication(), WatchFixtures.newUser("观众"));
        final VideoDetailActivity a = open();
        a.findViewById(R.id.ibVideoPlayComment).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog box = ShadowDialog.getLatestDialog();
        // The comment box is found by position: the content view's first child holds the text
        // field at index 0 and the send button at index 1.
        ViewGroup bar = (ViewGroup) ((ViewGroup) box.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) bar.getChildAt(0)).setText("真好看");
        ((Button) bar.getChildAt(1)).performClick();
        // The posted comment must appear in the adapter and raise the server's pingluncount to 1.
        waitFor(() -> a.commentAdapter.getCount() == 1);
        assertEquals("真好看", a.commentAdapter.getComment(0).getContent());
        assertEquals(1, WatchFixtures.video(fid).getInt("pingluncount"));
    }

    @Test
    public void likeAndFollowReachTheServer() throws Exception {
        String[] viewer = WatchFixtures.newUser("观众");
        WatchFixtures.signIn(RuntimeEnvironment.getApplication(), viewer);
        final VideoDetailActivity a = open();
        final TextView follow = (TextView) a.findViewById(R.id.video_details_setidol);
        // Waiting for the unfollowed label first makes sure the follow state has loaded, so the
        // click acts on that state rather than racing the load.
        waitFor(() -> "关注".equals(follow.getText().toString()));
        a.findViewById(R.id.ibVideoPlayZan).performClick();
        follow.performClick();
        waitFor(() -> "已关注".equals(follow.getText().toString()));
        waitFor(() -> WatchFixtures.video(fid).getInt("likecount") == 1);
        // The follow is confirmed on the server: an idol-status query from the viewer to the
        // author returns status 1.
        assertEquals(1, WatchFixtures.post("mutual/getidolstatus", "myguid", viewer[0], "guid", author[0])
                .getJSONObject("data").getInt("status"));
    }

    @Test
    public void relatedVideosOfTheAuthorAreListed() throws Exception {
        WatchFixtures.newVideo(author[0], "山间小路");
        WatchFixtures.newVideo(author[0], "城市夜景");
        final VideoDetailActivity a = open();
        // relatedAdapter stays null until the related list loads, so each poll checks it before
        // gathering titles.
        waitFor(() -> a.relatedAdapter != null && relatedTitles(a).contains("山间小路") && relatedTitles(a).contains("城市夜景"));
    }

    private static java.util.Set<String> relatedTitles(VideoDetailActivity a) {
        java.util.Set<String> titles = new java.util.HashSet<String>();
        for (int i = 0; i < a.relatedAdapter.getCount(); i++) {
            // Titles go into a set, so the check ignores their order and any duplicates.
            titles.add(a.relatedAdapter.getVideoInfo(i).getTitle(""));
        }
        return titles;
    }
}
