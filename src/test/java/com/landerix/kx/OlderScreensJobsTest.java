package com.landerix.kx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.landerix.kx.model.VideoItem;
import com.rd.model.ParseJsonUtils;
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

/** F2: the older player screen, opened from its manifest entry with the video it reads. */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensJobsTest {

    @BeforeClass
    public static void server() {
        StubServer.start();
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
