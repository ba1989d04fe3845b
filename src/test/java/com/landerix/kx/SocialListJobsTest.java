/*
 * Drives each web-backed list screen against StubServer and checks both what it shows and where
 * its JavaScript actions lead. Every test seeds users, videos and relations through WatchFixtures,
 * signs one user in, and builds the screen with open(), which also drains the main looper. page()
 * then fetches again the URL the screen's WebView last loaded, so the HTML can be searched for a
 * seeded name. bridge() returns the object registered under "android", so a test can call its
 * methods as page script would. The started activity is then read from Robolectric's queue of
 * started intents; where it appears only later, waitFor peeks at the queue first without consuming
 * it.
 */
package com.landerix.kx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.landerix.kx.WatchFixtures.waitFor;
import static com.landerix.kx.WatchFixtures.webOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.rd.web.IJSFan;
import com.rd.web.IJSListThemeBack;
import com.rd.web.IJSListVideo;
import com.rd.web.IJSMessageChild;
import com.rd.web.IJSThemeBack;
import com.rd.web.IJSZanlist;

import com.rd.dialog.AppConfig;
import com.rd.dialog.AppLifecycle;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer;

/** The web lists (fans, blacklist, likers, topics, a topic, a category, messages) and their actions. */
@RunWith(RobolectricTestRunner.class)
public class SocialListJobsTest {
    /**
     * Intent extra key under which the personal screen is expected to receive the user's guid;
     * assertOpensPersonal compares the value stored under it.
     */
    static final String PERSONAL_KEY = "点击头像。获取作者的相关视频,传递用户的guid,localactivity,fansActivty,usercenterActivity专用";

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    /** The page the screen's web view loaded, as the server stand-in serves it. */
    static String page(Activity a) throws Exception {
        // Null if the screen has loaded nothing yet, in which case the replace below throws
        // NullPointerException.
        String url = shadowOf(webOf(a.getWindow().getDecorView())).getLastLoadedUrl();
        // A space is not valid in an HTTP request line, so it is percent-encoded before the page
        // is requested again; text already holding %20 passes through unchanged.
        InputStream in = new URL(url.replace(" ", "%20")).openStream();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Copies in 4 KB chunks until read returns -1 at end of stream, which the test on > 0
        // stops at.
        for (int n; (n = in.read(buf)) > 0; ) {
            b.write(buf, 0, n);
        }
        // Decoded as UTF-8 so that Chinese names and titles in the page can be matched with
        // contains.
        return b.toString("UTF-8");
    }

    static Object bridge(Activity a) {
        // The object the screen added to its WebView under the name "android", or null if it added
        // none; callers cast it to that screen's IJS interface.
        return shadowOf(webOf(a.getWindow().getDecorView())).getJavascriptInterface("android");
    }

    static <T extends Activity> T open(Class<T> c, Intent intent) {
        // Sets the component on the caller's intent, so tests pass only extras and an intent a
        // screen started can be passed in as is.
        intent.setClass(RuntimeEnvironment.getApplication(), c);
        T a = Robolectric.buildActivity(c, intent).setup().get();
        // Runs whatever the screen left on the main thread during setup, so its state is settled
        // before the test reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    static void assertOpensPersonal(Activity a, String guid) {
        // Takes the oldest intent not yet consumed; if nothing was started it is null and the next
        // line throws NullPointerException instead of failing an assertion.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(KxPersonalActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(guid, next.getStringExtra(PERSONAL_KEY));
    }

    @Test
    public void fansListShowsFollowerAndOpensTheirPage() throws Exception {
        String[] fan = WatchFixtures.newUser("粉丝甲");
        String[] idol = WatchFixtures.newUser("偶像乙");
        // The fan follows the idol on the server, so the idol's fans page has 粉丝甲 to list.
        WatchFixtures.post("mutual/setidol", "guid", fan[0], "fguid", idol[0]);
        WatchFixtures.signIn(RuntimeEnvironment.getApplication(), idol);
        KxFanActivity a = open(KxFanActivity.class, new Intent().putExtra("fans_url_fguid", idol[0]));
        assertTrue(page(a).contains("粉丝甲"));
        ((IJSFan) bridge(a)).UserHome(fan[0]);
        assertOpensPersonal(a, fan[0]);
    }

    @Test
    public void blacklistShowsBlockedUserAndOpensTheirPageAndVideo() throws Exception {
        String[] me = WatchFixtures.newUser("拉黑者");
        String[] other = WatchFixtures.newUser("被拉黑者");
        String fid = WatchFixtures.newVideo(other[0], "拉黑视频");
        WatchFixtures.post("mutual/setblacklist", "guid", me[0], "fguid", other[0]);
        WatchFixtures.signIn(RuntimeEnvironment.getApplication(), me);
        KxBlackListActivity a = open(KxBlackListActivity.class, new Intent());
        assertTrue(page(a).contains("被拉黑者"));
        ((IJSMessageChild) bridge(a)).UserHome(other[0]);
        assertOpensPersonal(a, other[0]);
        ((IJSMessageChild) bridge(a)).PlayVideo(fid);
        // The video screen may only start after PlayVideo returns, so the test polls with peek,
        // which leaves the intent queued for the next line to take.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(VideoDetailActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void likersListShowsWhoLikedAndOpensTheirPage() throws Exception {
        String[] author = WatchFixtures.newUser("作者丙");
        String[] liker = WatchFixtures.newUser("点赞丁");
        String fid = WatchFixtures.newVideo(author[0], "赞列表视频");
        // The liker likes the author's video on the server, so the likers page for that fid has
        // 点赞丁 to show.
        WatchFixtures.post("upfile/likevideo", "guid", liker[0], "fid", fid);
        WatchFixtures.signIn(RuntimeEnvironment.getApplication(), author);
        KxZanListActivity a = open(KxZanListActivity.class,
                new Intent().putExtra("zanlisturl", "http://api.example/openapi/webapp/zanlist?fid=" + fid));
        assertTrue(page(a).contains("点赞丁"));
        ((IJSZanlist) bridge(a)).UserHome(liker[0]);
        assertOpensPersonal(a, liker[0]);
    }

    @Test
    public void topicListOpensTheChosenTopicAndTopicPageJoinsIt() throws Exception {
        String[] user = WatchFixtures.newUser("话题用户");
        WatchFixtures.signIn(RuntimeEnvironment.getApplication(), user);
        KxListThemeActivity list = open(KxListThemeActivity.class,
                new Intent().putExtra("listtheme....", "http://api.example/openapi/webapp/themelist"));
        // &#39; is the HTML reference for an apostrophe, so this finds a script call in the page
        // such as ListTheme(&#39;abc&#39;,7), capturing abc as the theme and 7 as its id; only the
        // first match is used.
        Matcher m = Pattern.compile("ListTheme\\(&#39;([^&]+)&#39;,(\\d+)\\)").matcher(page(list));
        assertTrue(m.find());
        String theme = m.group(1);
        int id = Integer.parseInt(m.group(2));
        // Made only after the theme is known, so its title carries #theme# and the topic page is
        // expected to list it.
        String fid = WatchFixtures.newVideo(user[0], "参加#" + theme + "#的视频");
        ((IJSListThemeBack) bridge(list)).ListTheme(theme, id);
        // Runs any work the bridge call left on the main thread before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent toTopic = shadowOf(list).getNextStartedActivity();
        assertEquals(KxVideoThemeActivty.class.getName(), toTopic.getComponent().getClassName());

        // The list's own intent is reused, so the topic screen gets exactly the extras the list
        // put on it.
        KxVideoThemeActivty topic = open(KxVideoThemeActivty.class, toTopic);
        assertTrue(page(topic).contains("参加#" + theme + "#的视频"));
        AppConfig.getInstance().setUploading(false); // no upload of an earlier test still runs
        ((IJSThemeBack) bridge(topic)).TakeTheme(theme, id);
        shadowOf(Looper.getMainLooper()).idle();
        Intent create = shadowOf(topic).getNextStartedActivity();
        assertEquals(CreateActivity.class.getName(), create.getComponent().getClassName());
        assertEquals(theme, create.getStringExtra("参与话题.."));
        ((IJSThemeBack) bridge(topic)).PlayVideo(fid);
        waitFor(() -> shadowOf(topic).peekNextStartedActivity() != null);
        assertEquals(VideoDetailActivity.class.getName(),
                shadowOf(topic).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void categoryListOpensLikersAndAuthor() throws Exception {
        String[] user = WatchFixtures.newUser("分类用户");
        WatchFixtures.signIn(RuntimeEnvironment.getApplication(), user);
        String url = "http://api.example/openapi/webapp/classvideolist?product=1&classify=1";
        for (String field : new String[] {"latitude", "longitude"}) { // no fix yet: the list waits for one
            // Reflection reaches the fields by name; setDouble with a null target only works
            // because both are static.
            Field f = AppLifecycle.class.getDeclaredField(field);
            f.setAccessible(true);
            f.setDouble(null, 0);
        }
        KxListVideoActivity a = open(KxListVideoActivity.class, new Intent().putExtra("类别url", url));
        // The page is loaded some time after setup, so the test polls until the WebView has loaded
        // something before comparing.
        waitFor(() -> shadowOf(webOf(a.getWindow().getDecorView())).getLastLoadedUrl() != null);
        assertEquals(url, shadowOf(webOf(a.getWindow().getDecorView())).getLastLoadedUrl());
        IJSListVideo js = (IJSListVideo) bridge(a);
        // Any likers URL will do, since only which screen gets started is checked.
        js.ZanList("http://api.example/openapi/webapp/zanlist?fid=1");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(KxZanListActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        js.UserHome(user[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertOpensPersonal(a, user[0]);
    }

    @Test
    public void followMessagesListTheFollowerAndOpenTheVideo() throws Exception {
        String[] me = WatchFixtures.newUser("消息主人");
        String[] fan = WatchFixtures.newUser("新粉丝戊");
        String fid = WatchFixtures.newVideo(me[0], "消息视频");
        WatchFixtures.post("mutual/setidol", "guid", fan[0], "fguid", me[0]);
        WatchFixtures.signIn(RuntimeEnvironment.getApplication(), me);
        // The extra is put as the char 'a', not a String, so the screen must read it as a char.
        KxMessageChildActivity a = open(KxMessageChildActivity.class, new Intent().putExtra("请求分类a关注_p评论_x喜欢", 'a'));
        assertTrue(page(a).contains("新粉丝戊"));
        ((IJSMessageChild) bridge(a)).PlayVideo(fid);
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(VideoDetailActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
