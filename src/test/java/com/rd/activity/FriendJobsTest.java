/*
 * Drives the friend screens against the StubServer: searching for and following a user, matching
 * the phone's contacts and weibo friends against registered users, and opening a chat from the
 * friends list. Each test creates its users through WatchFixtures, writes the signed-in session,
 * builds the activity under Robolectric, and polls its adapter with waitFor until the server's
 * answers arrive. Results are checked in the UI state and again by asking the server directly
 * through idolStatus. The contacts test hands its registered number to the Contacts provider
 * through the static registeredPhone, so that field must be set before the activity queries
 * contacts.
 */
package com.rd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.landerix.kx.WatchFixtures.waitFor;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import org.robolectric.RuntimeEnvironment;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.landerix.kx.WatchFixtures;
import com.landerix.lib.R;
import com.rd.chat.ChatActivity;
import com.rd.friends.FriendListAdapter.SectionItem;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import stubserver.StubServer;

/** Find and follow users, match the phone's contacts, the friends list and a chat. */
@RunWith(RobolectricTestRunner.class)
public class FriendJobsTest {

    @BeforeClass
    public static void server() {
        // Runs once for the class; the fixture calls and the activities' own requests all need the
        // server up.
        StubServer.start();
    }

    static int idolStatus(String me, String other) throws Exception {
        // The follow status of me toward other; the tests expect 1 once a follow has gone through.
        return WatchFixtures.post("mutual/getidolstatus", "myguid", me, "guid", other).getJSONObject("data").getInt("status");
    }

    @Test
    public void searchFindsUserAndFollowButtonFollowsThem() throws Exception {
        String[] me = WatchFixtures.newUser("找人的人");
        String[] star = WatchFixtures.newUser("独一无二的昵称星");
        WatchFixtures.signIn(RuntimeEnvironment.getApplication(), me);
        AddFriendActivity a = Robolectric.buildActivity(AddFriendActivity.class).setup().get();
        EditText search = (EditText) a.findViewById(R.id.search_edit);
        search.setText("独一无二");
        // The search is triggered by the editor action, so the text must be set before it.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Polls until the server's search result has filled the adapter with a single row.
        waitFor(() -> a.adapter.getCount() == 1);
        assertEquals(star[0], a.adapter.getFriendAt(0).getGuid());
        // A throwaway ListView as parent lets the row be inflated and its action button clicked
        // outside the screen's own list.
        View row = a.adapter.getView(0, null, new ListView(a));
        row.findViewById(R.id.friend_item_action).performClick();
        // The row's idol flag turns 1 once the follow request has returned; the server is then
        // asked to confirm it.
        waitFor(() -> a.adapter.getFriendAt(0).getIdol() == 1);
        assertEquals(1, idolStatus(me[0], star[0]));
    }

    /**
     * Set by the contacts test before the activity is built, and read by Contacts.query on every
     * query.
     */
    static String registeredPhone;

    /** The phone's address book: one registered number and one that is not. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Column names come from the caller's projection, but each row holds two values in the
            // order name, number. A projection of any other length makes addRow throw
            // IllegalArgumentException.
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(new Object[] {"老同学", registeredPhone});
            c.addRow(new Object[] {"没注册的人", "13000000000"});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    @Test
    public void contactsAreMatchedIntoFriendsAndInvites() throws Exception {
        // This user is signed up without newUser, so it gets no nickname; the name the list shows
        // must come from the address book.
        registeredPhone = "137" + String.format("%08d", new Random().nextInt(100000000));
        WatchFixtures.post("user/sendcode", "value", registeredPhone, "select", "1");
        String token = WatchFixtures.post("user/yanshoujima", "login", registeredPhone, "verify",
                StubServer.sentCode(registeredPhone)).getString("token");
        String friendGuid = WatchFixtures.post("verify/checktoken", "token", token).getJSONObject("data").getString("guid");
        String[] me = WatchFixtures.newUser("通讯录主人");
        WatchFixtures.signIn(RuntimeEnvironment.getApplication(), me);
        // Registering the class under the contacts authority makes the activity's address-book
        // query land in Contacts.query.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);

        InviteContactActivity a = Robolectric.buildActivity(InviteContactActivity.class).setup().get();
        // Waits for four adapter rows; the two lists checked below then hold one contact each.
        waitFor(() -> a.contactAdapter.getCount() == 4);
        assertEquals(1, a.nonIdolContacts.size());
        // The registered number resolves to friendGuid and keeps its address-book name. The
        // unregistered one stays keyed by its phone number.
        assertEquals(friendGuid, a.nonIdolContacts.get(0).getGuid());
        assertEquals("老同学", a.nonIdolContacts.get(0).getLocalname());
        assertEquals("13000000000", a.idolContacts.get(0).getKey());
        // Position 1 is taken as the registered contact's row. Its action leads to following
        // friendGuid, as the server check below shows.
        View row = a.contactAdapter.getView(1, null, new ListView(a));
        row.findViewById(R.id.friend_action).performClick();
        waitFor(() -> a.nonIdolContacts.get(0).getIdol() == 1);
        assertEquals(1, idolStatus(me[0], friendGuid));
    }

    @Test
    public void friendsListOpensChatAndSendsText() throws Exception {
        String[] me = WatchFixtures.newUser("私信甲");
        String[] friend = WatchFixtures.newUser("私信乙");
        // Following in both directions puts each user in the other's friends list, so Message_chat
        // lists exactly one row.
        WatchFixtures.post("mutual/setidol", "guid", me[0], "fguid", friend[0]);
        WatchFixtures.post("mutual/setidol", "guid", friend[0], "fguid", me[0]);
        WatchFixtures.signIn(RuntimeEnvironment.getApplication(), me);
        Message_chat a = Robolectric.buildActivity(Message_chat.class).setup().get();
        waitFor(() -> a.adapter.getCount() == 1);
        a.adapter.getView(0, null, new ListView(a)).performClick();
        // The click only records the start of ChatActivity; the intent is taken from the shadow
        // and the activity is built from it below.
        Intent chat = shadowOf(a).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        JSONObject card = WatchFixtures.post("mutual/usercenter2", "myguid", me[0], "guid", friend[0])
                .getJSONObject("data").getJSONObject("currentuser");
        String number = card.getString("number");
        // The chat is addressed by the friend's number from usercenter2, not by guid.
        assertEquals(number, chat.getStringExtra("userId"));

        ChatActivity c = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
        ((EditText) c.findViewById(R.id.chat_input)).setText("你好");
        c.findViewById(R.id.chat_send).performClick();
        // The conversation keyed by that number must end with the text just sent, and the chat
        // list must show every message in it.
        List<EMMessage> sent = EMChatManager.getInstance().getConversation(number).getAllMessages();
        assertEquals("你好", ((TextMessageBody) sent.get(sent.size() - 1).getBody()).getMessage());
        assertEquals(sent.size(), ((ListView) c.findViewById(R.id.chat_list)).getAdapter().getCount());
    }

    @Test
    public void weiboFriendsAreMatchedIntoFriendsAndInvitedByPost() throws Exception {
        // A random weibo id that is bound to old below. The signed-in user's friend list then
        // holds one registered id and one unbound id.
        String weiboId = "wb" + new Random().nextInt(100000000);
        String[] old = WatchFixtures.newUser("老朋友");
        WatchFixtures.post("user/updateuserweibo", "guid", old[0], "select", "1", "weibouid", weiboId);
        String[] me = WatchFixtures.newUser("微博主人");
        WatchFixtures.signIn(RuntimeEnvironment.getApplication(), me);
        ShareSDK.setSignInUser(SinaWeibo.NAME, "wb-me", "微博主人");
        // Friends are given as id, name pairs: weiboId, which is bound to old, and wb-none, which
        // is bound to nobody.
        ShareSDK.setFriends(SinaWeibo.NAME, weiboId, "老朋友的微博", "wb-none", "没来的人");

        Intent open = new Intent(RuntimeEnvironment.getApplication(), InviteSinaActivity.class); // as AddFriendActivity's button
        InviteSinaActivity a = Robolectric.buildActivity(InviteSinaActivity.class, open).setup().get();
        // Lets main-looper work posted with up to 300 ms delay run before the adapter is polled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        waitFor(() -> a.adapter.getCount() == 4);
        // Row 0 is the header counting existing friends and row 1 is old. Row 2 is not checked,
        // and row 3 is the entry to invite.
        assertEquals("1个已是好友", ((SectionItem) a.adapter.getItem(0)).title);
        SectionItem friend = (SectionItem) a.adapter.getItem(1);
        assertEquals(old[0], friend.friend.getGuid());
        assertEquals("老朋友的微博", friend.friend.getLocalname());
        // idol 0 here means old is known but not yet followed; the invite row below carries 2
        // instead.
        assertEquals(0, friend.friend.getIdol());
        SectionItem invite = (SectionItem) a.adapter.getItem(3);
        assertEquals("没来的人", invite.friend.getNickname());
        assertEquals(2, invite.friend.getIdol());

        // The invite action posts to weibo. The last shared item must be on SinaWeibo, with text
        // that opens by mentioning the friend's name.
        a.adapter.getView(3, null, new ListView(a)).findViewById(R.id.friend_action).performClick();
        List<HashMap<String, Object>> shared = ShareSDK.getSharedItems();
        HashMap<String, Object> post = shared.get(shared.size() - 1);
        assertEquals(SinaWeibo.NAME, post.get("platform"));
        assertTrue(((String) post.get("text")).startsWith("@没来的人 "));
    }
}
