/*
 * Opens a user's page the way the app does, through AppHelper.openPersonalPage, and checks what
 * its JavaScript bridge starts and the comment panel it shows. Before each test, a new author with
 * one video and a signed-in viewer are created on the StubServer, so every test works on its own
 * fid. Tests call the page's "android" interface directly, as the loaded page would, and read
 * started activities from the Robolectric shadow in the order they were started.
 */
package com.rd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.landerix.kx.WatchFixtures.waitFor;
import static com.landerix.kx.WatchFixtures.webOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.landerix.kx.KxPersonalActivity;
import com.landerix.kx.KxZanListActivity;
import com.landerix.kx.R;
import com.landerix.kx.VideoDetailActivity;
import com.landerix.kx.WatchFixtures;
import com.landerix.kx.device.AppHelper;
import com.rd.web.IJSPersonal;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


import stubserver.StubServer;

/** A user's page (KxPersonalActivity), its bridge, UserCenterActivity and the comment panel. */
@RunWith(RobolectricTestRunner.class)
public class PersonalJobsTest {
    /**
     * The {guid, uid, token} arrays from WatchFixtures.newUser, and the fid of the author's only
     * video.
     */
    private String[] author;
    private String[] viewer;
    private String fid;

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @Before
    public void users() throws Exception {
        // Made afresh for each test, so counts such as "视频 1" and pingluncount reflect only this
        // video.
        author = WatchFixtures.newUser("画家");
        fid = WatchFixtures.newVideo(author[0], "秋天的画");
        viewer = WatchFixtures.newUser("读者");
        WatchFixtures.signIn(RuntimeEnvironment.getApplication(), viewer);
    }

    private PersonalActivity open() {
        // A plain activity serves only to capture the intent that openPersonalPage starts. The
        // return type means KxPersonalActivity must be a PersonalActivity.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        AppHelper.openPersonalPage(from, author[0]);
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(KxPersonalActivity.class, intent).setup().get();
    }

    private static IJSPersonal bridge(PersonalActivity a) {
        // webOf finds the WebView inside personal_webview; its bridge is registered under the name
        // "android".
        return (IJSPersonal) shadowOf(webOf(a.findViewById(R.id.personal_webview))).getJavascriptInterface("android");
    }

    @Test
    public void thePageLoadsAndItsBridgeOpensDetailsVideosAndLikers() throws Exception {
        final PersonalActivity a = open();
        String url = shadowOf(webOf(a.findViewById(R.id.personal_webview))).getLastLoadedUrl();
        // The loaded URL must point at webapp/personal3 and carry the author's guid.
        assertTrue(url.contains("webapp/personal3") && url.contains(author[0]));
        IJSPersonal js = bridge(a);

        js.DetailsInfo(author[0]);
        Intent details = shadowOf(a).getNextStartedActivity();
        final UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class, details).setup().get();
        waitFor(() -> "画家".equals(((TextView) center.findViewById(R.id.user_center_nickname)).getText().toString()));
        // The counts line must start with "视频 1" because the author has exactly one video.
        assertTrue(((TextView) center.findViewById(R.id.user_center_counts)).getText().toString().startsWith("视频 1"));

        js.PlayVideo(fid);
        // The video activity may start later, so peek waits without consuming it. The next line
        // then removes it, so the following call sees the activity started by ZanList.
        waitFor(() -> {
            Intent next = shadowOf(a).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(VideoDetailActivity.class.getName());
        });
        shadowOf(a).getNextStartedActivity();
        js.ZanList(fid);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(KxZanListActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theCommentPanelPostsAndReplies() throws Exception {
        final PersonalActivity a = open();
        bridge(a).PingList(fid);
        shadowOf(Looper.getMainLooper()).idle();
        final View post = a.findViewById(R.id.post_button);
        final EditText input = (EditText) a.findViewById(R.id.comment_input);
        final ListView list = (ListView) a.findViewById(R.id.comment_list);
        waitFor(() -> post.isEnabled());
        input.setText("颜色很美");
        post.performClick();
        waitFor(() -> WatchFixtures.video(fid).getInt("pingluncount") == 1);
        // The list's count includes its header and footer views, so one comment shows as 1 plus
        // those.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1 + list.getHeaderViewsCount() + list.getFooterViewsCount());

        ((com.rd.friends.CommentListAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter())
                .showReplyDialog(0);
        // The list wraps the CommentListAdapter in a HeaderViewListAdapter. showReplyDialog(0)
        // offers actions on the first comment, and choice 0 makes the next post a reply, as the
        // tonickname check below shows.
        ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.compact_list);
        shadowOf(choices).performItemClick(0);
        input.setText("谢谢");
        post.performClick();
        waitFor(() -> WatchFixtures.video(fid).getInt("pingluncount") == 2);
        JSONArray comments = WatchFixtures.post("upfile/discusslist", "fid", fid, "page", "1")
                .getJSONObject("data").getJSONArray("discusslist");
        // Page 1 of discusslist lists the reply first. It answers the viewer's own comment, so its
        // tonickname is the viewer's nickname.
        assertEquals("谢谢", comments.getJSONObject(0).getString("content"));
        assertEquals("读者", comments.getJSONObject(0).getString("tonickname"));
    }
}
