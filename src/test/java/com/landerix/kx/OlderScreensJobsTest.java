package com.landerix.kx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.TextView;

import com.landerix.kx.model.VideoItem;
import com.rd.model.DistanceUser;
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

import java.lang.reflect.Field;
import java.time.Duration;

import stubserver.StubServer;

/**
 * F1: an older page (the native nearby page) hosted in the main screen; F2: the older player
 * screen, opened from its manifest entry with the video it reads.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensJobsTest {

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @Test
    public void nearbyPageListsTheVideosAndPeopleNearTheUser() throws Exception {
        String[] author = WatchFixtures.newUser("街角的人");
        String fid = WatchFixtures.newVideo(author[0], "街角咖啡");
        WatchFixtures.post("upfile/uploadcoord", "guid", author[0], "fid", fid,
                "latitude", "39.9050", "longitude", "116.4080", "address", "北京市");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        KxNearFragment near = new KxNearFragment();
        main.getSupportFragmentManager().beginTransaction()
                .add(R.id.main_ui_container_framelayout, near).commitNow();
        StartJobsTest.idle();

        near.getView().findViewById(R.id.refresh_button).performClick();
        final AbsListView list = (AbsListView) ((ExtPullListView) near.getView().findViewById(R.id.list_view)).i();
        StartJobsTest.waitFor(() -> rowsOf(list).contains("街角咖啡"));

        near.getView().findViewById(R.id.tab_people).performClick();
        StartJobsTest.waitFor(() -> rowsOf(list).contains("街角的人"));
    }

    /** The titles of the videos, or the nicknames of the people, that the list holds. */
    private static String rowsOf(AbsListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            sb.append(row instanceof IVideoItemInfo ? ((IVideoItemInfo) row).getTitle()
                    : row instanceof DistanceUser ? ((DistanceUser) row).getNickname() : "").append('|');
        }
        return sb.toString();
    }

    @Test
    public void youkuPlayerOpensAndPlaysTheVideo() throws Exception {
        String[] author = WatchFixtures.newUser("作者");
        String fid = WatchFixtures.newVideo(author[0], "海边日落");
        VideoItem item = (VideoItem) ParseJsonUtils.ParseToVideoItem(WatchFixtures.video(fid));
        item.setVid("XMTAwMDAw");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), YouKuVideoPlayActivity.class)
                .putExtra("intent_extra_key_video_item", item);
        YouKuVideoPlayActivity activity =
                Robolectric.buildActivity(YouKuVideoPlayActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Field f = YoukuBasePlayerActivity.class.getDeclaredField("mediaPlayerDelegate");
        f.setAccessible(true);
        IMediaPlayerDelegate player = (IMediaPlayerDelegate) f.get(activity);
        assertEquals("XMTAwMDAw", player.nowVid);
        assertEquals("海边日落", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("海边日落", ((TextView) activity.findViewById(R.id.tv_Video_Title)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(player.isPlaying());
    }
}
