/*
 * Tests the settings screen and the feedback screen against the server. On the settings side, a
 * newer server version offers a download, and the UpdateService run is followed until the service
 * stops itself and the fetched APK is opened. The recommended app list starts the same service,
 * account-only entries start nothing when signed out, and the chosen upload platform is stored in
 * AppSettings. On the feedback side, a sent message is listed and today's log file reaches the
 * server, and a stored reply is laid out on the left. The static helpers are package-visible; the
 * app and the view search come from MainTabsJobsTest.
 */
package com.landerix.kx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.landerix.kx.model.AppSettings;
import com.landerix.kx.update.UpdateService;
import com.rd.activity.PushSetting;
import com.rd.dialog.StorageUtil;
import com.rd.model.AppItem;
import com.rd.model.VideoPlatform;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipFile;

import stubserver.StubServer;

/** The settings screen (with the update download) and the feedback screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingFeedbackJobsTest {

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    static void idle() {
        // Runs only the tasks already due on the main looper; delayed work needs idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Creates a user, signs it in on the application and returns the newUser array, whose element
     * 0 is the guid.
     */
    static String[] signedIn(String name) throws Exception {
        String[] me = WatchFixtures.newUser(name);
        WatchFixtures.signIn(MainTabsJobsTest.app(), me);
        return me;
    }

    /**
     * Polls until the latest dialog is showing and holds a view with the given text, then returns
     * it. Only the most recent dialog is checked, never an earlier one.
     */
    static Dialog dialogShowing(String text) throws Exception {
        Dialog[] found = new Dialog[1];
        WatchFixtures.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            found[0] = d;
            return d != null && d.isShowing() && MainTabsJobsTest.viewWithText(d.getWindow().getDecorView(), text) != null;
        });
        return found[0];
    }

    /** The APK that UpdateService left in the cache, once the service has stopped itself. */
    static String downloadedPackage(Intent serviceIntent) throws Exception {
        // Any earlier APK is deleted first, so the file opened below can only be the one this run
        // fetched.
        File apk = new File(StorageUtil.getCacheFilePath("update", "apk"));
        apk.delete();
        ServiceController<UpdateService> service = Robolectric.buildService(UpdateService.class, serviceIntent).create()
                .startCommand(0, 1);
        // The service's self-stop is taken as the signal that the download has finished.
        WatchFixtures.waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
        ZipFile zip = new ZipFile(apk);
        try {
            // The APK is opened as a zip, and the first line of its app.txt entry is returned for
            // the caller to compare.
            java.util.Scanner s = new java.util.Scanner(zip.getInputStream(zip.getEntry("app.txt")), "UTF-8");
            return s.nextLine();
        } finally {
            zip.close();
        }
    }

    // ---- settings ----

    @Test
    public void newerServerVersionOffersTheDownloadThatUpdateServiceFetches() throws Exception {
        // A server version of 9.9 makes the check offer an update, and the finally block resets it
        // to 1.0 so later tests see none.
        StubServer.setAppVersion("9.9");
        try {
            SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
            a.findViewById(R.id.llVerCheck).performClick();
            Dialog offer = dialogShowing("立即下载");
            MainTabsJobsTest.viewWithText(offer.getWindow().getDecorView(), "立即下载").performClick();
            // 200 ms of looper time lets the click's delayed work run before the label and the
            // started service are read.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            assertEquals("有新版本可更新", ((TextView) a.findViewById(R.id.tvVersionInfo)).getText().toString());
            Intent start = shadowOf(a).getNextStartedService();
            assertEquals(UpdateService.class.getName(), start.getComponent().getClassName());
            assertEquals("package=com.example.shortvideo", downloadedPackage(start));
        } finally {
            StubServer.setAppVersion("1.0");
        }
    }

    @Test
    public void recommendedAppIsDownloadedThroughUpdateService() throws Exception {
        signedIn("推荐应用");
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        a.findViewById(R.id.llApps).performClick();
        idle();
        ListView apps = (ListView) a.findViewById(R.id.lvAppsList);
        // The server offers exactly one app to this user.
        assertEquals(1, apps.getAdapter().getCount());
        AppItem shown = (AppItem) apps.getAdapter().getItem(0);
        // The row view is built once and kept, so the button's visibility can be checked on the
        // same view after the click.
        View row = apps.getAdapter().getView(0, null, apps);
        assertEquals(shown.getName(), ((TextView) row.findViewById(R.id.tvAppName)).getText().toString());
        row.findViewById(R.id.btnDownload).performClick();
        Intent start = shadowOf(a).getNextStartedService();
        // The service receives the whole AppItem, and its download URL must match the listed one.
        AppItem item = start.getParcelableExtra("appItem");
        assertEquals(shown.getDownloadUrl(), item.getDownloadUrl());
        assertEquals(View.GONE, row.findViewById(R.id.btnDownload).getVisibility());
    }

    @Test
    public void accountOnlyEntriesOpenWhenLoggedInAndOthersAlways() throws Exception {
        // Clearing the user preferences leaves no signed-in user.
        MainTabsJobsTest.app().getSharedPreferences("user", 0).edit().clear().commit();
        SettingActivity out = Robolectric.buildActivity(SettingActivity.class).setup().get();
        out.findViewById(R.id.lblacklist).performClick();
        out.findViewById(R.id.lyinsi).performClick();
        // Neither lblacklist nor lyinsi starts a screen while signed out, but lpushtime still
        // does.
        assertNull(shadowOf(out).getNextStartedActivity());
        out.findViewById(R.id.lpushtime).performClick();
        assertEquals(PushSetting.class.getName(), shadowOf(out).getNextStartedActivity().getComponent().getClassName());

        signedIn("设置用户");
        SettingActivity in = Robolectric.buildActivity(SettingActivity.class).setup().get();
        in.findViewById(R.id.lblacklist).performClick();
        // Once signed in, the same entry opens KxBlackListActivity, and llFeedback opens
        // UmengActivity.
        assertEquals(KxBlackListActivity.class.getName(), shadowOf(in).getNextStartedActivity().getComponent().getClassName());
        in.findViewById(R.id.llFeedback).performClick();
        assertEquals(UmengActivity.class.getName(), shadowOf(in).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void choosingAnUploadPlatformIsKept() throws Exception {
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        LinearLayout items = (LinearLayout) a.findViewById(R.id.llfiltersContainer);
        // There are three platform items in VideoPlatform ordinal order, so ordinal() picks the
        // matching child.
        assertEquals(3, items.getChildCount());
        items.getChildAt(VideoPlatform.YOUKU.ordinal()).performClick();
        // The choice is read back from AppSettings right after each click, so it is stored at
        // once.
        assertEquals(VideoPlatform.YOUKU, AppSettings.getVideoPlatform());
        items.getChildAt(VideoPlatform.IQIYI.ordinal()).performClick();
        assertEquals(VideoPlatform.IQIYI, AppSettings.getVideoPlatform());
    }

    // ---- feedback ----

    @Test
    public void sentFeedbackIsListedAndTodaysLogIsUploaded() throws Exception {
        signedIn("反馈用户");
        // A marker from nanoTime is unique to this run, so the server's log record can be matched
        // to it.
        String marker = "日志" + System.nanoTime();
        // The file is named with today's date in yyyy-MM-dd form, in the log dir, which is the
        // name the screen looks for as today's log.
        File log = new File(StorageUtil.getLogDir(), new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".log");
        log.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(log);
        out.write(marker.getBytes("UTF-8"));
        out.close();

        UmengActivity a = Robolectric.buildActivity(UmengActivity.class).setup().get();
        ListView list = (ListView) a.findViewById(R.id.listview);
        // Earlier feedback may already be listed, so the checks are made relative to this count.
        int before = list.getAdapter().getCount();
        View send = MainTabsJobsTest.viewWithText(a.getWindow().getDecorView(), "发送");
        ((EditText) a.findViewById(R.id.edit)).setText("   ");
        send.performClick();
        idle();
        assertEquals(before, list.getAdapter().getCount());
        ((EditText) a.findViewById(R.id.edit)).setText("视频保存太慢");
        send.performClick();
        idle();
        // Exactly one row is added, at index before, with the sent text, and the input is cleared.
        assertEquals(before + 1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(before, null, list);
        assertEquals("视频保存太慢", ((TextView) row.findViewById(R.id.umeng_fb_reply_content)).getText().toString());
        assertEquals("", ((EditText) a.findViewById(R.id.edit)).getText().toString());
        // The log is uploaded in the background, so the test polls the server for the marker.
        WatchFixtures.waitFor(() -> StubServer.feedbackLogs().contains(marker));
    }

    @Test
    public void replyFromSupportIsShownOnTheLeft() throws Exception {
        // The reply is stored before the screen opens, so it is the last row when the list is
        // built.
        new com.umeng.fb.aux_2(MainTabsJobsTest.app()).a().addReply("已经修复，请更新");
        UmengActivity a = Robolectric.buildActivity(UmengActivity.class).setup().get();
        ListView list = (ListView) a.findViewById(R.id.listview);
        int last = list.getAdapter().getCount() - 1;
        View row = list.getAdapter().getView(last, null, list);
        TextView content = (TextView) row.findViewById(R.id.umeng_fb_reply_content);
        assertEquals("已经修复，请更新", content.getText().toString());
        int[] rules = ((android.widget.RelativeLayout.LayoutParams) content.getLayoutParams()).getRules();
        // A nonzero ALIGN_PARENT_LEFT rule on the content view is what places the reply on the
        // left.
        assertTrue(rules[android.widget.RelativeLayout.ALIGN_PARENT_LEFT] != 0);
    }
}
