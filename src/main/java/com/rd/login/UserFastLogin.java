/*
 * Handles two flows in one screen: logging in with an account plus a verification code when no
 * user id is passed, and binding a phone number (update_phone_email 1) or an email (2) to an
 * existing user. onCreate reads the intent extras and shapes the form. When the manifest metadata
 * has both keys, it also starts the SMS SDK and routes its callbacks to smsEventHandler. The
 * send-code button asks the server, or the SDK for phones, to deliver a code. Submit validates the
 * form and posts to the matching endpoint. Success handlers set phoneUpdated and bindSucceeded,
 * which onBackPressed turns into a result code, while countdown threads feed countdownHandler to
 * re-enable the send button.
 */
package com.rd.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.rd.util.HashUtil;
import com.rd.dialog.Dialogs;
import com.rd.dialog.StringUtils;
import com.rd.user.UserPrefs;
import com.rd.lib.ui.ExtButton;
import com.rd.net2.HttpUtil;
import com.rd.net2.SafeJsonObject;
import com.rd.net2.TextResponseHandler;
import com.landerix.lib.R;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

/**
 * The activity is its own click listener, and onClick dispatches on the view id for the send-code,
 * submit and back buttons.
 */
public class UserFastLogin extends Activity implements View.OnClickListener {
    private ExtButton backButton;
    private TextView titleView;
    Button submitButton;
    Button sendCodeButton;

    EditText accountInput;
    private EditText passwordInput;
    private EditText confirmPasswordInput;
    private EditText codeInput;

    /**
     * 1 selects the phone flow and 2 the email flow. It is -1 when the caller passes no
     * update_phone_email extra.
     */
    private int updateType;

    /**
     * Set only when an email bind is submitted. onBackPressed checks whether it holds a valid
     * address to decide on result 91.
     */
    private String email;
    /**
     * The phone number captured at phone submit. The SMS SDK callback runs later and reads it to
     * build the bind token and to store the phone.
     */
    String account;
    /**
     * Null means login mode, where submit posts to the login endpoint. Non-null means the screen
     * binds a phone or email to this uid.
     */
    String userId = null;

    private LinearLayout passwordLayout;
    /**
     * 1 means the account already has a password, so the password fields stay hidden and no
     * password is sent. Any other value shows them and makes submit require a valid, confirmed
     * password.
     */
    private int hasPassword=1;
    /**
     * Static, so the values are shared by all instances of the activity. Both being non-null is
     * the condition used for initialising, choosing and unregistering the SMS SDK.
     */
    static String appKey;
    static String appSecret;
    /**
     * Sent with the SMS-SDK bind request and mixed into its token.
     */
    private String guid = null;
    /**
     * Chosen from the getsendtype reply on each phone send-code. At submit it decides between SDK
     * verification and the server's updateuserbangphone endpoint, and it stays false if no code
     * was requested.
     */
    boolean useSmsSdk = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset on each creation so onBackPressed never sees a stale success.
        bindSucceeded = false;
        setContentView(R.layout.user_fast_login);
        this.userId = getIntent().getStringExtra("user_id");
        this.guid = getIntent().getStringExtra("guid");
        this.updateType = getIntent().getIntExtra("update_phone_email", -1);
        // Defaults to 1, so the password section is hidden unless the caller says the account has
        // no password.
        this.hasPassword = getIntent().getIntExtra("haspwd", 1);
        passwordLayout = (LinearLayout) this.findViewById(R.id.password_layout);

        backButton = (ExtButton) this.findViewById(R.id.back_button);

        titleView = (TextView) this.findViewById(R.id.title_text);

        View help = this.findViewById(R.id.help);
        help.setVisibility(View.INVISIBLE);
        sendCodeButton =(Button)findViewById(R.id.send_code_button);
        submitButton = (Button) this.findViewById(R.id.submit_button);
        accountInput = (EditText) findViewById(R.id.account_input);
        codeInput =(EditText)findViewById(R.id.code_input);

        // passwordInput and confirmPasswordInput are looked up only in the else branch and stay
        // null otherwise. Every later read of them is guarded by a hasPassword check.
        if (hasPassword==1){
            this.passwordLayout.setVisibility(View.GONE);
            this.submitButton.setEnabled(true);
        } else {
            this.passwordLayout.setVisibility(View.VISIBLE);
            this.passwordInput = (EditText) this.findViewById(R.id.password_input);
            this.confirmPasswordInput = (EditText) this.findViewById(R.id.confirm_password_input);
            this.submitButton.setEnabled(false);
        }

        // Shows the soft keyboard on the account field 500 ms after creation, not at once.
        accountInput.postDelayed(new Runnable(){

            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(accountInput, 0);
            }

        }, 500);
        // Title and hints change only in binding mode. Phone binding keeps the layout's default
        // hints and only sets the title.
        if (userId != null) {
            if (this.updateType == 1) {
                titleView.setText("绑定手机号");
            } else if (this.updateType == 2) {
                titleView.setText("绑定邮箱");
                accountInput.setHint("请输入邮箱");
                codeInput.setHint("请输入邮箱验证码");
                // Switches the account field to an email keyboard for email binding.
                accountInput.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            }
        }

        submitButton.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        // A lookup failure leaves appInfo null, and the method then returns before touching the
        // SMS SDK. The click listeners are already set, so server-sent codes keep working.
        ApplicationInfo appInfo = null;
        try {
            appInfo = this.getPackageManager()
                    .getApplicationInfo(this.getPackageName(),
                            PackageManager.GET_META_DATA);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (appInfo == null || appInfo.metaData == null)
            return;
        this.appKey = appInfo.metaData.getString("APPKEY");
        this.appSecret = appInfo.metaData.getString("APPSECRET");
        if (appKey  == null || appSecret == null)
            return;
        SMSSDK.initSDK(this, appKey, appSecret  );
        // SDK callbacks are repacked into a Message (arg1 event, arg2 result, obj data) and posted
        // to smsEventHandler. That handler was created on the activity's thread, so its UI updates
        // run there.
        SMSSDK.registerEventHandler(new EventHandler() {
            public void afterEvent(int event, int result, Object data) {
                Message msg = new Message();
                msg.arg1 = event;
                msg.arg2 = result;
                msg.obj = data;
                smsEventHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Handles SMS SDK results. A completed code submission triggers the server bind, a completed
     * code request starts the countdown, and any failure prints the error and shows a toast.
     */
    Handler smsEventHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            int event = msg.arg1;
            int result = msg.arg2;
            Object data = msg.obj;
            Log.e("event", "event=" + event);
            if (result == SMSSDK.RESULT_COMPLETE) {
                if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                    // 绑定手机号的校验令牌：两次哈希并转小写
                    String md5String = HashUtil.md5("sample_"+guid+"_"+account+"_update").toLowerCase();
                    String token = HashUtil.md5(md5String).toLowerCase();
                    // This endpoint signals success with code 0, unlike the result == 1 convention
                    // of the other endpoints.
                    HttpUtil.postAsync("http://app.example/app/openapi/user/bindmobile", new TextResponseHandler(){
                        @Override
                        public void onSuccess(String response) {
                            try {
                                SafeJsonObject json = new SafeJsonObject(response);
                                if (json.getInt("code") == 0) {
                                    phoneUpdated = true;
                                    bindSucceeded = true;
                                    UserPrefs.getInstance();
                                    UserPrefs.setPhone(account);
                                    // With bindSucceeded now true, onBackPressed returns result 99
                                    // when the account had a password (hasPassword 1), else 98.
                                    onBackPressed();
                                } else {
                                    Dialogs.showToast(UserFastLogin.this, "", json.getString("message"), 1000);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new BasicNameValuePair("guid", guid), new BasicNameValuePair("mobile", account), new BasicNameValuePair("token", token),
                            // a null value is not sent: an account that has a password keeps it
                            new BasicNameValuePair("password", hasPassword == 1 ? null : HashUtil.md5(StringUtils.getText(passwordInput))));
                    // Shown as soon as the bind request is started, before the server has replied.
                    Dialogs.showToast(UserFastLogin.this, "", "手机号验证正确", 1000);
                }else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE){
                    // The send button stays disabled until countdownHandler receives 0, and submit
                    // is enabled now that a code is on its way.
                    sendCodeButton.setEnabled(false);
                    submitButton.setEnabled(true);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Posts 60 messages, 59 down to 0, one second apart. About 59 seconds
                            // after the first, the 0 message re-enables the button.
                            int i=59;
                            while (i>=0){
                                Message message = countdownHandler.obtainMessage();
                                message.what=1;
                                message.obj=i;
                                countdownHandler.sendMessage(message);
                                i--;
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }).start();
                    Dialogs.showToast(UserFastLogin.this, "", "发送成功", 1000);
                }
            } else {
                ((Throwable) data).printStackTrace();
                // Only a failed code request re-enables the send button. A failed code submission
                // leaves the buttons as they are.
                if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE)
                    sendCodeButton.setEnabled(true);
                Dialogs.showToast(UserFastLogin.this, "", "验证码错误", 1000);
            }
        }
    };


    /**
     * Reply handler for bindmail. On result 1 it stores the email and leaves through
     * onBackPressed, and it shows the server's data text whether or not the bind succeeded.
     */
    private TextResponseHandler emailCallback = new TextResponseHandler() {

        @Override
        public void onFailure(Throwable error) {
            Dialogs.showToast(UserFastLogin.this, "", "请求超时", 1000);
        }

        @Override
        public void onSuccess(String response) {
            try {
                SafeJsonObject json = new SafeJsonObject(response);
                if (1 == json.getInt("result")) {
                    bindSucceeded = true;
                    UserPrefs.getInstance();
                    UserPrefs.setEmail(email);
                    onBackPressed();
                }
                // Runs after onBackPressed on success too, so the toast is raised while the
                // activity is finishing.
                Dialogs.showToast(UserFastLogin.this, "", json.getString("data"), 1000);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Read by onBackPressed to return result 99. It is cleared there in the branch taken when the
     * account had a password or no bind succeeded.
     */
    boolean phoneUpdated = false;
    /**
     * Set by any successful bind. Together with hasPassword it chooses between the result-99/91
     * branch and the result-98 branch in onBackPressed.
     */
    boolean bindSucceeded = false;
    /**
     * Reply handler for updateuserbangphone. On result 1 it marks the phone bound, stores it and
     * leaves; otherwise it shows the server's data text.
     */
    private TextResponseHandler phoneCallback = new TextResponseHandler() {

        @Override
        public void onFailure(Throwable error) {
            Dialogs.showToast(UserFastLogin.this, "", "请求超时", 1000);
        }

        @Override
        public void onSuccess(String response) {
            try {
                SafeJsonObject json = new SafeJsonObject(response);
                if (1 == json.getInt("result")) {
                    phoneUpdated = true;
                    bindSucceeded = true;
                    UserPrefs.getInstance();
                    UserPrefs.setPhone(account);
                    onBackPressed();
                } else {
                    Dialogs.showToast(UserFastLogin.this, "", json.getString("data"), 1000);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Unregisters SDK handlers under the same key check that guarded registration in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (appKey == null || appSecret == null)
            return;
        SMSSDK.unregisterAllEventHandler();
    }



    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.send_code_button) {

            boolean ok = true;
            String acount = StringUtils.getText(this.accountInput);
            // At this stage either an email or a phone is accepted in any mode. Submit later
            // requires the specific kind for the current mode.
            if (!StringUtils.isEmail(acount) && !StringUtils.isPhone(acount)) {
                ok = false;
                Dialogs.showToast(this, "", "输入格式有误", 1000);
            }

            if (ok) {
                final String detail = StringUtils.getText(this.accountInput);
                // The send button is disabled before the request, and each failure or refusal path
                // re-enables it. That stops repeated requests while one is pending.
                codeInput.setFocusable(true);
                sendCodeButton.setEnabled(false);
                if (this.updateType == 1) {
                    useSmsSdk = false;
                    // The server decides how the phone code is delivered. Codes 1 and 2 are
                    // refusals carrying a message, and code 0 carries the channel in data.
                    HttpUtil.postAsync("http://app.example/app/openapi/user/getsendtype", new TextResponseHandler() {
                        @Override
                        public void onFailure(Throwable error) {
                            sendCodeButton.setEnabled(true);
                        }
                        @Override
                        public void onSuccess(String response) {
                            try {
                                SafeJsonObject json = new SafeJsonObject(response);
                                if (1==json.getInt("code")){
                                    sendCodeButton.setEnabled(true);
                                    Dialogs.showToast(UserFastLogin.this, "", json.getString("message"), 1000);
                                }else if (2 == json.getInt("code")){
                                    sendCodeButton.setEnabled(true);
                                    Dialogs.showToast(UserFastLogin.this, "", json.getString("message"), 1000);
                                }else if (json.getInt("code") == 0){
                                    // The SDK channel is used only when the server names "mob_sms"
                                    // and both keys were found. Otherwise the server's own
                                    // sendcode endpoint delivers the code.
                                    if ("mob_sms".equals(json.getString("data")) && appKey != null && appSecret != null){
                                        useSmsSdk = true;
                                    }else {
                                        useSmsSdk = false;
                                    }
                                    if (useSmsSdk){
                                        // The code is requested for the given number under country
                                        // code "86". The reply arrives in smsEventHandler as
                                        // EVENT_GET_VERIFICATION_CODE.
                                        SMSSDK.getVerificationCode("86", detail);
                                    } else {
                                        HttpUtil.postAsync("http://app.example/app/openapi/user/sendcode", new TextResponseHandler() {
                                                    @Override
                                                    public void onFailure(Throwable error) {
                                                        Dialogs.showToast(UserFastLogin.this, "", "请求超时", 1000);
                                                        sendCodeButton.setEnabled(true);
                                                    }
                                                    @Override
                                                    public void onSuccess(String response) {
                                                        try {
                                                            SafeJsonObject json = new SafeJsonObject(response);
                                                            // Success enables submit and starts the same 60-tick
                                                            // countdown used for SDK codes. A refusal re-enables
                                                            // the send button, and both cases show the server's
                                                            // data text.
                                                            if (1 == json.getInt("result")) {
                                                                sendCodeButton.setEnabled(false);
                                                                submitButton.setEnabled(true);
                                                                new Thread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        int i=59;
                                                                        while (i>=0){
                                                                            Message message = countdownHandler.obtainMessage();
                                                                            message.what=1;
                                                                            message.obj=i;
                                                                            countdownHandler.sendMessage(message);
                                                                            i--;
                                                                            try {
                                                                                Thread.sleep(1000);
                                                                            } catch (InterruptedException e) {
                                                                                e.printStackTrace();
                                                                            }
                                                                        }
                                                                    }
                                                                }).start();
                                                            }else {
                                                                sendCodeButton.setEnabled(true);
                                                            }
                                                            Dialogs.showToast(UserFastLogin.this,null ,json.getString("data"), 1000);
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                },
                                                new BasicNameValuePair("select", (userId == null) ? "3" : "2"),
                                                new BasicNameValuePair("value", detail));
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },new BasicNameValuePair("mob",detail));
                } else if (this.updateType == 2) {
                    // Email codes always come from the server, keyed by the user id and the typed
                    // address.
                    HttpUtil.postAsync("http://app.example/app/openapi/user/sendmail", new TextResponseHandler() {

                                @Override
                                public void onFailure(Throwable error) {
                                    Dialogs.showToast(UserFastLogin.this, "", "请求超时", 1000);
                                    sendCodeButton.setEnabled(true);
                                }

                                @Override
                                public void onSuccess(String response) {
                                    try {
                                        SafeJsonObject json = new SafeJsonObject(response);
                                        if (1 == json.getInt("result")) {
                                            sendCodeButton.setEnabled(false);
                                            submitButton.setEnabled(true);
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    int i=59;
                                                    while (i>=0){
                                                        Message message = countdownHandler.obtainMessage();
                                                        message.what=1;
                                                        message.obj=i;
                                                        countdownHandler.sendMessage(message);
                                                        i--;
                                                        try {
                                                            Thread.sleep(1000);
                                                        } catch (InterruptedException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }
                                            }).start();
                                        }else {
                                            sendCodeButton.setEnabled(true);
                                        }
                                        Dialogs.showToast(UserFastLogin.this,null ,json.getString("data"), 1000);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            },
                            new BasicNameValuePair("uid", this.userId),
                            new BasicNameValuePair("email", detail));
                }
            }
        } else if (id == R.id.submit_button) {
            // Password checks run only when the fields are shown. Both fields must be non-empty,
            // the password must pass isPassword, and the confirmation must match it exactly.
            if (!(hasPassword==1)){
                String password = StringUtils.getText(this.passwordInput);
                if(StringUtils.isEmpty(this.passwordInput)
                        || StringUtils.isEmpty(this.confirmPasswordInput)){
                    Dialogs.showToast(UserFastLogin.this, "", getString(R.string.password_invalid), 1000);
                    return;
                }else if (!StringUtils.isPassword(password)){
                    Dialogs.showToast(UserFastLogin.this, "", getString(R.string.password_invalid), 1000);
                    return;
                }else if ( !(password.equals(StringUtils.getText(this.confirmPasswordInput)))){
                    Dialogs.showToast(UserFastLogin.this, "", getString(R.string.password_mismatch), 1000);
                    return;
                }
            }
            String value = StringUtils.getText(this.accountInput);
            if (StringUtils.isEmpty(this.accountInput)) {
                Dialogs.showToast(UserFastLogin.this, "", getString(R.string.account_empty), 1000);
            } else if (updateType !=2 && !StringUtils.isPhone(value)) {
                Dialogs.showToast(UserFastLogin.this, "", getString(R.string.phone_invalid), 1000);
            } else if (updateType == 2 && !StringUtils.isEmail(value)) {
                Dialogs.showToast(UserFastLogin.this, "", getString(R.string.email_invalid), 1000);
            } else if (StringUtils.isEmpty(codeInput)) {
                Dialogs.showToast(UserFastLogin.this, "", "验证码为空,无法提交", 1000);
            } else {
                // The code is trimmed here, while isEmpty at 432 only rejected an empty field.
                String verify = this.codeInput.getText().toString().trim();
                if (userId == null){
                    // Login mode: the account and code are verified with select "3". On result 1
                    // the returned token is passed to the details screen and this activity
                    // finishes, and the server's data text is shown either way.
                    HttpUtil.postAsync("http://app.example/app/openapi/user/yanshoujima", new TextResponseHandler() {
                                @Override
                                public void onFailure(Throwable error) {
                                    Dialogs.showToast(UserFastLogin.this, "", "请求超时", 1000);
                                }

                                @Override
                                public void onSuccess(String response) {
                                    try {
                                        SafeJsonObject json = new SafeJsonObject(response);
                                        if (1 == json.getInt("result")) {
                                            //进入详情页面
                                            Intent intent = new Intent(UserFastLogin.this, UserDetailsActivity.class);
                                            intent.putExtra("会员token", json.getString("token"));
                                            startActivity(intent);
                                            finish();
                                        }
                                        Dialogs.showToast(UserFastLogin.this,null ,json.getString("data"), 1000);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            },
                            new BasicNameValuePair("select", "3"),
                            new BasicNameValuePair("login",value),
                            new BasicNameValuePair("verify", verify));
                } else if (this.updateType == 1) {
                    // Stored before verification because the SMS SDK reports back asynchronously
                    // and smsEventHandler reads account then.
                    this.account = value;
                    if (useSmsSdk){
                        // The outcome arrives in smsEventHandler as
                        // EVENT_SUBMIT_VERIFICATION_CODE, which then posts the bindmobile request.
                        SMSSDK.submitVerificationCode("86", value, verify);
                    } else {
                        if (hasPassword == 1){
                            // Both branches post to the same endpoint. The second adds the MD5
                            // hash of the new password for accounts without one.
                            HttpUtil.postAsync("http://app.example/app/openapi/user/updateuserbangphone", this.phoneCallback,
                                    new BasicNameValuePair("uid", this.userId),
                                    new BasicNameValuePair("value", value),
                                    new BasicNameValuePair("verify", verify));
                        }
                        else {
                            HttpUtil.postAsync("http://app.example/app/openapi/user/updateuserbangphone", this.phoneCallback,
                                    new BasicNameValuePair("uid", this.userId),
                                    new BasicNameValuePair("value", value),
                                    new BasicNameValuePair("verify", verify),
                                    new BasicNameValuePair("password", HashUtil.md5(StringUtils.getText(this.passwordInput))));
                        }
                    }
                } else if (this.updateType == 2) {
                    // Stored before the request so emailCallback can save it and onBackPressed can
                    // test it.
                    this.email = value;
                    if (hasPassword == 1){
                        HttpUtil.postAsync("http://app.example/app/openapi/user/bindmail", this.emailCallback,
                                new BasicNameValuePair("uid", this.userId),
                                new BasicNameValuePair("verify", verify),
                                new BasicNameValuePair("email", value));
                    }
                    else {
                        HttpUtil.postAsync("http://app.example/app/openapi/user/bindmail", this.emailCallback,
                                new BasicNameValuePair("uid", this.userId),
                                new BasicNameValuePair("verify", verify),
                                new BasicNameValuePair("email", value),
                                new BasicNameValuePair("password", HashUtil.md5(StringUtils.getText(this.passwordInput))));
                    }
                }
            }
        } else if (id == R.id.back_button) {
            this.onBackPressed();
        }
    }

    /**
     * Turns countdown ticks (what 1, obj the seconds left) into button text. For example, obj 42
     * gives "42" followed by the countdown suffix, and 0 restores the get-code label and
     * re-enables the button.
     */
    Handler countdownHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what==1 ){
                // obj arrives as a boxed int and is read back through its string form.
                int time  = Integer.parseInt(msg.obj.toString());
                sendCodeButton.setText(time+getString(R.string.countdown_suffix));
                if (time==0){
                    sendCodeButton.setText(R.string.get_code);
                    sendCodeButton.setEnabled(true);
                }
            }
        }
    };

    @Override
    public void onBackPressed() {
        // The first branch runs when the account had a password or no bind succeeded, and returns
        // 99 for a bound phone or 91 for a valid email. If both apply, the later setResult call
        // leaves 91. The else branch runs only when the account had no password and a bind
        // succeeded, and it returns 98.
        if ((hasPassword == 1) || (!bindSucceeded)) {
            Intent intent = new Intent(this, UserDetailsActivity.class);
            if (phoneUpdated) {
                // The intent only names the details screen and carries no extras, so the caller
                // learns the outcome from the result code.
                setResult(99, intent);
            }

            if (StringUtils.isEmail(email)) {
                setResult(91, intent);
            }

            // Clears the binding state before leaving so a reused instance starts without it.
            userId = null;
            phoneUpdated = false;
            super.onBackPressed();
            finish();
        } else {
            // Reports that a password-less account finished binding. bindSucceeded is cleared
            // after the default back handling has run.
            setResult(98);
            super.onBackPressed();
            bindSucceeded = false;
        }
    }
}
