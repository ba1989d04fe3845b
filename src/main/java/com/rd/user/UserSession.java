/*
 * Static helper for account sessions: password and token login, turning the server's token check
 * reply into a UserInfo, clearing the session, and sending score, location, config and social
 * requests. A password login goes through loginWithPassword and then either loginFromToken or
 * openUserDetails. loginFromToken and autoLogin call fetchUserInfo, which parses the reply on a
 * TaskExecutor thread and posts Login* runnables to the main looper. Nearly every request reads
 * the guid, token or session state from the UserPrefs singleton, so these calls assume a saved
 * session; several send nothing unless isLoggedIn() is true.
 */
package com.rd.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;

import com.rd.util.HashUtil;
import com.rd.callback.Listener;
import com.rd.chat.ChatHelper;
import com.rd.dialog.AppUtils;
import com.rd.dialog.Logger2;
import com.rd.dialog.Dialogs;
import com.rd.dialog.TaskExecutor;
import com.rd.discuss.CacheManager;
import com.rd.location.LocationHelper;
import com.rd.login.UserDetailsActivity;
import com.rd.login.UserLogin;
import com.rd.model.ConfigType;
import com.rd.model.UserInfoLoadListener;
import com.rd.model.VideoPlatform;
import com.rd.net2.FileUploader;
import com.rd.net2.HttpUtil;
import com.rd.net2.SafeJsonObject;
import com.rd.net2.TextResponseHandler;
import com.tencent.android.tpush.XGPushConfig;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录管理帮助类
 */
public final class UserSession {

    /**
     * 上下文,用来覆盖上一个的上下文
     */
    private static Context appContext;

    /**
     * 自动登录
     *
     * @param context 上下文
     */
    public static void autoLogin(Context context) {
        Logger2.log("useratuologin", "自动登录");
        // Stored so that tokenListener can call autoLogin later without a context of its own; each
        // call replaces the previous value, and autoLoginThen writes it too.
        appContext = context;
        String token = UserPrefs.getInstance().getToken();
        // Returns without any request unless the prefs report a login and hold a non-empty token.
        if (!UserPrefs.getInstance().isLoggedIn()
                || TextUtils.isEmpty(token))
            return;

        // The listener runs on the main thread through the Login* runnables. Code 2 and unknown
        // codes reach otherdata() and are dropped here, and code 4 clears the session without
        // opening the login screen.
        fetchUserInfo(context, token, new UserInfoLoadListener() {

            @Override
            public void otherdata(String message) {

            }

            @Override
            public void getUser(UserInfo userInfo, boolean isNew) {
                // Rebinds Sina Weibo in ShareSDK from the parsed accounts, then submits a WELCOME
                // score, which shows a greeting toast.
                restoreSinaWeibo(userInfo);
                showWelcome(context);
            }

            @Override
            public void error() {
                Logger2.log("useratuologin", "自动登录失败");
            }


            @Override
            public void onTokenFailed() {
                // navigateToLogin is false, so stored credentials are removed but the current
                // screen stays open.
                clearSession(context, false);
            }
        });
    }

    /**
     * 用登录信息中的新浪微博账号重新绑定ShareSDK平台
     *
     * @param userInfo 用户信息
     */
    private static void restoreSinaWeibo(UserInfo userInfo) {
        if (userInfo != null) {
            AccountInfo account = userInfo.getAccount(1);
            // Any existing Sina Weibo binding is removed first, so a user without a stored account
            // ends up unbound instead of keeping the previous user's authorisation.
            ShareSDK.getPlatform(SinaWeibo.NAME).removeAccount(true);
            // Restores only an account stored under key 1 whose own platform is also 1 and whose
            // token is non-empty; fetchUserInfo stores accounts under their weibotype, and
            // platformCode maps Sina Weibo to 1.
            if (account != null && account.getPlatform() == 1
                    && !TextUtils.isEmpty(account.getToken())) {
                Platform plat = ShareSDK.getPlatform(SinaWeibo.NAME);
                plat.getDb().putToken(account.getToken());
                plat.getDb().putUserId(account.getUid());
                // showUser with a null argument requests the profile of the account just restored,
                // using the token and uid written above.
                plat.showUser(null);
            }
        }
    }

    /**
     * 使用token登录,成功后关闭当前界面
     *
     * @param context 上下文
     * @param token   登录token
     */
    public static void loginFromToken(final Context context, String token) {
        // The caller is expected to have shown the loading dialog, and context must be an
        // Activity: a success closes it with result code 20 and the user id in the HXUSERID extra.
        fetchUserInfo(context, token, new UserInfoLoadListener() {

            @Override
            public void error() {
                Dialogs.dismissLoading();
                Dialogs.showToast(context, "", "登录失败", 1000);
            }

            @Override
            public void getUser(UserInfo userInfo, boolean isNew) {
                Dialogs.dismissLoading();
                Dialogs.showToast(context, "", "登录成功", 1000);
                Intent intent = new Intent();
                // On this path getUser receives the UserInfo that fetchUserInfo built and saved,
                // so the id read here is the number field from the server reply.
                intent.putExtra("HXUSERID", userInfo.getId());
                restoreSinaWeibo(userInfo);
                ((Activity) context).setResult(20, intent);
                ((Activity) context).finish();
            }

            @Override
            public void otherdata(String message) {
                Dialogs.dismissLoading();
                Dialogs.showToast(context, "", message, 1000);
            }

            @Override
            public void onTokenFailed() {
                // An expired token clears stored credentials but leaves this screen open.
                clearSession(context, false);
            }
        });
    }

    /**
     * 通过账号密码登录,UserLogin调用
     *
     * @param isToken   是否直接使用token登录
     * @param context   上下文
     * @param name      登录
     * @param pwd       密码
     * @param loginType 登录类型
     */
    public static void loginWithPassword(Boolean isToken,
                                         final Context context, String name, String pwd, int loginType) {
        // Shows the loading dialog; the failure branches below dismiss it, and on success it stays
        // up until loginFromToken's result or openUserDetails.
        Dialogs.showLoading(context, "正在登录...");
        // tk is a request signature: the lowercased hash of the lowercased hash of the username
        // wrapped in fixed prefix and suffix text. deleteMedia and setUserConfig build their
        // signatures with the same double hash.
        String tk = HashUtil.hash(HashUtil.hash("login_" + name + "_rdtd").toLowerCase()).toLowerCase();
        BasicNameValuePair nameValuePair = new BasicNameValuePair("username", name);
        BasicNameValuePair pwdValuePair = new BasicNameValuePair("password", pwd);
        BasicNameValuePair tkValuePair = new BasicNameValuePair("tk", tk);
        BasicNameValuePair machineValuePair = new BasicNameValuePair(
                "machine", AppUtils.getDeviceId2(context));

        String url = "http://api.example/openapi/verify/login";
        // The callbacks of this asynchronous handler decide the next step; only a code 0 reply
        // with a login_token continues the login.
        TextResponseHandler handler = new TextResponseHandler() {

            @Override
            public void onSuccess(String content) {

                SafeJsonObject obj = null;
                try {
                    obj = new SafeJsonObject(content);
                    int result = obj.getInt("code");
                    if (result == 0) {
                        JSONObject object = obj.getJSONObject("data");
                        String token = object.getString("login_token");
                        // isToken chooses the path. True logs in directly by fetching the user
                        // with the new token; false hands the token to UserDetailsActivity and
                        // closes this screen.
                        if (isToken) {
                            loginFromToken(context, token);
                        } else {
                            openUserDetails(context, token, loginType);
                        }

                    } else {
                        // Any non-zero code stops the login and shows the server's message field.
                        Dialogs.dismissLoading();
                        String msg = obj.getString("message");
                        AppUtils.showMessage(context, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Dialogs.dismissLoading();
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                // A network failure only closes the dialog, with no message to the user.
                Dialogs.dismissLoading();
            }
        };
        HttpUtil.postAsync(url, handler, nameValuePair, pwdValuePair, machineValuePair, tkValuePair);
    }

    /**
     * loginWithPassword中调用
     *
     * @param context   上下文
     * @param token     登录成功后网络返回的token
     * @param loginType 登录类型
     */
    public static void openUserDetails(Context context, String token,
                                       int loginType) {
        // Ends a password login by opening UserDetailsActivity; it receives the token and the
        // login type as extras under the keys below.
        Dialogs.dismissLoading();
        Intent intent = new Intent(context, UserDetailsActivity.class);
        intent.putExtra("会员token", token);
        intent.putExtra("登录类型", loginType);
        // Only login type 6 adds FLAG_ACTIVITY_CLEAR_TOP, which closes activities above an
        // existing UserDetailsActivity in the task instead of stacking a new one on top.
        if (loginType == 6) {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        context.startActivity(intent);
        // A non-Activity context stays open, because finish exists only on Activity.
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    /**
     * 使用token获取用户信息
     *
     * @param context  上下文
     * @param token    网络返回的登陆token
     * @param listener 监听器
     */
    public static void fetchUserInfo(final Context context,
                                     final String token, final UserInfoLoadListener listener) {
        /*
        * [] 获取用户信息:
        接口地址 /openapi/verify/checktoken
            请求方式 : post
            输入参数:
            token,devicetoken,product,os
        * */
        Runnable task = new Runnable() {

            @Override
            public void run() {
                // checkToken waits for the HTTP reply, which is why this work runs through
                // TaskExecutor. Results reach the listener only through runnables posted to the
                // main looper, so listener code may touch views.
                String response = checkToken(context, token);
                // A null or empty reply is treated as a network error.
                if (TextUtils.isEmpty(response)) {
                    new Handler(Looper.getMainLooper()).post(new LoginErrorRunnable(listener));
                } else {
                    Handler handler = new Handler(Looper.getMainLooper(),
                            new LoginHandlerCallback());
                    SafeJsonObject object = null;
                    try {
                        object = new SafeJsonObject(response);
                        int code = object.getInt("code");
                        // Code 0 carries the profile under data and a fresh login_token at the top
                        // level of the reply.
                        if (code == 0) {
                            JSONObject data = object.getJSONObject("data");

                            UserInfo u = new UserInfo();
                            u.setGuid(data.get("guid").toString());
                            u.setToken(object.getString("login_token"));
                            u.setUid(data.optString("uid").toString());
                            String uname = data.optString("uname");

                            // An empty uname falls back to a fixed default display name.
                            u.setUname(TextUtils.isEmpty(uname) ? "秀友" : uname);

                            // sex defaults to 0 when the field is missing, empty, the text null,
                            // or not a number; for example, "1" gives 1 and "abc" leaves 0.
                            int sex = 0;
                            try {
                                String temp = data.getString("sex");
                                sex = TextUtils.isEmpty(temp) || "null".equals(temp) ? 0 : Integer.parseInt(temp);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            u.setSex(sex);

                            // "xxxx年xx月xx日" 转换为 "xxxx-xx-xx"
                            String birthday = data.getString("birthday");
                            // Converts the written date form, for example "1990年5月3日" becomes
                            // "1990-5-3". Month and day keep their original digits without zero
                            // padding, and a value without 年 is stored unchanged.
                            if (birthday.contains("年")) {
                                String[] nian = birthday.split("年");
                                String y = nian[0];
                                String[] yue = nian[1].split("月");
                                String m = yue[0];
                                String[] ri = yue[1].split("日");
                                String d = ri[0];
                                birthday = y + "-" + m + "-" + d;
                            }
                            u.setBirthday(birthday);
                            u.setAvstar(data.getString("avatar"));
                            // Server names and UserInfo setters differ: machine_code goes to
                            // nickname, citysf to address, ctime to remark, citys to area, number
                            // to id and summary to info.
                            u.setNickname(data.getString("machine_code"));
                            u.setAddress(data.getString("citysf"));
                            u.setPhone(data.getString("telphone"));
                            u.setRemark(data.getString("ctime"));
                            u.setArear(data.getString("citys"));
                            u.setId(data.getString("number"));
                            u.setInfo(data.getString("summary"));
                            u.setHaspwd(data.getInt("haspassword"));
                            // audiourl defaults to an empty string when it is absent.
                            u.setAudioUrl(data.optString("audiourl", ""));
                            u.setLastReadId(data.optString("last_read_id"));
                            u.setEmail(data.getString("email"));

                            // weibolist is optional; a missing or empty list leaves the user with
                            // no accounts and makes isNew true.
                            JSONArray apps = data.optJSONArray("weibolist");

                            // Clears ShareSDK's Sina Weibo binding before parsing; listeners
                            // rebind it through restoreSinaWeibo from the accounts stored below.
                            ShareSDK.getPlatform(SinaWeibo.NAME)
                                    .removeAccount(true);
                            boolean hasweibo = false;
                            if (apps != null
                                    && apps.length() > 0) {
                                for (int i = 0; i < apps.length(); i++) {
                                    JSONObject obj = apps.getJSONObject(i);
                                    String product = obj
                                            .getString("product");
                                    // Keeps only entries whose product equals the current session
                                    // state written as decimal text; for example, state 3 keeps
                                    // entries whose product is "3".
                                    if (product.equals(Integer
                                            .toString(UserPrefs.getInstance().getSessionState()))) {
                                        AccountInfo account = new AccountInfo();
                                        account.setPlatform(obj
                                                .getInt("weibotype"));
                                        account.setToken(obj
                                                .getString("weibotoken"));
                                        account.setUid(obj
                                                .getString("weibouid"));
                                        // For platform 2, openid replaces weibouid as the account
                                        // uid.
                                        if (account.getPlatform() == 2) {
                                            account.setUid(obj
                                                    .getString("openid"));
                                        }
                                        hasweibo = true;
                                        // Stored under its platform number, which restoreSinaWeibo
                                        // later reads back with getAccount(1).
                                        u.putAccount(account.getPlatform(),
                                                account);
                                    }
                                }
                            }
                            // The profile is saved on the worker thread before anything is posted,
                            // so UserPrefs already holds the new user when getUser runs.
                            UserPrefs.getInstance().saveUserInfo(u);
                            // isNew is true exactly when no weibolist entry matched the current
                            // session state.
                            boolean isNew = !hasweibo;
                            showWelcome(context);
                            // Loads server-side settings into UserSettings through configListener;
                            // the request goes out only if isLoggedIn() already reports true.
                            fetchUserConfig();

                            handler.post(new LoginSuccessRunnable(context, listener, u, isNew));
                        } else if (4 == code) {
                            // Code 4 leads to LoginExpiredRunnable, which clears the session in
                            // UserSession's listeners. Code 2 and every other code pass the server
                            // message to otherdata().
                            handler.post(new LoginExpiredRunnable(context, object, listener));
                        } else if (2 == code) {
                            handler.post(new LoginOtherDataRunnable(listener, object));
                        } else {
                            handler.post(new LoginFailureRunnable(listener, object));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A parse failure reports error(), the same as an empty reply.
                        handler.post(new LoginErrorRunnable(listener));
                    }
                }
            }
        };
        // Returns at once; the listener is called later on the main thread.
        TaskExecutor.execute(task);
    }

    /**
     * 通过token登录,返回json
     *
     * @param context 上下文
     * @param token   登录是网络返回的token
     */
    public static String checkToken(Context context, String token) {
        // Blocking: returns the raw HttpUtil.post reply, and callers treat an empty reply as
        // failure.
        NameValuePair pair = new BasicNameValuePair("token", token);
        NameValuePair p = new BasicNameValuePair("devicetoken",
                XGPushConfig.getToken(context));
        // product sends UserPrefs' session state as decimal text. os is 2 here, as in logout and
        // fetchSimiShareType, while unregisterDevice sends 1.
        NameValuePair pr = new BasicNameValuePair("product", Integer
                .toString(UserPrefs.getInstance().getSessionState()));
        NameValuePair os = new BasicNameValuePair("os", Integer.toString(2));
        String url = "http://api.example/openapi/verify/checktoken";
        String json = HttpUtil.post(url, pair, p, pr, os);
        return json;
    }

    /**
     * 退出登录
     *
     * @param context 上下文
     */
    public static void logout(final Context context) {
        // Logs out on the server first. Local data is cleared and the login screen opened only
        // after a code 0 reply, so a failed request leaves the session intact.
        TextResponseHandler handler = new TextResponseHandler() {

            @Override
            public void onFailure(Throwable throwable) {
                AppUtils.showMessage(context, "网络繁忙,稍后再试");
            }

            @Override
            public void onSuccess(String content) {
                try {
                    if (new SafeJsonObject(content).getInt("code") == 0) {
                        // With navigateToLogin true, clearSession casts context to Activity and
                        // finishes it.
                        clearSession(context, true);
                    } else {
                        AppUtils.showMessage(context, "退出失败");
                    }
                } catch (JSONException e) {
                    // An unparsable reply is only printed, and the user stays logged in.
                    e.printStackTrace();
                }
            }
        };
        NameValuePair pair1 = new BasicNameValuePair("guid", UserPrefs
                .getInstance().getGuid());
        NameValuePair pair2 = new BasicNameValuePair("product", Integer
                .toString(UserPrefs.getInstance().getSessionState()));
        NameValuePair pair3 = new BasicNameValuePair("os", Integer.toString(2));
        HttpUtil.postAsync("http://api.example/openapi/verify/logout",
                handler, pair1, pair2, pair3);
    }

    /**
     * 上传地理位置,fid为空字符串
     *
     * @param context 上下文
     */
    public static void updateLocationDefault(Context context) {
        VideoPlatform platform = VideoPlatform.RD;
        // The default upload sends an empty fid.
        uploadLocation(context, "");
    }

    public static void updateLocation(Context context, String fid) {
        uploadLocation(context, fid);
    }

    /**
     * 上传地理位置
     *
     * @param fid fid id,主页刷新列表时传空字符串
     */
    private static void uploadLocation(final Context context,
                                       final String fid) {
        // Posts to the main looper with zero delay, so locating starts on the main thread after
        // the current message finishes, even when called from a worker.
        Handler handler = new Handler(context.getMainLooper());
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Each call creates a new LocationHelper; its callback receives coordinates and an
                // address once locate() finds them.
                LocationHelper locationHelper = new LocationHelper(context);
                locationHelper
                        .setCallback(new LocationHelper.LocationCallback() {

                            @Override
                            public void onLocation(double longitude,
                                                   double latitude, String address) {
                                // A zero longitude or latitude counts as no fix, and nothing is
                                // uploaded; for example, (0.0, 31.2) is skipped.
                                if (longitude == 0D || latitude == 0D)
                                    return;
                                // Coordinates are sent as Double.toString text; for example,
                                // 121.47 becomes "121.47".
                                final String longStr = Double
                                        .toString(longitude);
                                final String latStr = Double
                                        .toString(latitude);
                                // submit to the server
                                Runnable task = new Runnable() {
                                    @Override
                                    public void run() {
                                        // The upload runs on TaskExecutor because HttpUtil.post
                                        // waits for the reply, and the reply is only logged. guid
                                        // is read when the task runs, not when the location
                                        // arrives.
                                        NameValuePair pair = new BasicNameValuePair(
                                                "guid", UserPrefs.getInstance().getGuid());
                                        NameValuePair pair2 = new BasicNameValuePair(
                                                "fid", fid);
                                        NameValuePair pair3 = new BasicNameValuePair(
                                                "longitude", longStr);
                                        NameValuePair pair4 = new BasicNameValuePair(
                                                "latitude", latStr);
                                        NameValuePair pair5 = new BasicNameValuePair(
                                                "address", address);
                                        String url = "http://api.example/openapi/upfile/uploadcoord";
                                        String content = HttpUtil
                                                .post(url, pair, pair2,
                                                        pair3, pair4, pair5);
                                        Logger2.log(
                                                "uplocation..", content);
                                    }
                                };
                                TaskExecutor.execute(task);
                            }
                        });
                // The callback is set before locate() so that results reach it.
                locationHelper.locate();
            }
        }, 0);
    }

    /**
     * 提交登录欢迎积分
     *
     * @param context 上下文
     */
    private static void showWelcome(Context context) {
        // WELCOME sends action code E, and a successful reply shows a toast prefixed with a
        // welcome-back greeting.
        submitScore(context, ActionType.WELCOME, "");
    }

    public static void submitLike(Context context, String fid) {
        submitScore(context, ActionType.LIKE, fid);
    }

    public static void submitMessage(Context context, String fid) {
        // Besides the MESSAGE score, this also requests share type 2; submitSignIn requests type
        // 1.
        submitScore(context, ActionType.MESSAGE, fid);
        fetchSimiShareType(2);
    }

    public static void submitSignIn(Context context) {
        submitScore(context, ActionType.SIGN_IN, "");
        fetchSimiShareType(1);
    }

    private static void fetchSimiShareType(final int shareType) {
        Runnable task = new Runnable() {

            @Override
            public void run() {
                // A blocking post on a TaskExecutor thread; the reply is only logged, never
                // parsed.
                NameValuePair pair1 = new BasicNameValuePair("type",
                        Integer.toString(shareType));
                NameValuePair pair2 = new BasicNameValuePair("os",
                        Integer.toString(2));
                NameValuePair pair3 = new BasicNameValuePair(
                        "product", Integer
                        .toString(UserPrefs.getInstance().getSessionState()));
                String content = HttpUtil.post(
                        "http://api.example/openapi/video/simisharetype",
                        pair1, pair2, pair3);
                Logger2.log(".userutils ..simiShareType.", content);
            }
        };
        TaskExecutor.execute(task);
    }

    /**
     * 清除本地登录信息
     *
     * @param context         上下文
     * @param navigateToLogin 是否跳转到登录界面
     */
    public static void clearSession(Context context, boolean navigateToLogin) {
        // Resets the discuss, fans and like counts in PushCounter before the login change is
        // broadcast.
        PushCounter.getInstance().clearDiscussCount();
        PushCounter.getInstance().clearFansCount();
        PushCounter.getInstance().clearLikeCount();

        // notifyLoginChanged runs before the prefs and cache are cleared, so anything it reads
        // synchronously still sees the old user's data.
        AppUtils.notifyLoginChanged(context);
        AppUtils.removeSinaWeiboAccount(context);
        UserPrefs.getInstance().clearUserInfo();
        CacheManager.getInstance(context).clear();
        UserPrefs.getInstance().clearUserInfo();
        // Only with navigateToLogin true does this open UserLogin with the exit extra and finish
        // context, which must then be an Activity; autoLogin, loginFromToken and autoLoginThen
        // pass false.
        if (navigateToLogin) {
            Intent intent = new Intent(context, UserLogin.class);
            intent.putExtra("exit", true);
            context.startActivity(intent);
            ((Activity) context).finish();
        }

        // The chat logout comes last, and its exceptions are only printed, so a chat failure
        // cannot undo the local clearing above.
        try {
            ChatHelper.getInstance().logout(null);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * 使用token登录
     *
     * @param context  上下文
     * @param callback 登录成功后的回调
     */
    public static void autoLoginThen(Context context, final DoneCallback callback) {
        // Uses the same gate as autoLogin but runs FetchUserRunnable, which only refreshes the
        // token and last read id. callback.onDone() runs on the main thread after a valid token
        // and on no other outcome.
        appContext = context;
        String token = UserPrefs.getInstance().getToken();
        if (token == null || "".equals(token)
                || !UserPrefs.getInstance().isLoggedIn())
            return;

        UserInfoLoadListener listener = new UserInfoLoadListener() {
            @Override
            public void otherdata(String message) {

            }

            @Override
            public void getUser(UserInfo userInfo, boolean isNew) {
                // callback may be null; on this path userInfo is always null and isNew false.
                if (callback != null) {
                    callback.onDone();
                }
            }

            @Override
            public void error() {
                // error() only dismisses a loading dialog; the callback does not run.
                Dialogs.dismissLoading();
            }

            @Override
            public void onTokenFailed() {
                clearSession(context, false);
            }
        };
        Runnable task = new FetchUserRunnable(context, token, listener);
        TaskExecutor.execute(task);
    }
    /**
     * 用户统计上传
     */
    enum ActionType {
        /**
         * Each action goes to the server as the one-letter code from toString(): WELCOME gives E,
         * LIKE L, MESSAGE M and SIGN_IN Z.
         */
        WELCOME, LIKE, MESSAGE, SIGN_IN;

        @Override
        public String toString() {
            String s = super.toString();
            switch (this) {
                case WELCOME:
                    s = "E";
                    break;
                case LIKE:
                    s = "L";
                    break;
                case MESSAGE:
                    s = "M";
                    break;
                case SIGN_IN:
                    s = "Z";
                    break;
                default:
                    break;
            }
            return s;
        }
    }
    /**
     * 提交积分动作
     *
     * @param context    上下文
     * @param actionType 动作类型
     * @param fid        fid,可为空字符串
     */
    private static void submitScore(Context context, final ActionType actionType, String fid) {
        // Sends nothing when logged out; the server reply is used only for a toast.
        if (UserPrefs.getInstance().isLoggedIn()) {
            TextResponseHandler textHandler = new TextResponseHandler() {

                @Override
                public void onSuccess(String text) {
                    SafeJsonObject object = null;
                    try {
                        object = new SafeJsonObject(text);
                        int code = object.getInt("code");
                        // Shows a toast only for code 0 with a data field. The data text is shown
                        // as-is, and WELCOME puts the greeting in front of it.
                        if (code == 0 && object.has("data")) {
                            StringBuffer sb = new StringBuffer();
                            if (actionType == ActionType.WELCOME) {
                                sb.append("欢迎回来，");
                            }
                            sb.append(object.getString("data"));
                            Dialogs.showToastDefault(context, "", sb.toString());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };
            NameValuePair pair1 = new BasicNameValuePair("action",
                    actionType.toString());
            NameValuePair pair2 = new BasicNameValuePair("guid",
                    UserPrefs.getInstance().getGuid());
            // fid may be empty, as it is for WELCOME and SIGN_IN.
            NameValuePair pair3 = new BasicNameValuePair("fid", fid);
            String url = "http://api.example/openapi/upfile/setscore";
            HttpUtil.postAsync(url, textHandler, pair1, pair2, pair3);
        }

    }

    public static void unregisterDevice(final Context context) {
        // Sends a request only while isLoggedIn() is false. It posts this device's push token with
        // os 1 on a TaskExecutor thread and ignores the reply.
        if (!UserPrefs.getInstance().isLoggedIn()) {
            TaskExecutor.execute(new Runnable() {

                @Override
                public void run() {
                    NameValuePair pair = new BasicNameValuePair(
                            "devicetoken", XGPushConfig
                            .getToken(context));
                    NameValuePair pair3 = new BasicNameValuePair(
                            "product", Integer.toString(UserPrefs
                            .getInstance().getSessionState()));
                    NameValuePair pair2 = new BasicNameValuePair("os",
                            Integer.toString(1));
                    String url = "http://api.example/openapi/user/deldevicetoken";
                    HttpUtil.post(url, pair, pair3, pair2);
                }
            });
        }
    }

    /**
     * Blocking: both HTTP calls run on the caller's thread. callback may be null, and every
     * failure after the file check calls onFailure.
     */
    public static void uploadAvatar(String path, AvatarCallback callback) {
        File file = new File(path);
        // A missing file only logs and returns, without calling the callback.
        if (!file.exists()) {
            Logger2.log("头像更改",
                    "沒有頭像文件");
            return;
        }
        BasicNameValuePair p = new BasicNameValuePair("guid", UserPrefs
                .getInstance().getGuid());
        // First asks the server for an upload address for this guid; result 1 means the data field
        // holds it.
        String response = HttpUtil.post(
                "http://api.example/openapi/user/getavataruploadpath",
                p);
        // A null reply reports failure before any parsing.
        if (response == null) {
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }
        try {
            SafeJsonObject object = new SafeJsonObject(response);
            int result = object.getInt("result");
            if (1 == result) {
                Logger2.log("GETAVATARUPLOADPATH",
                        response);
                String uploadPath = object.getString("data");
                // upfile carries the local path for FileUploader, and guid goes as a separate
                // parameter.
                ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>(
                        1);
                BasicNameValuePair firstParam = new BasicNameValuePair(
                        "upfile", path);
                parameters.add(firstParam);

                BasicNameValuePair secondParam = new BasicNameValuePair(
                        "guid", UserPrefs.getInstance().getGuid());
                String contentString = FileUploader.upload(uploadPath,
                        parameters, secondParam);
                // An empty upload reply counts as failure.
                if (TextUtils.isEmpty(contentString)) {// upload failed

                    if (callback != null) {
                        callback.onFailure();
                    }
                } else {
                    object = new SafeJsonObject(contentString);
                    Logger2.log("头像更改", contentString);
                    result = object.getInt("result");
                    if (result == 1) {
                        // On result 1 the new avatar address is saved to UserPrefs before the
                        // callback receives the same value.
                        UserPrefs.getInstance().setAvstar(object.getString("useravatar"));
                        if (callback != null) {
                            callback.onSuccess(object
                                    .getString("useravatar"));
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailure();
                        }
                    }
                }
            } else if (callback != null) {
                callback.onFailure();
            }
        } catch (JSONException e) {
            if (callback != null) {
                callback.onFailure();
            }
            e.printStackTrace();
        }
    }

    public static void setIdol(TextResponseHandler handler, String guid) {
        // Nothing is sent when logged out, so the handler is never called in that case.
        if (UserPrefs.getInstance().isLoggedIn()) {
            NameValuePair p = new BasicNameValuePair("guid", UserPrefs.getInstance().getGuid());
            NameValuePair gp = new BasicNameValuePair("fguid", guid);
            HttpUtil.postAsync("http://api.example/openapi/mutual/setidol",
                    handler, p, gp);
        }
    }

    public static void getFriends(TextResponseHandler handler, String guid,
                                  int page) {
        // myguid is the current user and guid the target user; page is sent as decimal text.
        NameValuePair p = new BasicNameValuePair("myguid", UserPrefs.getInstance()
                .getGuid());
        NameValuePair fp = new BasicNameValuePair("guid", guid);
        NameValuePair pp = new BasicNameValuePair("page", Integer.toString(page));
        HttpUtil.postAsync("http://api.example/openapi/mutual/getfriend",
                handler, p, fp, pp);
    }

    public static void findUser(TextResponseHandler handler, String keywords,
                                int page) {
        // keyword is sent as given, together with the page number as text and the current guid.
        NameValuePair p = new BasicNameValuePair("guid", UserPrefs.getInstance()
                .getGuid());
        NameValuePair fp = new BasicNameValuePair("keyword", keywords);
        NameValuePair pp = new BasicNameValuePair("page", Integer.toString(page));
        HttpUtil.postAsync("http://api.example/openapi/mutual/finduser",
                handler, p, fp, pp);
    }

    public static void removeIdol(TextResponseHandler handler, String fguid) {
        // Unlike setIdol, this makes no login check before sending.
        NameValuePair pair1 = new BasicNameValuePair("guid", UserPrefs
                .getInstance().getGuid());
        NameValuePair pair2 = new BasicNameValuePair("fguid", fguid);
        String url = "http://api.example/openapi/mutual/delidol";
        HttpUtil.postAsync(url, handler, pair1, pair2);
    }

    public static void deleteMedia(TextResponseHandler handler) {
        // The signature is the lowercased hash of the lowercased hash of guid, "_rdtd_" and "1".
        // The trailing 1 matches the type value sent below, so changing one means changing both.
        String key = UserPrefs.getInstance().getGuid() + "_rdtd_"
                + "1";
        key = HashUtil.hash(HashUtil.hash(key).toLowerCase()).toLowerCase();
        NameValuePair pair1 = new BasicNameValuePair("guid", UserPrefs
                .getInstance().getGuid());
        NameValuePair pair2 = new BasicNameValuePair("type", Integer
                .toString(1));
        NameValuePair sign = new BasicNameValuePair("signature", key);
        String url = "http://api.example/openapi/mutual/delmedia";
        HttpUtil.postAsync(url, handler, pair1, pair2, sign);
    }

    public static void openUserCenter(Activity activity,
                                      TextResponseHandler handler, String guid) {
        NameValuePair pair1 = new BasicNameValuePair("myguid",
                UserPrefs.getInstance().getGuid());
        NameValuePair pair2 = new BasicNameValuePair("guid", guid);
        String url = "http://api.example/openapi/mutual/usercenter2";
        HttpUtil.postAsyncForActivity(activity, url, handler, pair1, pair2);
    }

    public static void getIdolStatus(TextResponseHandler handler, String guid) {
        // Like setIdol, this sends nothing when logged out.
        if (UserPrefs.getInstance().isLoggedIn()) {
            NameValuePair p = new BasicNameValuePair("myguid",
                    UserPrefs.getInstance().getGuid());
            NameValuePair fp = new BasicNameValuePair("guid", guid);
            HttpUtil.postAsync(
                    "http://api.example/openapi/mutual/getidolstatus",
                    handler, p, fp);
        }
    }

    /**
     * 提交用户配置
     *
     * @param type  配置类型
     * @param value 提交的值
     */
    public static void setUserConfig(final ConfigType type, final String value) {
        // The signature key joins guid, "_rd_", type.toString(), "_@_" and value before the double
        // hash. For example, guid g1, a type whose toString is X and value T give g1_rd_X_@_T.
        final String key = UserPrefs.getInstance().getGuid() + "_rd_" + type.toString() + "_@_" + value;
        if (UserPrefs.getInstance().isLoggedIn()) {
            TextResponseHandler handler = new TextResponseHandler() {

                @Override
                public void onSuccess(String response) {
                    if (TextUtils.isEmpty(response))
                        return;
                    SafeJsonObject obj = null;
                    try {
                        obj = new SafeJsonObject(response);
                        int result = obj.getInt("result");
                        // Local UserSettings change only after a result 1 reply, so a failed
                        // request keeps the old value. IDOLOPEN, FRIENDOPEN and FAV store whether
                        // value equals T; the other types store the text.
                        if (result == 1) {
                            if (type == ConfigType.IDOLOPEN) {
                                UserSettings.getInstance().setIdolOpen(value.equals("T"));
                            } else if (type == ConfigType.FRIENDOPEN) {
                                UserSettings.getInstance().setFriendOpen(
                                        value.equals("T"));
                            } else if (type == ConfigType.OBSERVER) {
                                UserSettings.getInstance().setObserver(value);
                            } else if (type == ConfigType.CHAT) {
                                UserSettings.getInstance().setChat(value);
                            } else if (type == ConfigType.PUSHER) {
                                UserSettings.getInstance().setPusher(value);
                            } else if (type == ConfigType.PUSHTIME) {
                                UserSettings.getInstance().setPushTime(value);
                            } else if (type == ConfigType.FAV) {
                                UserSettings.getInstance().setFav(value.equals("T"));
                            } else {
                                Logger2.log("other  ",
                                        "其他状态http://api.example/openapi/mutual/setuserconfig");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };
            NameValuePair p = new BasicNameValuePair("guid", UserPrefs
                    .getInstance().getGuid());
            NameValuePair tp = new BasicNameValuePair("type",
                    type.toString());
            NameValuePair v = new BasicNameValuePair("val", value);
            NameValuePair sp = new BasicNameValuePair("signature", HashUtil
                    .hash(HashUtil.hash(key).toLowerCase())
                    .toLowerCase());
            HttpUtil.postAsync(
                    "http://api.example/openapi/mutual/setuserconfig",
                    handler, p, tp, v, sp);
        }
    }

    /**
     * Saves a token returned with result 1 and reruns autoLogin with the last stored appContext.
     */
    private static TextResponseHandler tokenListener = new TextResponseHandler() {

        @Override
        public void onSuccess(String content) {
            if (TextUtils.isEmpty(content))
                return;
            try {
                SafeJsonObject object = new SafeJsonObject(content);
                int result = object.getInt("result");
                if (1 == result) {
                    // The token is stored before autoLogin runs, because autoLogin reads it back
                    // from UserPrefs.
                    UserPrefs.getInstance().setToken(object.getString("data"));
                    autoLogin(appContext);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Handles fetchUserConfig replies. For result 1, each missing field takes a default: no
     * friendopen gives true, and no pushtime gives "22:00,8:00". Any other result leaves
     * UserSettings unchanged.
     */
    static TextResponseHandler configListener = new TextResponseHandler() {

        @Override
        public void onSuccess(String content) {
            if (TextUtils.isEmpty(content))
                return;
            SafeJsonObject data = null;
            try {
                data = new SafeJsonObject(content);
                int result = data.getInt("result");
                if (result == 1) {
                    JSONObject object = data.getJSONObject("data");
                    UserSettings.getInstance().setFriendOpen(
                            object.optString("friendopen", "T")
                                    .equals("T"));
                    UserSettings.getInstance().setIdolOpen(
                            object.optString("idolopen", "T").equals("T"));
                    UserSettings.getInstance().setObserver(
                            object.optString("observer", "A"));
                    UserSettings.getInstance().setChat(
                            object.optString("chat", "F"));
                    UserSettings.getInstance().setPusher(
                            object.optString("pusher", "P,M,S"));
                    UserSettings.getInstance().setFav(
                            object.optString("favorite", "T").equals("T"));
                    UserSettings.getInstance().setPushTime(
                            object.optString("pushtime", "22:00,8:00"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 获取用户配置
     */
    public static void fetchUserConfig() {
        // Sends nothing unless logged in; fetchUserInfo calls it right after saving the user.
        if (UserPrefs.getInstance().isLoggedIn()) {
            NameValuePair p = new BasicNameValuePair("guid", UserPrefs
                    .getInstance().getGuid());
            HttpUtil.postAsync(
                    "http://api.example/openapi/mutual/getuserconfig",
                    configListener, p);
        }
    }

    /**
     * 请求讨论是否开启
     */
    public static void requestDiscussAuth(final Listener listener, final String fid) {
        // The listener gets one call: notifyReady() for code 0; otherwise error() with the server
        // message, or with a fixed busy text after a network failure, an empty reply or a parse
        // error.
        TextResponseHandler responseHandler = new TextResponseHandler() {

            @Override
            public void onFailure(Throwable throwable) {
                listener.error("网络繁忙,稍后再试");
            }

            @Override
            public void onSuccess(String content) {
                try {
                    if (TextUtils.isEmpty(content)) {
                        listener.error("服务器繁忙,请稍后重试");
                        return;
                    }
                    SafeJsonObject object = new SafeJsonObject(content);
                    int code = object.getInt("code");
                    if (code == 0) {
                        listener.notifyReady();
                    } else {
                        listener.error(object.getString("message"));
                    }
                } catch (JSONException e) {
                    listener.error("服务器繁忙,请稍后重试");
                    e.printStackTrace();
                }
            }
        };
        NameValuePair pair1 = new BasicNameValuePair("guid", UserPrefs
                .getInstance().getGuid());
        NameValuePair pair2 = new BasicNameValuePair("fid", fid);
        String url = "http://api.example/openapi/upfile/discussauth";
        HttpUtil.postAsync(url, responseHandler, pair1, pair2);
    }

    /**
     * 获取平台码
     *
     * @param platform 平台对象
     */
    public static int platformCode(Platform platform) {
        // Compares platform names: Sina Weibo gives 1, the value restoreSinaWeibo checks; Tencent
        // Weibo gives 2, QQ 3, Wechat 4, and any other platform -1.
        if (TextUtils.equals(platform.getName(), SinaWeibo.NAME)) {
            return 1;
        } else if (TextUtils.equals(platform.getName(), TencentWeibo.NAME)) {
            return 2;
        } else if (TextUtils.equals(platform.getName(), QQ.NAME)) {
            return 3;
        } else if (TextUtils.equals(platform.getName(), Wechat.NAME)) {
            return 4;
        }
        return -1;
    }

    /**
     * Result of uploadAvatar; onSuccess receives the new avatar address from the upload reply.
     */
    public interface AvatarCallback {
        void onFailure();

        void onSuccess(String result);
    }

    /**
     * Called by autoLoginThen once the token check succeeds.
     */
    public interface DoneCallback {
        void onDone();
    }
    public static void loginSinaWeibo(UserInfo userInfo,PlatformActionListener listener){
        // Works like restoreSinaWeibo but does not check the account's platform field, and it
        // routes the showUser result to the given listener; a null user changes nothing.
        if(userInfo != null){
            Platform plat = ShareSDK.getPlatform(SinaWeibo.NAME);
            if(plat != null){
                // The binding is removed even when the user has no usable account, which leaves
                // ShareSDK unbound.
                plat.removeAccount(true);
                AccountInfo account = userInfo.getAccount(1);
               if(account != null && !TextUtils.isEmpty(account.getToken())){
                 plat.getDb().putToken(account.getToken());
                 plat.getDb().putUserId(account.getUid());
                 plat.setPlatformActionListener(listener);
                 plat.showUser((String)null);

               }
            }
        }
    }
    public static void setBlacklist(String fguid,TextResponseHandler handler){
        NameValuePair fguidPair = new BasicNameValuePair("fguid",fguid);
        NameValuePair guidPair = new BasicNameValuePair("guid",UserPrefs.getInstance().getGuid());
        // fguid is the other user, as in setIdol, and guid is the current user; no login check is
        // made.
        HttpUtil.postAsync("http://api.example/openapi/mutual/setblacklist",handler,new NameValuePair[]{fguidPair,guidPair});
    }
}
