/*
 * Exercises the account screens against StubServer, with most tests making their own mail or phone
 * account from the shared seq counter so that tests and runs do not clash. Helpers talk to the
 * server directly over HttpUtil: account() registers a mail and logs in, login() returns a login
 * token, and user() reads an account back through checktoken. Each test can therefore check the
 * server's record, not only the screen. Screens are built with start(), driven with type() and
 * click(), and followed through nextStarted(). This class's own waitFor alternates idling the main
 * looper with real sleeps, so both posted UI work and background requests can finish. Some tests
 * also read activity fields such as step, audioPath and remoteDeleted.
 */
package com.rd.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.smssdk.SMSSDK;

import com.landerix.lib.R;
import com.rd.net2.HttpUtil;
import com.rd.user.UserPrefs;
import com.rd.util.HashUtil;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** Login, register, password, fast login, account, profile, signature, voice signature. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS reaches the server stand-in on 443
public class AccountJobsTest {
    /**
     * Boolean extra key, set true where a test expects UserLogin to finish after logging in.
     */
    private static final String LOGIN_ONLY = "只登陆，然后退出到返回时的界面登录成功后finish()UserLogin";
    /**
     * Seeded from the clock so each run begins at a different number below one million, making
     * mails and phones from earlier runs unlikely to recur; every use pre-increments it, and all
     * tests of the class share it.
     */
    private static int seq = (int) (System.nanoTime() % 1000000);

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    /**
     * Up to 200 rounds: each advances the main looper 50 ms of virtual time so posted callbacks
     * run, checks the condition, then sleeps 50 ms of real time so background threads progress,
     * about 10 s in all. An exception from the condition is not caught and fails the test at once.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("condition not met in 10 s");
    }

    static String phone() {
        // Eleven digits, 139 and seq padded to eight: seq 4217 becomes 4218 and gives 13900004218;
        // seq stays well below eight digits, so the length holds.
        return "139" + String.format("%08d", ++seq);
    }

    /** A mail account made on the server; returns its login token. */
    static String account(String mail, String password) throws Exception {
        // The password goes through HashUtil.hash just as login() sends it, so the login that
        // follows matches; the name carries seq so it differs per account.
        HttpUtil.post("http://app.example/openapi/user/firstretrieve", new BasicNameValuePair("select", "2"),
                new BasicNameValuePair("value", mail), new BasicNameValuePair("name", "测试" + seq),
                new BasicNameValuePair("password", HashUtil.hash(password)), new BasicNameValuePair("machine", "m"));
        return login(mail, password);
    }

    static String login(String name, String password) throws Exception {
        JSONObject reply = new JSONObject(HttpUtil.post("http://api.example/openapi/verify/login",
                new BasicNameValuePair("username", name), new BasicNameValuePair("password", HashUtil.hash(password))));
        // Only reply code 0 yields the token; any other yields null, so assertNotNull(login(...))
        // checks that the credentials work.
        return reply.getInt("code") == 0 ? reply.getJSONObject("data").getString("login_token") : null;
    }

    /** The user center's view of the account behind a token (checktoken), or null once it is invalid. */
    static JSONObject user(String token) throws Exception {
        JSONObject reply = new JSONObject(HttpUtil.post("http://api.example/openapi/verify/checktoken",
                new BasicNameValuePair("token", token)));
        // Same rule as login(): null for a non-zero code, which the logout test uses to show the
        // old token no longer works.
        return reply.getInt("code") == 0 ? reply.getJSONObject("data") : null;
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // Sets the component here, so an intent taken from nextStarted can be passed straight in
        // to build that screen.
        intent.setClass(RuntimeEnvironment.getApplication(), cls);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static Intent nextStarted(final Activity a, final Class<?> cls) throws Exception {
        // Peeks only at the head of the queue: if a different intent is queued first it is never
        // skipped, and the wait runs out.
        waitFor(() -> {
            Intent i = shadowOf(a).peekNextStartedActivity();
            return i != null && cls.getName().equals(i.getComponent().getClassName());
        });
        // Only now is the intent taken off the queue.
        return shadowOf(a).getNextStartedActivity();
    }

    /** UserDetailsActivity opened with a login token, once it has loaded the user. */
    static UserDetailsActivity accountScreen(String token) throws Exception {
        final UserDetailsActivity a = start(UserDetailsActivity.class, new Intent().putExtra("会员token", token));
        // The token must have signed the user in, and R.id.aO must hold text, which it has once
        // the user has loaded.
        waitFor(() -> UserPrefs.isLoggedIn() && ((TextView) a.findViewById(R.id.aO)).length() > 0);
        return a;
    }

    @Test
    public void passwordLoginKeepsTheSessionAndAnnouncesIt() throws Exception {
        String mail = "d1" + ++seq + "@example.com";
        account(mail, "secret123");
        final UserLogin a = start(UserLogin.class, new Intent().putExtra(LOGIN_ONLY, true));
        type(a, R.id.username_input, mail);
        type(a, R.id.password_input, "secret123");
        click(a, R.id.login_button);
        waitFor(a::isFinishing);
        assertTrue(UserPrefs.isLoggedIn());
        // 20 is the result code the caller of UserLogin is expected to get after a login.
        assertEquals(20, shadowOf(a).getResultCode());
        Application app = RuntimeEnvironment.getApplication();
        boolean announced = false;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            // The action is the fixed prefix with the session state appended; the OR over every
            // recorded broadcast lets any one matching broadcast count, whatever else was sent.
            announced |= ("登录。注销action" + UserPrefs.getSessionState()).equals(i.getAction());
        }
        assertTrue(announced);
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStaysLoggedOut() throws Exception {
        String mail = "d1w" + ++seq + "@example.com";
        account(mail, "secret123");
        final UserLogin a = start(UserLogin.class, new Intent().putExtra(LOGIN_ONLY, true));
        type(a, R.id.username_input, mail);
        type(a, R.id.password_input, "wrong999");
        click(a, R.id.login_button);
        // The toast may not exist yet, so its presence is checked before its custom view's text,
        // which must equal the server's message.
        waitFor(() -> ShadowToast.getLatestToast() != null && "密码错误".equals(((TextView) ShadowToast.getLatestToast()
                .getView().findViewById(R.id.toast_textview)).getText().toString()));
        assertFalse(UserPrefs.isLoggedIn());
        assertFalse(a.isFinishing());
    }

    @Test
    public void qqSignInLogsInThroughTheServer() throws Exception {
        // Sets the account ShareSDK reports for QQ sign-in; seq is incremented first so the uid
        // and name belong to this test alone.
        ShareSDK.setSignInUser(QQ.NAME, "qq-" + ++seq, "小Q" + seq);
        final UserLogin a = start(UserLogin.class, new Intent().putExtra(LOGIN_ONLY, true));
        click(a, R.id.qq_button);
        waitFor(a::isFinishing);
        assertTrue(UserPrefs.isLoggedIn());
        // The name given to the sign-in must come back as the server account's uname.
        assertEquals("小Q" + seq, user(UserPrefs.getInstance().getToken()).getString("uname"));
    }

    @Test
    public void loginLinksOpenRegisterAndForgottenPassword() throws Exception {
        UserLogin a = start(UserLogin.class, new Intent());
        click(a, R.id.forget_password);
        assertNotNull(nextStarted(a, ForgetPwdActivity.class));
        click(a, R.id.register_button);
        ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.compact_list);
        // Clicks the second entry of the register dialog; performItemClick needs no view, so null
        // is passed.
        choices.performItemClick(null, 1, 1);
        // -1 as default makes a missing type extra fail instead of matching 1.
        assertEquals(1, nextStarted(a, RigisterUser.class).getIntExtra("type", -1));
    }

    @Test
    public void phoneRegistrationChecksTheCodeThenLogsIn() throws Exception {
        String phone = phone();
        final RigisterUser a = start(RigisterUser.class, new Intent().putExtra("type", 1));
        type(a, R.id.phone_input, phone);
        // phone_input takes the phone, then the code, then the password, as step becomes 1 and
        // then 2.
        click(a, R.id.next_button);
        waitFor(() -> a.step == 1);
        // The code StubServer issued for this phone.
        type(a, R.id.phone_input, StubServer.sentCode(phone));
        click(a, R.id.next_button);
        waitFor(() -> a.step == 2);
        type(a, R.id.phone_input, "secret123");
        type(a, R.id.repeat_password, "secret123");
        click(a, R.id.next_button);
        // A token must be passed on, and the phone with the new password must log in on its own.
        assertNotNull(nextStarted(a, UserDetailsActivity.class).getStringExtra("会员token"));
        assertNotNull(login(phone, "secret123"));
    }

    @Test
    public void forgottenPasswordIsResetWithTheMailedCode() throws Exception {
        String mail = "d3" + ++seq + "@example.com";
        account(mail, "oldpass1");
        final ForgetPwdActivity a = start(ForgetPwdActivity.class, new Intent());
        type(a, R.id.et_phone, mail);
        click(a, R.id.btn_send_code);
        // Sending happens after the click, so the test waits until StubServer has a code for the
        // mail.
        waitFor(() -> StubServer.sentCode(mail) != null);
        type(a, R.id.et_code, StubServer.sentCode(mail));
        click(a, R.id.btn_next);
        waitFor(() -> a.findViewById(R.id.layout_reset).getVisibility() == View.VISIBLE);
        type(a, R.id.et_new_pwd, "newpass2");
        type(a, R.id.et_confirm_pwd, "newpass2");
        click(a, R.id.btn_submit_pwd);
        waitFor(a::isFinishing);
        // 98 is the result code expected after a reset; only the new password is checked, not that
        // the old one fails.
        assertEquals(98, shadowOf(a).getResultCode());
        assertNotNull(login(mail, "newpass2"));
    }

    @Test
    public void fastLoginWithPhoneAndCodeOpensTheAccount() throws Exception {
        String phone = phone();
        final UserFastLogin a = start(UserFastLogin.class, new Intent().putExtra("update_phone_email", 1));
        type(a, R.id.account_input, phone);
        click(a, R.id.send_code_button);
        waitFor(() -> StubServer.sentCode(phone) != null);
        type(a, R.id.code_input, StubServer.sentCode(phone));
        click(a, R.id.submit_button);
        String token = nextStarted(a, UserDetailsActivity.class).getStringExtra("会员token");
        // The account behind the token must carry this phone as telphone.
        assertEquals(phone, user(token).getString("telphone"));
    }

    /** Binds a new phone from the account screen through the SMS SDK, typing password when given. */
    static UserFastLogin bindPhoneThroughTheSmsSdk(String token, String phone, String password) throws Exception {
        UserDetailsActivity details = accountScreen(token);
        click(details, R.id.aI);
        Intent bind = nextStarted(details, UserFastLogin.class);
        // StubServer's client SMS mode holds only for this bind; the finally turns it off even
        // when an assertion fails, so later tests run in the usual mode.
        StubServer.useClientSms(true);
        try {
            final UserFastLogin a = start(UserFastLogin.class, bind);
            type(a, R.id.account_input, phone);
            // A null password leaves both password fields untouched.
            if (password != null) {
                type(a, R.id.password_input, password);
                type(a, R.id.confirm_password_input, password);
            }
            click(a, R.id.send_code_button);
            // Here the code comes from the SMS SDK's record for this phone, not from StubServer.
            waitFor(() -> SMSSDK.getSentCode("86", phone) != null);
            type(a, R.id.code_input, SMSSDK.getSentCode("86", phone));
            click(a, R.id.submit_button);
            waitFor(a::isFinishing);
            assertEquals(phone, user(token).getString("telphone"));
            // Returned so the caller can check the finished screen's result code.
            return a;
        } finally {
            StubServer.useClientSms(false);
        }
    }

    @Test
    public void phoneIsBoundThroughTheSmsSdk() throws Exception {
        String token = account("d5p" + ++seq + "@example.com", "secret123");
        // 99 is the result code expected after a bind.
        assertEquals(99, shadowOf(bindPhoneThroughTheSmsSdk(token, phone(), null)).getResultCode());
    }

    @Test
    public void anAccountWithoutPasswordKeepsTheOneTypedWhenBindingThroughTheSmsSdk() throws Exception {
        // fast login makes an account with no password
        String first = phone();
        // A code request for the first phone, then yanshoujima with that code, gives the token of
        // the fast-login account.
        HttpUtil.post("http://app.example/app/openapi/user/sendcode", new BasicNameValuePair("select", "3"),
                new BasicNameValuePair("value", first));
        String token = new JSONObject(HttpUtil.post("http://app.example/app/openapi/user/yanshoujima",
                new BasicNameValuePair("login", first), new BasicNameValuePair("verify", StubServer.sentCode(first))))
                .getString("token");
        String phone = phone();
        bindPhoneThroughTheSmsSdk(token, phone, "newpass9");
        // The password typed during the bind must now work with the new phone as login name.
        assertNotNull(login(phone, "newpass9"));
    }

    @Test
    public void weiboIsBoundToTheAccount() throws Exception {
        String token = account("d5w" + ++seq + "@example.com", "secret123");
        ShareSDK.setSignInUser(SinaWeibo.NAME, "wb-" + seq, "微博" + seq);
        UserDetailsActivity a = accountScreen(token);
        click(a, R.id.aL);
        // The bind completes after the click, so weibolist is polled until it holds exactly one
        // entry.
        waitFor(() -> user(token).getJSONArray("weibolist").length() == 1);
        assertEquals("wb-" + seq, user(token).getJSONArray("weibolist").getJSONObject(0).getString("weibouid"));
    }

    @Test
    public void logoutEndsTheSessionAndReturnsToLogin() throws Exception {
        String token = account("d5o" + ++seq + "@example.com", "secret123");
        UserDetailsActivity a = accountScreen(token);
        assertEquals(token, UserPrefs.getInstance().getToken());
        click(a, R.id.aF);
        // The login screen must get exit set true; false as default makes a missing extra fail.
        assertTrue(nextStarted(a, UserLogin.class).getBooleanExtra("exit", false));
        assertFalse(UserPrefs.isLoggedIn());
        assertEquals("", UserPrefs.getInstance().getToken()); // the old credential is not kept on the device
        // checktoken now returns a non-zero code, so user() gives null: the token no longer works
        // on the server either.
        assertEquals(null, user(token));
    }

    @Test
    public void profileChangesAreSavedAndReadBackFromTheUserCenter() throws Exception {
        String token = account("d6" + ++seq + "@example.com", "secret123");
        UserDetailsActivity details = accountScreen(token);
        click(details, R.id.aH);
        final UserDetailsInfo info = start(UserDetailsInfo.class, nextStarted(details, UserDetailsInfo.class));

        click(info, R.id.layout_summary);
        EditSummaryActivity summary = start(EditSummaryActivity.class, nextStarted(info, EditSummaryActivity.class));
        type(summary, R.id.summary_edit, "爱拍视频");
        click(summary, R.id.confirm_button);
        // Robolectric passes no result between activities built separately, so the summary
        // screen's code and data are handed to info here, and likewise for the address below.
        shadowOf(info).receiveResult(new Intent(info, EditSummaryActivity.class), shadowOf(summary).getResultCode(),
                shadowOf(summary).getResultIntent());

        click(info, R.id.layout_address);
        AddressActivity address = start(AddressActivity.class, nextStarted(info, AddressActivity.class));
        ListView list = (ListView) address.findViewById(R.id.address_list);
        for (int position : new int[] {3, 1, 1}) { // 广东省 深圳市 罗湖区
            // Idles before each click so the list has loaded the next level of places.
            shadowOf(Looper.getMainLooper()).idle();
            list.performItemClick(null, position, position);
        }
        // Picking the third level finishes the screen without a confirm button.
        assertTrue(address.isFinishing());
        shadowOf(info).receiveResult(new Intent(info, AddressActivity.class), shadowOf(address).getResultCode(),
                shadowOf(address).getResultIntent());

        // Each choice must show on the screen at once; the last, 男, is the one saved.
        for (String sex : new String[] {"女", "男"}) {
            click(info, R.id.layout_sex);
            dialogButton(sex).performClick();
            assertEquals(sex, ((TextView) info.findViewById(R.id.user_sex)).getText().toString());
        }
        click(info, R.id.layout_nickname);
        ((EditText) findView(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class)).setText("新昵称" + seq);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the dialog opens the keyboard
        InputMethodManager keyboard = info.getSystemService(InputMethodManager.class);
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        dialogButton("确定").performClick();
        assertFalse(shadowOf(keyboard).isSoftInputVisible()); // the keyboard closes with the dialog

        click(info, R.id.layout_birthday);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ((DatePicker) findView(picker.getWindow().getDecorView(), DatePicker.class)).updateDate(1990, 4, 20);
        // updateDate counts months from zero, so 4 is read back as month 05.
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        click(info, R.id.btn_save);
        waitFor(info::isFinishing);
        JSONObject u = user(token);
        assertEquals("爱拍视频", u.getString("summary"));
        // Positions 3, 1, 1 are expected to be stored as 4-2-2, each one higher, while citysf
        // keeps the names.
        assertEquals("4-2-2", u.getString("citys"));
        assertEquals("广东省 深圳市 罗湖区", u.getString("citysf"));
        assertEquals("1990-05-20", u.getString("birthday"));
        // 男, the last sex chosen, is read back as 0.
        assertEquals(0, u.getInt("sex"));
        assertEquals("新昵称" + seq, u.getString("uname"));
    }

    @Test
    public void avatarPhotoTakenWhileTheProfileScreenWasRebuiltGoesOnToBeCropped() throws Exception {
        UserDetailsActivity details = accountScreen(account("d6c" + ++seq + "@example.com", "secret123"));
        click(details, R.id.aH);
        ActivityController<UserDetailsInfo> c = Robolectric.buildActivity(UserDetailsInfo.class,
                nextStarted(details, UserDetailsInfo.class)).setup();
        click(c.get(), R.id.layout_avatar);
        ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.compact_list);
        // The list may have no child views if it is not laid out; null is then passed, and
        // position 1 still picks the second entry.
        choices.performItemClick(choices.getChildCount() > 1 ? choices.getChildAt(1) : null, 1, 1); // 拍照
        // receiveResult finds the request by this intent, so the same one is passed back below.
        Intent camera = shadowOf(c.get()).getNextStartedActivity();
        // Rebuilds the screen between taking the photo and getting the result, so the new instance
        // must still know the photo's output URI.
        c.recreate();
        shadowOf(c.get()).receiveResult(camera, Activity.RESULT_OK, new Intent());
        Intent crop = shadowOf(c.get()).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop must read the very URI given to the camera as EXTRA_OUTPUT.
        assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.getData());
    }

    /** The latest dialog, laid out: every button shows, with a height and a word; returns the one saying word. */
    static View dialogButton(String word) {
        // Idles so the dialog the last click opened is shown and laid out before heights are read.
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<View> buttons = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(buttons, word, View.FIND_VIEWS_WITH_TEXT);
        // Exactly one view may carry the word, so the button to click is never ambiguous.
        assertEquals(1, buttons.size());
        // Every touchable view under the button's parent, sibling buttons included, must have a
        // height and text; the cast fails if one is not a TextView.
        for (View b : ((ViewGroup) buttons.get(0).getParent()).getTouchables()) {
            assertTrue(b.getHeight() > 0 && ((TextView) b).length() > 0);
        }
        return buttons.get(0);
    }

    static View findView(View v, Class<?> type) {
        // Depth-first, pre-order: v itself, then each child subtree in order; the first match wins
        // and null means none.
        if (type.isInstance(v)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findView(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void voiceSignatureIsRecordedUploadedAndDeleted() throws Exception {
        String token = account("d7" + ++seq + "@example.com", "secret123");
        accountScreen(token);
        final EditAudioActivity a = start(EditAudioActivity.class, new Intent());
        View record = a.findViewById(R.id.record_button);
        // Pressing record is expected to set audioPath, the file the bytes are written to before
        // release.
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        try (FileOutputStream mic = new FileOutputStream(a.audioPath)) {
            mic.write(new byte[2048]); // what the microphone would have given
        }
        record.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
        // After release the confirm button must show.
        assertEquals(View.VISIBLE, a.findViewById(R.id.confirm_button).getVisibility());
        click(a, R.id.confirm_button);
        waitFor(a::isFinishing);
        String url = user(token).getString("audiourl");
        assertTrue(url.startsWith("http"));
        // The same URL must also be kept in UserPrefs.
        assertEquals(url, UserPrefs.getInstance().getAudioUrl());

        final EditAudioActivity again = start(EditAudioActivity.class, new Intent());
        // A new screen loads the saved signature; the delete button is expected once it has.
        waitFor(() -> again.findViewById(R.id.delete_button).getVisibility() == View.VISIBLE);
        // The copy at remoteAudioPath must be the 2048 bytes uploaded.
        assertTrue(new File(again.remoteAudioPath).length() == 2048);
        click(again, R.id.delete_button);
        // Deletion asks for confirmation first; btn_positive confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        waitFor(() -> again.remoteDeleted);
        // An empty audiourl on the server shows the signature is gone.
        assertEquals("", user(token).getString("audiourl"));
    }

    @Test
    public void userMsgOpens() {
        // Only checks that UserMsg does not finish itself during setup.
        assertFalse(Robolectric.buildActivity(UserMsg.class).setup().get().isFinishing());
    }
}
