/*
 * Drives the launch screen, the intro, MainActivity and its Find and Dynamic tabs against
 * StubServer, which is started once before any test runs. Each test builds fresh activities, then
 * triggers a click or a call on a page's JavaScript bridge. It checks the result through
 * Robolectric: the next started activity, the latest dialog or toast, the view tree, or server
 * state read back through WatchFixtures. The helpers find the fragment MainActivity currently
 * shows and the Find tab's child pages. They also fetch the HTML a page's web view loaded and poll
 * until asynchronous work lands.
 */
package com.landerix.kx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.landerix.kx.WatchFixtures.idle;
import static com.landerix.kx.WatchFixtures.waitFor;
import static com.landerix.kx.WatchFixtures.webOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.landerix.kx.model.AppSettings;
import com.rd.activity.AdvertisHttpActivity;
import com.rd.activity.AddFriendActivity;
import com.rd.dialog.AppConfig;
import com.rd.dialog.StoragePaths;
import com.rd.login.UserLogin;
import com.rd.user.PushCounter;
import com.rd.web.IJSDynamic;
import com.rd.web.IJSFindHot;
import com.rd.web.IJSFindNear;
import com.rd.web.IJSFindSquaree;
import com.tencent.android.tpush.XGPushManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** The start, the intro, the main screen and its Find and Dynamic tabs with their page bridges. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    /** The page that the fragment's web view loaded, as the server stand-in serves it. */
    static String page(Fragment f) throws Exception {
        // The URL is whatever the fragment's web view last loaded, so the page must have started
        // loading before this is called.
        String url = shadowOf(webOf(f.getView())).getLastLoadedUrl();
        // The page is fetched again over HTTP rather than read from the web view, with spaces
        // escaped so the URL can be opened.
        InputStream in = new URL(url.replace(" ", "%20")).openStream();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            b.write(buf, 0, n);
        }
        // Bytes are decoded as UTF-8, so assertions can match the Chinese titles the tests create.
        return b.toString("UTF-8");
    }

    static Object bridge(Fragment f) {
        // Returns the object the fragment registered under the name android; tests cast it to the
        // page's bridge interface and call it directly, as page script would.
        return shadowOf(webOf(f.getView())).getJavascriptInterface("android");
    }

    static String nextStarted(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    static String waitStarted(final Activity a) throws Exception {
        // A one-element array carries the result out of the anonymous Callable, because captured
        // locals must be effectively final.
        final String[] name = new String[1];
        // Polls until some activity has been started; the captured name belongs to that start,
        // which is already consumed from the queue.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                name[0] = nextStarted(a);
                return name[0] != null;
            }
        });
        return name[0];
    }

    static Fragment shown(MainActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.main_ui_container_framelayout);
    }

    /**
     * Index 0 is the square page, 1 hot and 2 near, and && binds tighter than ||, so each index
     * pairs with its own fragment class. Any other index, or a page not yet added, gives null. The
     * cast fails if Find is not the shown tab.
     */
    static Fragment findPage(MainActivity a, int index) {
        MenuFindFragment find = (MenuFindFragment) shown(a);
        for (Fragment f : find.getChildFragmentManager().getFragments()) {
            if (index == 0 && f instanceof MenuSquareeFragment || index == 1 && f instanceof MenuHotFragment
                    || index == 2 && f instanceof MenuNearFragment) {
                return f;
            }
        }
        return null;
    }

    static MainActivity main() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling after setup lets the first tab's fragments and their initial loads settle before
        // a test looks them up.
        idle();
        return a;
    }

    /** Storage as MainActivity measures it: its path, writable, with the given free megabytes. */
    static void freeSpace(int mb) {
        // Uses the same path MainActivity measures, falling back to the external storage directory
        // when none is configured.
        String path = StoragePaths.getDefaultPath();
        if (TextUtils.isEmpty(path)) {
            path = Environment.getExternalStorageDirectory().getPath();
        }
        // Both the global state and the external directory's own state are set to mounted, so
        // either way of asking reports it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageState(Environment.getExternalStorageDirectory(), Environment.MEDIA_MOUNTED);
        new File(path).mkdirs();
        // ShadowStatFs uses a 4096-byte block, so 256 blocks make one megabyte; freeSpace(100)
        // registers 25600 free and available blocks out of 1000000.
        ShadowStatFs.registerStats(path, 1000000, mb * 256, mb * 256);
    }

    static String[] signedIn(String name) throws Exception {
        String[] user = WatchFixtures.newUser(name);
        WatchFixtures.signIn(RuntimeEnvironment.getApplication(), user);
        return user;
    }

    /** Dialogs.showToast reuses one toast and puts its own view in it. */
    static boolean toastShows(String text) {
        Toast t = ShadowToast.getLatestToast();
        // Matches either the toast's own text or, when a custom view was set, any TextView inside
        // that view with exactly this text.
        return t != null && (text.equals(ShadowToast.getTextOfLatestToast()) || t.getView() != null && hasText(t.getView(), text));
    }

    static boolean hasText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (hasText(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Unlike hasText, only a TextView that is actually on screen counts.
     */
    static boolean showsText(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (showsText(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void launcherOpensTheIntroOnFirstRunAndMainAfter() {
        ActivityController<LogoActivity> c = Robolectric.buildActivity(LogoActivity.class).setup();
        // After 1000 ms of looper time nothing has started, and after 1600 ms the intro has, so
        // the timed hand-off falls between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertNull(nextStarted(c.get()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(WelcomePageActivity.class.getName(), nextStarted(c.get()));
        assertTrue(c.get().isFinishing());

        // With the intro flag off, the skip button goes straight to MainActivity, and idling past
        // the timer afterwards must not queue a second start.
        AppSettings.setShowWelcomePage(false);
        LogoActivity second = Robolectric.buildActivity(LogoActivity.class).setup().get();
        second.findViewById(R.id.btnSkip).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(second));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertNull("the timed entry does not start the main screen again", nextStarted(second));
    }

    // A tapped push of type S opens that video's dialog, whose play button opens the video
    @Test
    public void pushOfAVideoShowsItAndPlaysIt() throws Exception {
        String[] owner = WatchFixtures.newUser("推送作者");
        String fid = WatchFixtures.newVideo(owner[0], "推送的视频");
        Context app = RuntimeEnvironment.getApplication();
        // The click is recorded before LogoActivity is created, so the activity finds a pending
        // push whose payload names type S and the new video's fid.
        XGPushManager.clickNotification(app, "KX", "新视频", "{\"ptype\":\"S\",\"fid\":\"" + fid + "\"}");
        final LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && d.findViewById(R.id.img_play) != null;
            }
        });
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("推送的视频", ((TextView) d.findViewById(R.id.message)).getText().toString());
        // Idling past the usual timer with nothing started shows that the push path takes the
        // place of the timed entry.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertNull("the push replaces the timed entry", nextStarted(logo));
        d.findViewById(R.id.img_play).performClick();
        assertEquals(VideoDetailActivity.class.getName(), nextStarted(logo));
    }

    @Test
    public void introStartClearsTheFlagPostsTheFollowAndOpensMain() {
        // SinaWeibo gets a token first; the start press must then add exactly one shared item for
        // that platform, counted from the size taken just before.
        ShareSDK.getPlatform("SinaWeibo").getDb().putToken("token");
        int shared = ShareSDK.getSharedItems().size();
        assertTrue(AppSettings.isShowWelcomePage());
        WelcomePageActivity a = Robolectric.buildActivity(WelcomePageActivity.class).setup().get();
        a.findViewById(R.id.btnStart).performClick();
        assertFalse(AppSettings.isShowWelcomePage());
        assertEquals(MainActivity.class.getName(), nextStarted(a));
        assertEquals(shared + 1, ShareSDK.getSharedItems().size());
        assertEquals("SinaWeibo", ShareSDK.getSharedItems().get(shared).get("platform"));
    }

    @Test
    public void mainSwitchesTheFourTabs() throws Exception {
        MainActivity a = main();
        assertTrue(shown(a) instanceof MenuFindFragment);
        a.findViewById(R.id.tv_public_bottom_dynamic_text).performClick();
        assertTrue(shown(a) instanceof MenuDynamicFragment);
        a.findViewById(R.id.tv_public_bottom_message_text).performClick();
        assertTrue(shown(a) instanceof KXNewMessageFragment);
        a.findViewById(R.id.tv_public_bottom_local_text).performClick();
        assertTrue(shown(a) instanceof LocalVideosFragment);
        // The local tab shows a loading dialog while it reads, and the test waits for it to close
        // before switching back.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing()); // the local videos are read
        a.findViewById(R.id.tv_public_bottom_menu_find).performClick();
        assertTrue(shown(a) instanceof MenuFindFragment);
    }

    // The capture button
    @Test
    public void captureOpensCreateOnlyWithSpaceAndNoUpload() throws Exception {
        // With 100 MB free the press is refused with a toast and no start, while 500 MB lets the
        // later presses through.
        freeSpace(100);
        MainActivity low = main();
        low.findViewById(R.id.iv_public_bottom_video_capture_image).performClick();
        assertNull(nextStarted(low));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return toastShows("存储卡空间不足，无法制作视频！");
            }
        });

        freeSpace(500);
        MainActivity a = main();
        // While uploading is flagged, the press shows a dialog instead of starting; clearing the
        // flag lets the same screen open CreateActivity.
        AppConfig.getInstance().setUploading(true);
        a.findViewById(R.id.iv_public_bottom_video_capture_image).performClick();
        assertNull("refused while an upload runs", nextStarted(a));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        AppConfig.getInstance().setUploading(false);
        a.findViewById(R.id.iv_public_bottom_video_capture_image).performClick();
        assertEquals(CreateActivity.class.getName(), nextStarted(a));
    }

    // The unread badge and the exit
    @Test
    public void badgeCountsPushesAndBackTwiceExits() throws Exception {
        signedIn("角标");
        MainActivity a = main();
        // The three counts total 12, and once the broadcast is handled the badge is expected to
        // read 9+.
        PushCounter.saveCounts(4, 3, 5);
        a.sendBroadcast(new Intent("tuisongcountreceiver"));
        idle();
        assertTrue(showsText(a.getWindow().getDecorView(), "9+"));

        // Three seconds of looper time pass first. Then the first back press only shows the toast
        // and keeps the screen, and the second press right after it finishes the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        a.onBackPressed();
        assertFalse(a.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("再次返回"));
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    // Square
    @Test
    public void squarePageActionsOpenTheirScreens() throws Exception {
        String[] owner = signedIn("广场用户");
        String fid = WatchFixtures.newVideo(owner[0], "广场视频");
        MainActivity a = main();
        Fragment square = findPage(a, 0);
        String html = page(square);
        // The served page writes the quotes around the fid as &#39;, so the check matches the HTML
        // entity.
        assertTrue(html.contains("window.android.PlayVideo(&#39;" + fid + "&#39;)"));
        IJSFindSquaree js = (IJSFindSquaree) bridge(square);

        js.PlayVideo(fid);
        // PlayVideo's start is polled with waitStarted, while the other bridge calls are checked
        // after a single idle.
        assertEquals(VideoDetailActivity.class.getName(), waitStarted(a));
        js.FindVideo();
        idle();
        assertEquals(KxSearchActivity.class.getName(), nextStarted(a));
        js.ListTheme("旅行", 1);
        idle();
        assertEquals(KxVideoThemeActivty.class.getName(), nextStarted(a));
        js.WebUrlEventJump("http://api.example/openapi/webapp/themelist");
        idle();
        assertEquals(KxListThemeActivity.class.getName(), nextStarted(a));
        js.ClassVideoList("http://api.example/openapi/webapp/classvideolist?classify=1");
        idle();
        assertEquals(KxListVideoActivity.class.getName(), nextStarted(a));
        js.WebUrlJump("http://api.example/openapi/webapp/ad?app=1");
        idle();
        assertEquals(AdvertisHttpActivity.class.getName(), nextStarted(a));
    }

    // Square's app download shows its progress in MainActivity
    @Test
    public void squareAppDownloadShowsProgress() throws Exception {
        final MainActivity a = main();
        String html = page(findPage(a, 0));
        int at = html.indexOf("window.android.AppDown(");
        assertTrue(at > 0);
        // "window.android.AppDown(" is 23 characters, so the substring runs from the first
        // argument to the first closing parenthesis. Dropping &#39; and splitting on commas leaves
        // four strings, and the third is parsed as a long.
        String[] args = html.substring(at + 23, html.indexOf(')', at)).replace("&#39;", "").split(",");
        ((IJSFindSquaree) bridge(findPage(a, 0))).AppDown(args[0], args[1], Long.parseLong(args[2]), args[3]);
        idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        Button yes = (Button) confirm.findViewById(R.id.btn_positive);
        // Whichever of the confirm dialog's two buttons reads 是 is pressed, checking the positive
        // one first.
        if (!"是".equals(yes.getText().toString())) {
            yes = (Button) confirm.findViewById(R.id.btn_negative);
        }
        yes.performClick();
        ProgressBar bar = (ProgressBar) a.findViewById(R.id.pb_Apk_Download);
        // Main-looper tasks run one at a time so the bar can be caught while visible with some
        // progress, before the finished download hides it. When the queue is empty the loop sleeps
        // 25 ms, and it gives up after 400 rounds.
        for (int i = 0; i < 400 && !(bar.getVisibility() == View.VISIBLE && bar.getProgress() > 0); i++) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(25);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertTrue(bar.getProgress() > 0);
        final Intent[] install = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Completion shows as a started VIEW activity whose data path names the downloaded
                // file, which must be non-empty, with the bar gone again.
                install[0] = shadowOf(a).getNextStartedActivity();
                return install[0] != null;
            }
        });
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertTrue(new File(install[0].getData().getPath()).length() > 0);
        assertEquals(View.GONE, bar.getVisibility());
    }

    // Hot and Near
    @Test
    public void hotAndNearActionsReachTheirScreensAndTheServer() throws Exception {
        String[] viewer = signedIn("附近用户");
        String[] owner = WatchFixtures.newUser("被赞的人");
        final String fid = WatchFixtures.newVideo(owner[0], "附近的视频");
        MainActivity a = main();
        // The hot tab is selected before findPage(a, 1), so that page is the one loaded and
        // checked.
        a.findViewById(R.id.menu_find_hot).performClick();
        idle();
        Fragment hot = findPage(a, 1);
        assertTrue(page(hot).contains("window.android.PlayVideo(&#39;" + fid + "&#39;)"));
        IJSFindHot hotJs = (IJSFindHot) bridge(hot);
        hotJs.UserHome(owner[0]);
        assertEquals(KxPersonalActivity.class.getName(), nextStarted(a));
        hotJs.FindVideo();
        idle();
        assertEquals(KxSearchActivity.class.getName(), nextStarted(a));
        hotJs.PlayVideo(fid);
        assertEquals(VideoDetailActivity.class.getName(), waitStarted(a));

        IJSFindNear near = (IJSFindNear) bridge(findPage(a, 2));
        // The like is checked on the server by polling the video's likecount until it reaches 1.
        near.ZanVideo(fid);
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return WatchFixtures.video(fid).getInt("likecount") == 1;
            }
        });
        near.ZanList("http://api.example/openapi/webapp/zanlist?fid=" + fid);
        idle();
        assertEquals(KxZanListActivity.class.getName(), nextStarted(a));
        // The shared-item count is taken before sharing, so the wait ends on the item ShareVideo
        // adds.
        final int shared = ShareSDK.getSharedItems().size();
        near.ShareVideo(fid);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShareSDK.getSharedItems().size() > shared;
            }
        });
    }

    @Test
    public void dynamicAsksForLoginThenShowsTheFeedAndItsActions() throws Exception {
        // A MainActivity built before anyone signs in shows the login placeholder on the dynamic
        // tab, and its button opens UserLogin.
        MainActivity out = main();
        out.findViewById(R.id.tv_public_bottom_dynamic_text).performClick();
        idle();
        View login = out.findViewById(R.id.not_login_view_layout);
        assertEquals(View.VISIBLE, login.getVisibility());
        out.findViewById(R.id.not_login_layout_btn).performClick();
        assertEquals(UserLogin.class.getName(), nextStarted(out));

        String[] me = signedIn("动态用户");
        final String fid = WatchFixtures.newVideo(me[0], "我的动态");
        // A fresh MainActivity is built after sign-in, and its dynamic tab must hide the
        // placeholder and serve a feed containing the new video.
        MainActivity a = main();
        a.findViewById(R.id.tv_public_bottom_dynamic_text).performClick();
        idle();
        Fragment dynamic = shown(a);
        assertEquals(View.GONE, a.findViewById(R.id.not_login_view_layout).getVisibility());
        assertTrue(page(dynamic).contains("我的动态"));
        IJSDynamic js = (IJSDynamic) bridge(dynamic);
        js.FindUser();
        idle();
        assertEquals(AddFriendActivity.class.getName(), nextStarted(a));
        js.PingList(fid);
        idle();
        // PingList is checked only by its effect on the fragment: afterwards canGoBack is true.
        assertTrue(((MenuDynamicFragment) dynamic).canGoBack());
        js.ZanVideo(fid);
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return WatchFixtures.video(fid).getInt("likecount") == 1;
            }
        });
        js.PlayVideo(fid);
        assertEquals(VideoDetailActivity.class.getName(), waitStarted(a));
    }
}
