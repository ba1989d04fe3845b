/*
 * Drives the sign-in screen: password login by phone number or email, third-party authorization
 * through ShareSDK, and links to registration and password recovery. A password login hands the
 * trimmed username, the hashed password and a type code to UserSession. A platform button calls
 * authorize, whose listener receives the authorization result and passes it to platformLogin.
 * platformLogin posts the platform's account data to the server and, given a login token, either
 * signs in directly or opens user details, depending on loginOnly. The authCancelled flag, shared
 * by authorize and the listener, lets only the first result of each authorization reach the
 * server.
 */
package com.rd.login;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.rd.util.HashUtil;
import com.rd.http.RequestParams;
import com.rd.dialog.AppUtils;
import com.rd.dialog.Dialogs;
import com.rd.dialog.Logger2;
import com.rd.dialog.StringUtils;
import com.rd.dialog.TimeUtil;
import com.rd.lib.ui.ExtButton;
import com.landerix.kx.ui.ExtTextView;
import com.rd.net2.HttpUtil;
import com.rd.net2.SafeJsonObject;
import com.rd.net2.TextResponseHandler;
import com.rd.ui.ExtEditText;
import com.rd.user.UserPrefs;
import com.rd.user.UserSession;
import com.landerix.lib.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashMap;

public class UserLogin extends Activity implements View.OnClickListener, ExtEditText.KeyPreImeListener {

    private ExtTextView titleView;
    private ExtButton backButton;
    EditText usernameInput;
    private ExtEditText passwordInput;
    private Button loginButton;
    /**
     * Read from the "exit" intent extra; when true, onCreate brings up the keyboard on the
     * username field after a delay.
     */
    private boolean exitFlag = false;

    boolean loginOnly = false; //只登陆，然后退出到返回时的界面
    private LinearLayout expandLayout;

    private Button toggleButton;

    private ExtButton wechatButton;
    private ExtButton qqButton;
    private ExtButton weiboButton;
    private ExtButton invisibleButton;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ShareSDK is initialized here, before any platform lookup in onClick.
        ShareSDK.initSDK(this);
        // Read from a boolean extra that defaults to false. platformLogin later uses it to choose
        // between signing in directly from the token and opening user details.
        loginOnly = getIntent().getBooleanExtra("只登陆，然后退出到返回时的界面登录成功后finish()UserLogin", false);
        exitFlag = getIntent().getBooleanExtra("exit", false);
        setContentView(R.layout.user_login);
        expandLayout = (LinearLayout) findViewById(R.id.platform_layout);
        toggleButton = (Button) findViewById(R.id.toggle_button);

        weiboButton = (ExtButton) (expandLayout.findViewById(R.id.weibo_button));
        wechatButton = (ExtButton) (expandLayout.findViewById(R.id.wechat_button));
        qqButton = (ExtButton) (expandLayout.findViewById(R.id.qq_button));

        usernameInput = (EditText) findViewById(R.id.username_input);

        passwordInput = (ExtEditText) findViewById(R.id.password_input);
        passwordInput.setKeyPreImeListener(this);

        loginButton = (Button) findViewById(R.id.login_button);
        backButton = (ExtButton) findViewById(R.id.back_button);
        invisibleButton = (ExtButton) findViewById(R.id.right_button);
        // The right-hand title-bar button stays in the layout but is hidden.
        invisibleButton.setVisibility(View.INVISIBLE);
        titleView = (ExtTextView) findViewById(R.id.title_text);
        findViewById(R.id.forget_password).setOnClickListener(this);
        titleView.setText("用户登录");
        usernameInput.requestFocus();
        if (exitFlag) {
            // Showing the soft keyboard is deferred by 500 ms, and focus is requested again just
            // before it is shown.
            usernameInput.postDelayed(new Runnable() {
                public void run() { //run on ui thread
                    InputMethodManager imm2 = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    usernameInput.requestFocus();
                    imm2.showSoftInput(usernameInput, 0);
                }
            }, 500);
        }

        loginButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        findViewById(R.id.register_button).setOnClickListener(this);
        toggleButton.setOnClickListener(this);

        weiboButton.setOnClickListener(this);
        wechatButton.setOnClickListener(this);
        qqButton.setOnClickListener(this);

        // Swipes on the toggle button also expand or collapse the platform row. With y1 at 0 on
        // release, a release at y = 25 gives 25 > 10 and toggles, while y = 5 does nothing.
        // Returning true consumes every touch, so the view's own click handling does not run for
        // touches.
        toggleButton.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // y1 is local to each call, so a release is measured from 0
                float y1 = 0, y2;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        y1 = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        y2 = event.getY();
                        float y = y2 - y1;
                        if (y > 10) {
                            toggleLayout();
                        } else if (-y > 10) {
                            toggleLayout();
                        }
                        break;
                }
                return true;
            }
        });
    }

    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.login_button) {
            if (StringUtils.isEmpty(usernameInput) || StringUtils.isEmpty(passwordInput)) {
                Dialogs.showToast(UserLogin.this, null, "用户名、密码均不能为空", 1000);
            } else {
                String username = usernameInput.getText().toString().trim();
                boolean validPhone = StringUtils.isPhoneNumber(username);
                boolean validMail = StringUtils.isEmailAddress(username);
                // Only usernames that pass the email or phone check are sent. Email takes type 0
                // even if both checks match, and phone takes type 1. The password leaves here only
                // as HashUtil.hash of its text.
                if (validMail || validPhone) {
                    int loginType = validMail ? 0 : (validPhone ? 1 : 0);
                    UserSession.loginWithPassword(loginOnly, UserLogin.this, username, HashUtil
                            .hash(StringUtils.getText(passwordInput)), loginType);
                } else {
                    Dialogs.showToast(UserLogin.this, null, getString(R.string.invalid_username), 1000);
                }
            }
        } else if (id == R.id.back_button) {
            onBackPressed();
        } else if (id == R.id.register_button) {
            // The index of the chosen item becomes the "type" extra for RigisterUser: 0 for email
            // registration, 1 for phone registration.
            Dialogs.showChoiceDialog(UserLogin.this, "请选择注册方式", new String[]{"邮箱注册", "手机号注册"},
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(UserLogin.this, RigisterUser.class);
                            switch (which) {
                                case 0:
                                    intent.putExtra("type", 0);
                                    break;
                                case 1:
                                    intent.putExtra("type", 1);
                                    break;
                            }
                            startActivity(intent);
                        }

                    });

        } else if (id == R.id.toggle_button) {
            toggleLayout();
        } else if (id == R.id.weibo_button) {
            Platform pw = ShareSDK.getPlatform(SinaWeibo.NAME);
            authorize(pw);
        } else if (id == R.id.wechat_button) {
            Platform pw = ShareSDK.getPlatform(Wechat.NAME);
            // WeChat authorization needs its client app installed; without it, a message is shown
            // and no authorization starts.
            if (pw.isClientValid()) {
                authorize(pw);
            } else {
                AppUtils.showMessage(UserLogin.this, "没有安装微信客户端");
            }
        } else if (id == R.id.qq_button) {
            Platform pw = ShareSDK.getPlatform(QQ.NAME);
            authorize(pw);
        } else if (id == R.id.forget_password) {
            Intent i = new Intent(this, ForgetPwdActivity.class);
            startActivity(i);
        }
    }

    public void dispatchKeyEventPreIme(KeyEvent event) {
        // the password field reports keys here before the IME; the keyboard handles them itself
    }

    /**
     * The measured height serves as the state. A height of 0 means collapsed, so the row expands
     * to wrap_content; any other height collapses it to 0. Before the first layout pass the height
     * reads 0, so the first call expands.
     */
    final void toggleLayout() {
        if (expandLayout.getHeight() == 0) {
            expandLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        } else {
            expandLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        }
    }

    /**
     * Set to false when an authorization starts and to true once any callback arrives. onComplete
     * checks it so that a second completion for the same attempt does not log in twice.
     */
    private boolean authCancelled = false;

    private void authorize(Platform pw) {

        authCancelled = false;
        // Clears the platform's stored account so that showUser goes through authorization again
        // instead of reusing it.
        pw.removeAccount();
        // The loading dialog can be dismissed by touching outside it. onError and onCancel dismiss
        // it; after onComplete it stays up until platformLogin's request fails or returns an error
        // code.
        Dialogs.showLoading(UserLogin.this, "授权中...").setCanceledOnTouchOutside(true);
        pw.setPlatformActionListener(authListener);
        // Requests the authorized user's own profile; the outcome arrives in authListener.
        pw.showUser(null);

    }

    private PlatformActionListener authListener = new PlatformActionListener() {

        public void onError(Platform platform, int action, Throwable throwable) {
            Logger2.log("onerror..........", platform.getName() + "..." + throwable.getLocalizedMessage());
            Dialogs.dismissLoading();
            authCancelled = true;
        }

        // The map's "location" entry becomes the address parameter, and String.valueOf turns a
        // missing entry into the text "null".
        public void onComplete(Platform platform, int actionType, HashMap<String, Object> user) {
            Logger2.log("UserLogin", "onComplete," + platform.getName() + "," + Arrays.toString(user
                    .entrySet().toArray()));
            if (!authCancelled) {
                platformLogin(UserLogin.this, platform, String.valueOf(user.get("location")));
            }
            authCancelled = true;
        }

        @Override
        public void onCancel(Platform platform, int action) {
            Logger2.log("onCancel.......", platform.getName());
            Dialogs.dismissLoading();
            authCancelled = true;
        }

    };

    /**
     * select and code start at 2 and are overwritten by platform: QQ gives 3 and 7, WeChat gives 4
     * and 8, and any other platform (Weibo here) gives select 1 and keeps code 2. select is sent
     * to the server, while code only reaches openUserDetails.
     */
    final static void platformLogin(final UserLogin ctx, final Platform pw, final String address) {
        RequestParams p = new RequestParams();
        int select = 2;
        int code = 2;
        String weibouid = pw.getDb().getUserId();
        String openid = pw.getDb().getUserId();
        if (TextUtils.equals(QQ.NAME, pw.getName())) {
            select = 3;
            code = 7;
        } else if (TextUtils.equals(Wechat.NAME, pw.getName())) {
            select = 4;
            code = 8;
            // For WeChat the unionid goes in weibouid and the openid is sent separately; other
            // platforms send the platform user id in both.
            weibouid = pw.getDb().get("unionid");
            openid = pw.getDb().get("openid");
        } else {
            select = 1;
        }
        p.add("select", String.valueOf(select));
        p.add("uname", pw.getDb().getUserName());
        p.add("sex", pw.getDb().get("gender"));
        p.add("birthday", TimeUtil.formatBirthday(pw.getDb().get("birthday")));

        // Spaces are stripped from the avatar URL before sending.
        p.add("avatar", pw.getDb().getUserIcon().replace(" ", ""));
        p.add("machine", AppUtils.getDeviceId2(ctx));
        p.add("token", pw.getDb().getToken());
        p.add("expired", TimeUtil.formatExpires(pw.getDb().getExpiresTime()));//token的失效时间
        // Falls back to the access token when the platform stores no refresh_token.
        String extinfo = pw.getDb().get("refresh_token");
        if (TextUtils.isEmpty(extinfo)) {
            extinfo = pw.getDb().getToken();
        }
        // Built by plain concatenation rather than a JSON encoder: user "Ann" with token "t1"
        // gives {name:Ann,refresh_token:t1}.
        p.add("extinfo", "{name:" + pw.getDb().getUserName() + ",refresh_token:" + extinfo + "}");
        p.add("weibouid", weibouid);//使用微信时的uuionid
        p.add("openid", openid);

        p.add("product", Integer.toString(UserPrefs.getInstance().getSessionState()));
        p.add("address", address);
        // tk is the lowercased hash of the lowercased hash of "login_<select>_<weibouid>_rdtd".
        // For QQ user id "42" the inner input is "login_3_42_rdtd", so tk depends on the same
        // select and weibouid values sent above.
        p.add("tk", HashUtil.hash(HashUtil.hash("login_" + String.valueOf(select) + "_" + weibouid + "_rdtd").toLowerCase()).toLowerCase());

        Logger2.log("UserLogin", "authPlatformLogin");

        // Held in a final local so the anonymous response handler below can capture it.
        final int loginCode = code;

        HttpUtil.postAsyncWithParams("https://api.example/app/openapi/verify/login2", p, new TextResponseHandler() {

            @Override
            public void onFailure(Throwable error) {
                // A network failure prints the stack trace and dismisses loading, with no message
                // to the user.
                error.printStackTrace();
                Dialogs.dismissLoading();
            }

            @Override
            public void onSuccess(String content) {
                try {
                    SafeJsonObject root = new SafeJsonObject(content);
                    // Code 0 carries data.login_token; any other code dismisses loading and shows
                    // the server's message field.
                    int code = root.getInt("code");
                    if (code == 0) {
                        JSONObject json = root.getJSONObject("data");
                        String token = json.getString("login_token");
                        if (ctx.loginOnly) {
                            UserSession.loginFromToken(ctx, token);
                        } else {
                            UserSession.openUserDetails(ctx, token, loginCode);
                        }
                    } else {
                        Dialogs.dismissLoading();
                        AppUtils.showMessage(ctx, root.getString("message"));
                    }
                } catch (JSONException e) {
                    Dialogs.dismissLoading();
                }
            }
        });
    }

}
