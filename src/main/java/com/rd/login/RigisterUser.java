/*
 * Runs a registration screen in one of two modes, picked by the launching intent's "type" extra. A
 * value of 0 shows an email form that is submitted in a single request. Any other value shows a
 * three-step phone flow. That flow is a state machine kept in step: onClick advances it,
 * onBackPressed rewinds it and onRestoreInstanceState resets it to the code step. Verification
 * codes are sent and checked either through SMSSDK, whose callbacks reach the views through
 * eventHandler, or through the app's own HTTP endpoints; checkSendType picks the channel for each
 * attempt and records it in useSmsSdk. Both channels drive the same view transitions and the same
 * background countdown that feeds countdownHandler.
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
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.rd.util.HashUtil;
import com.rd.dialog.Dialogs;
import com.rd.dialog.Logger2;
import com.rd.dialog.AppUtils;
import com.rd.dialog.StringUtils;
import com.rd.user.UserPrefs;
import com.rd.user.UserSession;
import com.rd.net2.HttpUtil;
import com.rd.net2.TextResponseHandler;
import com.rd.net2.SafeJsonObject;
import com.landerix.lib.R;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

/**
 * Serves as its own click listener; onClick dispatches on the view id to the email submit button,
 * the phone flow's next button or the title-right countdown view.
 */
public class RigisterUser extends Activity implements View.OnClickListener {

    /**
     * These email-mode fields are looked up only when isRegister is true and stay null in phone
     * mode.
     */
    EditText usernameInput;
    private EditText emailInput;
    private EditText passwordInput;
    private EditText confirmPasswordInput;
    private Button registerButton;
    /**
     * True when the intent's "type" extra is 0 or missing; set once in onCreate, it decides which
     * layout section and which click and back paths are live.
     */
    private boolean isRegister = true;
    /**
     * Phone number taken at step 0 and reused to verify, resend and register; it is saved and
     * restored across recreation.
     */
    private String phoneNumber;
    /**
     * One field serves all three phone steps; its hint and input type are swapped so it takes the
     * number, then the code, then the password.
     */
    EditText phoneInput;
    EditText repeatPasswordInput;//重复密码
    /**
     * Doubles as the resend button: it is disabled while counting down and becomes clickable when
     * the count reaches 0.
     */
    TextView countdownView;//倒计时
    /**
     * Step indicators; exactly one of the three is checked for the current step.
     */
    CheckedTextView phoneTab;
    CheckedTextView passwordTab;
    CheckedTextView verifyTab;
    LinearLayout phoneLayout;
    TextView hintView;
    Button nextButton;
    /**
     * Both managers come from the same system service in onCreate; only softInputManager is used
     * to raise the keyboard.
     */
    InputMethodManager softInputManager;
    InputMethodManager inputManager;

    private CheckBox agreeCheckBox;
    private TextView agreementLink;
    /**
     * Static, and read again from manifest meta-data in every onCreate; both must be non-null for
     * the SDK to be initialised, chosen in checkSendType and unregistered in onDestroy.
     */
    private static String appKey;
    private static String appSecret;

    /**
     * Set on each send attempt by checkSendType; at steps 1 and 2 it decides whether SMSSDK or the
     * HTTP endpoints are used.
     */
    private boolean useSmsSdk = false;
    /**
     * Receives SMSSDK callbacks that smsHandler in onCreate re-posts as Messages, so all view
     * changes here run in handleMessage on this Handler's thread rather than in afterEvent.
     */
    Handler eventHandler = new Handler() {
        @Override
        public final void handleMessage(Message message) {
            super.handleMessage(message);
            // arg1 carries the SDK event, arg2 its result and obj its data, exactly as packed in
            // afterEvent.
            int event = message.arg1;

            int result = message.arg2;
            Object data = message.obj;
            Log.e("event", "event=" + event);
            // Only a result of -1 is handled as success; any other result casts obj to Throwable
            // and shows the wrong-code toast.
            if (result == -1) {
                // Event 3 arrives after submitVerificationCode at step 1 and performs the same
                // move to the password step as the HTTP verify branch in onClick.
                if (event == 3) {
                    verifyTab.setChecked(false);
                    passwordTab.setChecked(true);
                    countdownView.setText("");
                    countdownView.setVisibility(View.INVISIBLE);
                    phoneInput.setText("");
                    phoneInput.setHint(R.string.hint_password);
                    // From here the shared field takes a masked password, and the repeat field is
                    // shown next to it for the match check.
                    phoneInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    repeatPasswordInput.setVisibility(View.VISIBLE);
                    hintView.setVisibility(View.GONE);
                    nextButton.setText(R.string.register);

                    // With step at 2, the next click of nextButton runs the password validation
                    // and registration branch.
                    step = 2;
                    Dialogs.showToast(RigisterUser.this, "", "手机号验证正确", 1000);
                } else if (event == 2) {
                    // Shows 60 at once; the thread below then posts 59 down to 0, one value per
                    // second.
                    countdownView.setText("60" + getString(R.string.seconds));
                    countdownView.setVisibility(View.VISIBLE);
                    countdownView.setEnabled(false);
                    phoneTab.setChecked(false);
                    verifyTab.setChecked(true);
                    phoneLayout.setVisibility(View.GONE);
                    // Numeric keyboard for the code; step 1 is what routes the next click to code
                    // verification.
                    phoneInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    step = 1;
                    phoneInput.setText("");
                    phoneInput.setHint(R.string.hint_verify_code);
                    nextButton.setText(R.string.verify);
                    hintView.setText("验证码已发送至" + StringUtils.maskPhone(phoneNumber));
                    hintView.setVisibility(View.VISIBLE);
                    // Sends one message per second to countdownHandler, 60 in all; for example,
                    // about 59 seconds after the send, the value 0 arrives and re-enables the
                    // resend view.
                    new Thread(new Runnable() {
                        public void run() {
                            for (int i = 59; i >= 0; i--) {
                                Message message = countdownHandler.obtainMessage();
                                message.obj = i;
                                countdownHandler.sendMessage(message);
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }).start();
                    Dialogs.showToast(RigisterUser.this, "", "发送成功", 1000);
                }
            } else {
                ((Throwable) data).printStackTrace();
                Dialogs.showToast(RigisterUser.this, "", "验证码错误", 1000);

            }
        }
    };

    /**
     * Stays -1 in email mode, where the phone branches of onClick and onBackPressed are never
     * reached; phone mode starts at 0.
     */
    int step = -1;//0输入手机号 1输入验证码 2设置密码

    /**
     * Consumes the countdown thread's integers, which arrive boxed in obj and are parsed back from
     * their string form.
     */
    Handler countdownHandler = new Handler() {
        @Override
        public final void handleMessage(Message message) {
            int i = Integer.parseInt(message.obj.toString());

            // At 0 the view becomes clickable again and shows the resend text; onClick then
            // resends only while step is still 1.
            if (i == 0) {
                countdownView.setEnabled(true);
                countdownView.setText(R.string.resend_code);
            } else {
                countdownView.setText(i + getString(R.string.seconds));
            }
        }
    };

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.register_user);
        // A missing "type" extra defaults to 0, so the email form is the default mode.
        isRegister = (0 == getIntent().getIntExtra("type", 0));
        inputManager = (InputMethodManager) RigisterUser.this.getSystemService(Context.INPUT_METHOD_SERVICE);

        TextView head = (TextView) findViewById(R.id.title_text);
        head.setText("注册");
        countdownView = (TextView) findViewById(R.id.title_right);
        countdownView.setOnClickListener(this);
        countdownView.setVisibility(View.INVISIBLE);
        softInputManager = (InputMethodManager) RigisterUser.this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Only the chosen section is made visible, and the other section's views are never looked
        // up.
        if (isRegister) {
            findViewById(R.id.email_register_layout).setVisibility(View.VISIBLE);
            usernameInput = (EditText) findViewById(R.id.register_username);
            emailInput = (EditText) findViewById(R.id.register_email);
            passwordInput = (EditText) findViewById(R.id.register_password);
            confirmPasswordInput = (EditText) findViewById(R.id.register_confirm_password);
            registerButton = (Button) findViewById(R.id.register_button);
            registerButton.setOnClickListener(RigisterUser.this);
            if (softInputManager != null) {
                // Waits 500 ms after setContentView before focusing the username field and
                // requesting the soft keyboard.
                usernameInput.postDelayed(new Runnable() {
                    public final void run() {
                        usernameInput.requestFocus();
                        softInputManager.showSoftInput(usernameInput, 0);
                    }
                }, 500);
            }
            usernameInput.setInputType(InputType.TYPE_CLASS_TEXT);
            emailInput.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            confirmPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
            // Enters the phone state machine at its first step.
            step = 0;//输入手机号码
            findViewById(R.id.phone_register_layout).setVisibility(View.VISIBLE);
            phoneInput = (EditText) findViewById(R.id.phone_input);
            nextButton = (Button) findViewById(R.id.next_button);
            phoneTab = (CheckedTextView) findViewById(R.id.phone_step);
            phoneTab.setChecked(true);
            repeatPasswordInput = (EditText) findViewById(R.id.repeat_password);
            verifyTab = (CheckedTextView) findViewById(R.id.verify_step);
            passwordTab = (CheckedTextView) findViewById(R.id.password_step);
            nextButton.setOnClickListener(this);
            hintView = (TextView) findViewById(R.id.sent_hint);
            if (softInputManager != null) {
                // Same delayed focus and keyboard request as the email branch, aimed at the shared
                // phone field.
                phoneInput.postDelayed(new Runnable() {
                    public final void run() {
                        phoneInput.requestFocus();
                        softInputManager.showSoftInput(phoneInput, 0);
                    }
                }, 500);
            }
            // Pre-filled from StringUtils.getPhoneNumber; the user can still edit it before step 0
            // is submitted.
            phoneInput.setText(StringUtils.getPhoneNumber(this));
            phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
        }
        // Looked up in both modes, but only the phone flow toggles its visibility.
        phoneLayout = (LinearLayout) findViewById(R.id.phone_layout);

        // The agreement box gates the email submit and every phone step before any field is
        // checked.
        agreeCheckBox = (CheckBox) findViewById(R.id.agree_checkbox);
        agreementLink = (TextView) findViewById(R.id.agreement_link);
        agreementLink.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(RigisterUser.this, AgreeShow.class));
            }
        });

        // The on-screen back button goes through onBackPressed, so in phone mode it rewinds a step
        // rather than closing.
        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Manifest meta-data supplies the SMSSDK key pair; if either key is absent, the SDK is
        // never initialised or registered and checkSendType always falls back to HTTP.
        ApplicationInfo appInfo = null;
        try {
            appInfo = RigisterUser.this.getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        appKey = appInfo.metaData.getString("APPKEY");
        appSecret = appInfo.metaData.getString("APPSECRET");
        if (appKey != null && appSecret != null) {
            SMSSDK.initSDK(this, appKey, appSecret);
            // Repacks each SDK callback's event, result and data into a Message for eventHandler.
            EventHandler smsHandler = new EventHandler() {
                @Override
                public final void afterEvent(int event, int result, Object data) {
                    Message message = new Message();
                    message.arg1 = event;
                    message.arg2 = result;
                    message.obj = data;
                    eventHandler.sendMessage(message);
                }
            };
            SMSSDK.registerEventHandler(smsHandler); //注册短信回调
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Uses the same key check as onCreate, so handlers are unregistered only when they were
        // registered.
        if (appKey != null && appSecret != null) {
            SMSSDK.unregisterAllEventHandler();
        }

    }

    /**
     * In phone mode, back walks the step machine: step 1 returns to phone entry, step 2 jumps
     * straight back to phone entry, and only step 0 or any other value closes the activity.
     */
    @Override
    public void onBackPressed() {
        if (isRegister) {
            super.onBackPressed();
        } else {
            switch (step) {
                case 0:
                    super.onBackPressed();
                    break;
                case 1://验证码
                    // Restores the phone-entry views without clearing phoneInput, so whatever was
                    // typed as the code stays in the field.
                    phoneInput.setHint(R.string.hint_phone);
                    phoneTab.setChecked(true);
                    verifyTab.setChecked(false);
                    countdownView.setVisibility(View.INVISIBLE);
                    nextButton.setText(R.string.get_code);
                    phoneLayout.setVisibility(View.VISIBLE);
                    hintView.setVisibility(View.GONE);
                    phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
                    // Goes from 1 to 0, so the next click requests a code again.
                    step--;
                    break;
                case 2://密码
                    // Also resets the countdown label and hides the repeat field; verifyTab needs
                    // no change because it is already unchecked at step 2.
                    countdownView.setText(R.string.get_code);
                    countdownView.setVisibility(View.INVISIBLE);
                    repeatPasswordInput.setVisibility(View.GONE);
                    phoneInput.setHint(R.string.hint_phone);
                    passwordTab.setChecked(false);
                    phoneTab.setChecked(true);
                    nextButton.setText(R.string.get_code);
                    phoneLayout.setVisibility(View.VISIBLE);
                    step = 0;
                    phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
                    break;
                default:
                    super.onBackPressed();
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.register_button) { // 注册
            // Checks run in this order: agreement, empty fields, email format, password rule, then
            // match. The first failure shows its toast and nothing is sent.
            if (!agreeCheckBox.isChecked()) {
                Dialogs.showToast(this, "", "请同意协议", 1000);
            } else if (StringUtils.isEmpty(usernameInput)
                    || StringUtils.isEmpty(emailInput)) {
                Dialogs.showToast(this, "", "用户名、邮箱均不能为空", 1000);
            } else {
                String email = StringUtils.getTrimmedText(emailInput);

                if (!StringUtils.isEmail(email)) {
                    Dialogs.showToast(this, "", getString(R.string.invalid_email), 1000);
                } else {
                    // The password is read untrimmed, unlike the username and email, so spaces
                    // count toward the rule and the match.
                    String password = StringUtils.getText(passwordInput);
                    if (!StringUtils.isValidPassword(password)) {
                        Dialogs.showToast(this, "", getString(R.string.invalid_password), 1000);
                    } else {
                        String repeat = StringUtils.getText(confirmPasswordInput);

                        if (!repeat.equals(password)) {
                            Dialogs.showToast(this, "", getString(R.string.password_mismatch), 1000);
                        } else {
                            String username = StringUtils.getTrimmedText(usernameInput);
                            // Only the hash of the password is sent, never the typed text.
                            String md5Password = HashUtil.hash(password);

                            // Posts select=2 with value=email, the name, the hashed password and a
                            // device id. A result of 1 means success, and data holds the message
                            // toasted in both cases.
                            HttpUtil.postAsync("http://app.example/openapi/user/firstretrieve", new TextResponseHandler() {
                                        @Override
                                        public void onFailure(Throwable error) {
                                            AppUtils.showMessage(RigisterUser.this, "请求超时");
                                        }

                                        @Override
                                        public void onSuccess(String responseJson) {
                                            try {
                                                SafeJsonObject json = new SafeJsonObject(responseJson);
                                                int result = json.getInt("result");
                                                if (1 == result) {
                                                    String data = json.getString("data");
                                                    Dialogs.showToast(RigisterUser.this, "", data, 1000);
                                                    Intent intent = new Intent(RigisterUser.this,
                                                            UserLogin.class);
                                                    // FLAG_ACTIVITY_CLEAR_TOP brings an existing
                                                    // UserLogin to the front and drops the activities
                                                    // above it; stored user info is then cleared before
                                                    // this screen finishes.
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    startActivity(intent);

                                                    UserPrefs.getInstance().clearUserInfo();

                                                    RigisterUser.this.finish();
                                                } else {
                                                    String data = json.getString("data");
                                                    Dialogs.showToast(RigisterUser.this, "", data, 1000);
                                                }
                                            } catch (JSONException e) {
                                                // A malformed reply is only logged, so the user sees
                                                // no toast.
                                                e.printStackTrace();
                                            }

                                        }
                                    },
                                    new BasicNameValuePair("select", Integer.toString(2)),
                                    new BasicNameValuePair("value", email),
                                    new BasicNameValuePair("name", username),
                                    new BasicNameValuePair("password", md5Password),
                                    new BasicNameValuePair("machine", AppUtils.getDeviceId2(this)));
                        }
                    }
                }
            }
        } else if (id == R.id.next_button) {
            // The agreement is checked before any step's own validation.
            if (!agreeCheckBox.isChecked()) {
                Dialogs.showToast(this, "", "请同意协议", 1000);
                return;
            }
            // holds the phone number, the code or the password depending on the step
            String input = StringUtils.getTrimmedText(phoneInput);
            // Steps 0 and 1 require a non-empty field, checked on the view itself, and step 0 also
            // requires a number that passes StringUtils.isPhoneNumber.
            if (step != 2) {
                if (StringUtils.isEmpty(phoneInput)) {
                    String errMsg = "";
                    if (step == 0) {
                        errMsg = "手机号异常";
                    } else if (step == 1) {
                        errMsg = "验证码不能为空";
                    }
                    Dialogs.showToast(this, "", errMsg, 1000);
                    return;
                } else {
                    if (step == 0 && !StringUtils.isPhoneNumber(input)) { //手机号错误
                        Dialogs.showToast(this, "", getString(R.string.invalid_phone), 1000);
                        return;
                    }
                }

            } else if (step == 2) { //注册设置密码和确认密码
                // Step 2 rereads the field untrimmed, so the password must equal the repeat field
                // exactly, including spaces.
                input = StringUtils.getText(phoneInput);
                String confirmPass = StringUtils.getText(repeatPasswordInput);
                if (!StringUtils.isValidPassword(input)) {
                    Dialogs.showToast(this, "", getString(R.string.invalid_password), 1000);
                    return;
                }
                if (!confirmPass.equals(input)) {
                    Dialogs.showToast(this, "", getString(R.string.password_mismatch), 1000);
                    return;
                }
            }
            // phoneNumber is set only here and in onRestoreInstanceState, so the later steps and
            // the resend use the number that requested the code.
            if (step == 0) { //获取验证码
                phoneNumber = input;
                // Does not change step itself; step becomes 1 only when a send succeeds, either in
                // the sendcode callback or at event 2 in eventHandler.
                checkSendType(input);

            } else if (step == 1) {
                // useSmsSdk reflects the last checkSendType reply; on the SDK path the verdict
                // arrives later as event 3 or an error in eventHandler.
                if (useSmsSdk) {
                    SMSSDK.submitVerificationCode("86", phoneNumber, input);
                } else {
                    // Posts select=3 with the number and code. A result of 1 advances to step 2,
                    // and the server's data message is toasted whether or not the code passed.
                    HttpUtil.postAsync("http://app.example/openapi/user/yanshoujima", new TextResponseHandler() {
                                @Override
                                public void onSuccess(String responseJson) {
                                    try {
                                        SafeJsonObject json = new SafeJsonObject(responseJson);
                                        if (1 == json.getInt("result")) {
                                            verifyTab.setChecked(false);
                                            passwordTab.setChecked(true);
                                            countdownView.setText("");
                                            countdownView.setVisibility(View.INVISIBLE);
                                            phoneInput.setText("");
                                            phoneInput.setHint(R.string.hint_password);
                                            phoneInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                                            repeatPasswordInput.setVisibility(View.VISIBLE);
                                            hintView.setVisibility(View.GONE);
                                            nextButton.setText(R.string.register);
                                            step = 2;
                                        }
                                        String message = json.getString("data");
                                        Dialogs.showToast(RigisterUser.this, "", message, 1000);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            },
                            new BasicNameValuePair("select", "3"),
                            new BasicNameValuePair("login", phoneNumber),
                            new BasicNameValuePair("verify", input));
                }
            } else if (step == 2) {
                // Copied into finals for the callbacks; the password is hashed once, and that same
                // hash is sent and later used to log in.
                final String phone = phoneNumber;
                final String md5Passwd = HashUtil.hash(input);
                if (useSmsSdk) {
                    // Token for the register endpoint: the string is hashed and lowercased, then
                    // hashed and lowercased again. For example, phone 13800000000 gives the input
                    // demo_13800000000_register.
                    String signType = "demo_" + phone + "_register";
                    String sign = HashUtil.hash(HashUtil.hash(signType).toLowerCase()).toLowerCase();
                    HttpUtil.postAsync("http://app.example/openapi/user/register", new TextResponseHandler() {
                                @Override
                                public void onSuccess(String responseJson) {
                                    try {
                                        SafeJsonObject json = new SafeJsonObject(responseJson);
                                        // This endpoint reports success as code 0 and puts errors
                                        // in message, unlike the result/data shape of the other
                                        // endpoints here.
                                        int result = json.getInt("code");
                                        if (0 == result) {
                                            // Success logs in directly with the same phone and
                                            // hashed password instead of returning to UserLogin.
                                            UserSession.loginWithPassword(false, RigisterUser.this, phone, md5Passwd, 6);
                                        } else {
                                            String message = json.getString("message");
                                            Dialogs.showToast(RigisterUser.this, "", message, 1000);
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            },
                            new BasicNameValuePair("username", phone), new BasicNameValuePair("nickname", "秀友"),
                            new BasicNameValuePair("password", md5Passwd), new BasicNameValuePair("token", sign));
                } else {
                    // When the code came over HTTP, the password is set through this endpoint with
                    // value=phone; a result of 1 leads to the same direct login.
                    HttpUtil.postAsync("http://app.example/openapi/user/resetpassword", new TextResponseHandler() {
                        @Override
                        public void onSuccess(String responseJson) {
                            try {
                                SafeJsonObject json = new SafeJsonObject(responseJson);
                                int result = json.getInt("result");
                                if (1 == result) {
                                    UserSession.loginWithPassword(false, RigisterUser.this, phone, md5Passwd, 6);
                                } else {
                                    String message = json.getString("data");
                                    Dialogs.showToast(RigisterUser.this, "", message, 1000);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new BasicNameValuePair("value", phone), new BasicNameValuePair("password", md5Passwd));
                }
            }
        } else if (id == R.id.title_right) {
            Logger2.log("right---", "xxxxxxxxxx");
            // Resends only in phone mode at step 1; the view stays disabled until countdownHandler
            // receives 0, so clicks during the countdown do nothing.
            if (!isRegister) {
                if (step == 1) {
                    checkSendType(phoneNumber);
                }
            }
        }

    }

    /**
     * Asks the server how to deliver a code to phone_num, then sends it through SMSSDK or the
     * sendcode endpoint. useSmsSdk is reset first, so a failed or unanswered query leaves the HTTP
     * path selected for steps 1 and 2. Codes 1 and 2 only toast the server message; code 0 picks
     * the channel from data.
     */
    private void checkSendType(final String phone_num) {
        useSmsSdk = false;
        HttpUtil.postAsync("http://app.example/openapi/user/getsendtype", new TextResponseHandler() {
                    @Override
                    public void onSuccess(String responseJson) {
                        try {
                            SafeJsonObject json = new SafeJsonObject(responseJson);
                            if (1 == json.getInt("code")) {
                                String message = json.getString("message");
                                Dialogs.showToast(RigisterUser.this, "", message, 1000);
                            } else if (2 == json.getInt("code")) {
                                String message = json.getString("message");
                                Dialogs.showToast(RigisterUser.this, "", message, 1000);
                            } else if (json.getInt("code") == 0) {
                                String data = json.getString("data");
                                // The SDK is chosen only when data is mob_sms and both manifest
                                // keys were present; otherwise HTTP is used even if the server
                                // named the SDK.
                                if ("mob_sms".equals(data) && appKey != null && appSecret != null) {
                                    useSmsSdk = true;
                                } else {
                                    useSmsSdk = false;
                                }

                                if (useSmsSdk) {
                                    // The outcome comes back asynchronously as event 2, or as an
                                    // error, in eventHandler.
                                    SMSSDK.getVerificationCode("86", phone_num);
                                } else {
                                    // Posts select=1 with the number; a result of 1 runs the same
                                    // step-1 transition and 60-second countdown as event 2 in
                                    // eventHandler.
                                    HttpUtil.postAsync("http://app.example/openapi/user/sendcode", new TextResponseHandler() {
                                                @Override
                                                public void onSuccess(String dataJson) {
                                                    try {
                                                        SafeJsonObject json = new SafeJsonObject(dataJson);
                                                        if (1 == json.getInt("result")) {
                                                            countdownView.setText("60"
                                                                    + getString(R.string.seconds));
                                                            countdownView.setVisibility(View.VISIBLE);
                                                            countdownView.setEnabled(false);
                                                            phoneTab.setChecked(false);
                                                            verifyTab.setChecked(true);
                                                            phoneLayout.setVisibility(View.GONE);

                                                            phoneInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                                                            step = 1;
                                                            phoneInput.setText("");
                                                            phoneInput.setHint(R.string.hint_verify_code);
                                                            nextButton.setText(R.string.verify);
                                                            // phone_num equals phoneNumber for both callers, the
                                                            // step 0 click and the resend click.
                                                            hintView.setText("验证码已发送至" + StringUtils.maskPhone(phone_num));
                                                            hintView.setVisibility(View.VISIBLE);
                                                            new Thread(new Runnable() {
                                                                public void run() {
                                                                    for (int i = 59; i >= 0; i--) {
                                                                        Message message = countdownHandler.obtainMessage();
                                                                        message.obj = i;
                                                                        countdownHandler.sendMessage(message);
                                                                        try {
                                                                            Thread.sleep(1000);
                                                                        } catch (InterruptedException e) {
                                                                            e.printStackTrace();
                                                                        }
                                                                    }
                                                                }
                                                            }).start();
                                                        }
                                                        // The data message is toasted on success and failure
                                                        // alike.
                                                        String message = json.getString("data");
                                                        Dialogs.showToast(RigisterUser.this, "", message, 1000);
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            },
                                            new BasicNameValuePair("select", "1"),
                                            new BasicNameValuePair("value", phone_num));
                                }
                            }
                        } catch (JSONException e) {
                            // A malformed reply is only logged, leaving step and useSmsSdk
                            // unchanged.
                            e.printStackTrace();
                        }
                    }
                },
                new BasicNameValuePair("mob", phone_num));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the phone number is saved; step and the view states are rebuilt in
        // onRestoreInstanceState.
        outState.putString("phone", phoneNumber);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate has bound the views. In phone mode it always lands on step 1 with
        // the resend view disabled, whatever step was showing before recreation.
        super.onRestoreInstanceState(savedInstanceState);
        if (!isRegister) {
            phoneNumber = savedInstanceState.getString("phone");
            step = 1;
            countdownView.setText(R.string.resend_code);
            countdownView.setVisibility(View.VISIBLE);
            countdownView.setEnabled(false);
            phoneTab.setChecked(false);
            verifyTab.setChecked(true);
            phoneInput.setText("");
            phoneLayout.setVisibility(View.GONE);
            phoneInput.setHint(R.string.hint_verify_code);
            nextButton.setText(R.string.verify);
            phoneInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            // phoneNumber is null if recreation happened before step 0 was submitted; the hint
            // text is then left unchanged but still shown.
            if (phoneNumber != null) {
                hintView.setText("验证码已发送至" + StringUtils.maskPhone(phoneNumber));
            }
            hintView.setVisibility(View.VISIBLE);
        }
    }
}
