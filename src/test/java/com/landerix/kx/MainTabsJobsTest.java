/*
 * Drives MainActivity's Message and Me tabs through Robolectric against a stub server, and checks
 * what the tabs show and which screens they start. Each test makes fresh users on the server,
 * signs in through the app's own start-up login and opens the activity on a tab. It then clicks
 * views and reads the started intents, the push counters and the server's answers. Chat
 * conversations live in the chat manager that all tests share, so a test that adds one deletes it
 * at the end.
 */
package com.landerix.kx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.landerix.kx.WatchFixtures.waitFor;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.rd.chat.ChatActivity;
import com.rd.chat.ChatHelper;
import com.rd.login.UserLogin;
import com.rd.user.PushCounter;
import com.rd.user.UserSession;
import com.tencent.android.tpush.XGPushManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StubServer;

/** The Message and Me tabs of MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsJobsTest {
    /**
     * Key of the char extra that names the list a message tile opens; the tests expect 'a' from
     * the attention tile, 'p' from comment and 'x' from like.
     */
    private static final String KIND = "请求分类a关注_p评论_x喜欢";

    @BeforeClass
    public static void server() {
        // One stub server serves the whole class; every test's users and posts go to it.
        StubServer.start();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A new user, signed in as at a start with a saved login (autoLogin also logs into chat). */
    static String[] signedIn(String name) throws Exception {
        // In the returned array, [0] is used as the guid in server posts and [1], with a "u" in
        // front, as the chat user id.
        String[] me = WatchFixtures.newUser(name);
        WatchFixtures.signIn(app(), me);
        UserSession.autoLogin(app());
        // Blocks until the chat login that autoLogin starts has connected, so tests can use
        // conversations at once.
        waitFor(() -> ChatHelper.getInstance().isConnected());
        return me;
    }

    static MainActivity mainOnTab(int tabId) {
        // setup runs the activity through its lifecycle up to resume; the click switches tabs, and
        // idling runs the main-thread work that the click posted.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(tabId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    static Intent nextStarted(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    static void clearStarted(Activity a) {
        // Each read removes one started intent, so the empty loop drains the queue and the next
        // nextStarted call sees only what a later click starts.
        while (shadowOf(a).getNextStartedActivity() != null) {
        }
    }

    // ---- Message tab ----

    @Test
    public void pushedCountsShowOnTheMessageTabAndEachTileOpensItsListAndClearsIt() throws Exception {
        signedIn("消息计数");
        MainActivity main = mainOnTab(R.id.tv_public_bottom_message_text);
        // A message-type push carrying 2 fans, 3 likes and 1 discussion; the first two are read
        // off the tiles below.
        XGPushManager.deliverNotification(app(), "新消息", "",
                "{\"ptype\":\"M\",\"fanscount\":2,\"likecount\":3,\"discusscount\":1}");
        shadowOf(Looper.getMainLooper()).idle();
        TextView fans = (TextView) main.findViewById(R.id.right_idol_msg);
        assertEquals(View.VISIBLE, fans.getVisibility());
        assertEquals("2", fans.getText().toString());
        assertEquals("3", ((TextView) main.findViewById(R.id.right_like_msg)).getText().toString());

        clearStarted(main);
        main.findViewById(R.id.main_message_attention).performClick();
        Intent open = nextStarted(main);
        assertEquals(KxMessageChildActivity.class.getName(), open.getComponent().getClassName());
        assertEquals('a', open.getCharExtra(KIND, ' '));
        // Opening the list hides the fans badge and sets the stored fans count back to 0.
        assertEquals(View.GONE, fans.getVisibility());
        assertEquals(0, PushCounter.getFansCount());

        main.findViewById(R.id.main_message_comment).performClick();
        assertEquals('p', nextStarted(main).getCharExtra(KIND, ' '));
        main.findViewById(R.id.main_message_like).performClick();
        assertEquals('x', nextStarted(main).getCharExtra(KIND, ' '));
        // Opening the comment and like lists clears their counters too.
        assertEquals(0, PushCounter.getLikeCount());
        assertEquals(0, PushCounter.getDiscussCount());
    }

    @Test
    public void recentChatsKeepOnlyContactsTheServerConfirms() throws Exception {
        String[] friend = WatchFixtures.newUser("聊天好友");
        String[] stranger = WatchFixtures.newUser("陌生人");
        String[] me = signedIn("聊天的我");
        WatchFixtures.post("mutual/setidol", "guid", me[0], "fguid", friend[0]);
        WatchFixtures.post("mutual/setidol", "guid", friend[0], "fguid", me[0]);
        // Chat ids are the server user's [1] with a "u" in front, as in signedIn.
        String friendId = "u" + friend[1];
        String strangerId = "u" + stranger[1];
        String meId = "u" + me[1];
        EMChatManager chat = EMChatManager.getInstance();
        chat.getConversation(friendId).addMessage(new EMMessage(EMMessage.Type.TXT, EMMessage.Direct.RECEIVE,
                friendId, meId, new TextMessageBody("周末一起拍视频")));
        chat.getConversation(strangerId).addMessage(new EMMessage(EMMessage.Type.TXT, EMMessage.Direct.RECEIVE,
                strangerId, meId, new TextMessageBody("你好")));

        MainActivity main = mainOnTab(R.id.tv_public_bottom_message_text);
        ListView list = (ListView) main.findViewById(R.id.lv_main_message_recently_contact_listview);
        // The list is filled asynchronously, so the test waits for its adapter before counting
        // rows.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        // Only the mutual follower stays: the stranger's conversation is removed from the chat
        // manager, not just left out of the list.
        assertFalse(chat.getAllConversations().containsKey(strangerId));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("聊天好友", ((TextView) row.findViewById(R.id.tv_conversation_name)).getText().toString());
        assertEquals("周末一起拍视频", ((TextView) row.findViewById(R.id.tv_conversation_message)).getText().toString());

        clearStarted(main);
        list.performItemClick(row, 0, 0);
        Intent open = nextStarted(main);
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(friendId, open.getStringExtra("userId"));
        // Removed so that later tests start without this conversation in the shared chat manager.
        chat.deleteConversation(friendId);
    }

    @Test
    public void onMobileDataTheMessageTabListsChatsWithoutSayingTheNetworkIsDown() throws Exception {
        String[] friend = WatchFixtures.newUser("流量好友");
        String[] me = signedIn("流量的我");
        WatchFixtures.post("mutual/setidol", "guid", me[0], "fguid", friend[0]);
        WatchFixtures.post("mutual/setidol", "guid", friend[0], "fguid", me[0]);
        String friendId = "u" + friend[1];
        EMChatManager.getInstance().getConversation(friendId).addMessage(new EMMessage(EMMessage.Type.TXT,
                EMMessage.Direct.RECEIVE, friendId, "u" + me[1], new TextMessageBody("在地铁上")));
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        // Mobile data is connected and Wi-Fi disconnected, with mobile as the active network.
        shadowOf(cm).setActiveNetworkInfo(mobile);

        MainActivity main = mainOnTab(R.id.tv_public_bottom_message_text);
        ListView list = (ListView) main.findViewById(R.id.lv_main_message_recently_contact_listview);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(View.GONE, main.findViewById(R.id.tv_message_no_data).getVisibility());
        EMChatManager.getInstance().deleteConversation(friendId);
    }

    @Test
    public void loggedOutMessageTabPromptsForLogin() throws Exception {
        // Clearing the "user" preferences leaves no saved login, so the tab shows its logged-out
        // view.
        app().getSharedPreferences("user", 0).edit().clear().commit();
        MainActivity main = mainOnTab(R.id.tv_public_bottom_message_text);
        assertEquals(View.VISIBLE, main.findViewById(R.id.not_login_view_layout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ll_new_message_layout).getVisibility());
        clearStarted(main);
        main.findViewById(R.id.not_login_layout_btn).performClick();
        assertEquals(UserLogin.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    // ---- Me tab ----

    static LocalVideosFragment meFragment(MainActivity main) {
        // Finds the Me tab's fragment among those the activity holds, and fails the test when it
        // is not there.
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof LocalVideosFragment) {
                return (LocalVideosFragment) f;
            }
        }
        throw new AssertionError("no Me tab");
    }

    /**
     * Depth-first search for the first TextView whose text equals text; returns null when none
     * matches.
     */
    static View viewWithText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = viewWithText(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static String badge(Activity a, int radioId) {
        // Reads the badge_text view inside the given tab button.
        return ((TextView) a.findViewById(radioId).findViewById(R.id.badge_text)).getText().toString();
    }

    @Test
    public void meTabHeaderShowsTheUserCenter() throws Exception {
        String[] fan = WatchFixtures.newUser("我的粉丝");
        String[] me = signedIn("头部用户");
        // The fan follows me, so the header's fans count should reach 1.
        WatchFixtures.post("mutual/setidol", "guid", fan[0], "fguid", me[0]);
        MainActivity main = mainOnTab(R.id.tv_public_bottom_local_text);
        TextView fans = (TextView) main.findViewById(R.id.header_fans);
        waitFor(() -> "粉丝 1".equals(fans.getText().toString()));
        assertTrue(((TextView) main.findViewById(R.id.local_head_nick)).getText().toString().contains("头部用户"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.local_menu).getVisibility());
    }

    @Test
    public void localVideoIsListedAndDeletingItEmptiesTheList() throws Exception {
        // Registers the test's media provider under the "media" authority before the video is
        // stored.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        signedIn("本地视频");
        File file = new File(app().getExternalFilesDir(null), "local-" + System.nanoTime() + ".mp4");
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[] {1, 2, 3, 4});
        out.close();
        com.landerix.kx.model.VideoItem item = new com.landerix.kx.model.VideoItem();
        item.setTitle("海边日落");
        item.setVideoUrl(file.getAbsolutePath());
        item.setTime(String.valueOf(System.currentTimeMillis()));
        // The video is stored through the app's own video list before the tab opens, so the tab
        // finds it when it loads.
        assertTrue(com.landerix.kx.videolist.VideoListHandler.getInstance().insertVideo(app(), item));

        MainActivity main = mainOnTab(R.id.tv_public_bottom_local_text);
        LocalVideosFragment me = meFragment(main);
        // Waits for the fragment's asynchronous load, then checks that the tab's badge shows the
        // same count.
        waitFor(() -> me.videoAdapter.getCount() == 1);
        assertEquals("1", badge(main, R.id.local_video));

        View row = me.videoAdapter.getView(0, null, (android.view.ViewGroup) main.findViewById(R.id.lvMyVideoList));
        row.findViewById(R.id.btnDelete).performClick();
        // Confirms the deletion with the button found by its text in the latest dialog's views.
        viewWithText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "是").performClick();
        // Idling runs the UI updates that the deletion posted before the counts are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, me.videoAdapter.getCount());
        assertEquals("0", badge(main, R.id.local_video));
        // With no videos left, tvNoVideos shows the novideocreate text.
        assertEquals(main.getString(R.string.novideocreate), ((TextView) main.findViewById(R.id.tvNoVideos)).getText().toString());
        assertTrue(com.landerix.kx.videolist.VideoListHandler.getInstance().loadVideos(app()).isEmpty());
    }

    @Test
    public void meTabEntriesOpenSharedFansAndSettings() throws Exception {
        String[] me = signedIn("菜单用户");
        MainActivity main = mainOnTab(R.id.tv_public_bottom_local_text);
        clearStarted(main);
        main.findViewById(R.id.local_shared).performClick();
        Intent shared = nextStarted(main);
        assertEquals(KxPersonalActivity.class.getName(), shared.getComponent().getClassName());
        // The extra picks the tab that KxPersonalActivity opens on: 0 from the shared entry and 2
        // from the idol entry.
        assertEquals(0, shared.getIntExtra("点击头像。进入网页默认选中项", -1));
        main.findViewById(R.id.local_idol).performClick();
        assertEquals(2, nextStarted(main).getIntExtra("点击头像。进入网页默认选中项", -1));
        main.findViewById(R.id.header_fans).performClick();
        Intent fans = nextStarted(main);
        assertEquals(KxFanActivity.class.getName(), fans.getComponent().getClassName());
        // The fans screen gets the user's own guid.
        assertEquals(me[0], fans.getStringExtra("fans_url_fguid"));
        main.findViewById(R.id.local_to_setting).performClick();
        assertEquals(SettingActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void avatarPickedAndCroppedIsUploaded() throws Exception {
        String[] me = signedIn("换头像");
        MainActivity main = mainOnTab(R.id.tv_public_bottom_local_text);
        clearStarted(main);
        main.findViewById(R.id.local_head_head).performClick();
        // The avatar click opens a dialog whose compact_list holds the picture sources.
        ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.compact_list);
        // Picks the first choice, passing a null view when the list has no laid-out children yet.
        choices.performItemClick(choices.getChildCount() > 0 ? choices.getChildAt(0) : null, 0, 0);
        Intent gallery = nextStarted(main);
        assertEquals(Intent.ACTION_PICK, gallery.getAction());

        File picture = new File(app().getExternalFilesDir(null), "pick.png");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // Answers the gallery pick with the file's URI, which makes the activity start the crop.
        shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent crop = nextStarted(main);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop result carries a 20 by 20 bitmap in the "data" extra.
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)));
        // Polls the server's user center until the saved avatar path contains /avatar/, which
        // shows the upload was stored.
        waitFor(() -> WatchFixtures.post("mutual/usercenter2", "guid", me[0]).getJSONObject("data")
                .getJSONObject("currentuser").getString("avatar").contains("/avatar/"));
    }
}
