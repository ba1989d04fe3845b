/*
 * Stores the logged-in user's profile, session ids and third-party tokens in a private
 * SharedPreferences file named user, and rebuilds a UserInfo from it. Login state is derived, not
 * stored: a user counts as logged in whenever the uid key is non-empty. Name, avatar, sex and
 * audio url are mirrored in memory and refreshed by the load, save and update methods, while ids
 * and tokens are read from preferences on every call. init must run before anything else, because
 * every access goes through the stored context.
 */
package com.rd.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;
import android.util.Log;

/**
 * 用户信息存储
 */
public final class UserPrefs {
    private static Context context;
    /**
     * init sets this to 1 and nothing else in this class assigns it. ThirdPartyBinder reads it to
     * pick official accounts and sends it as product.
     */
    private static int sessionState = 1;
    private static String cachedUserName;
    private int cachedSex;
    private String cachedAudioUrl;
    private String cachedAvstar;
    private static UserPrefs instance = null;

    public static void init(Context ctx) {
        context = ctx;
        sessionState = 1;
    }

    private UserPrefs() {
    }

    public static int getSessionState() {
        return sessionState;
    }

    public static boolean isLoggedIn() {
        // Compares against "" because getUid returns that default when no uid has been saved, and
        // clearUserInfo writes "" on logout.
        return !"".equals(getUid());
    }

    public final int getSex() {
        // Always rereads the preference; the cached value is overwritten here, never used to skip
        // the read.
        cachedSex = getPrefs().getInt("sex", 0);
        return cachedSex;
    }

    public final String getAudioUrl() {
        // An empty value counts as not cached, so an empty stored url is reread on every call.
        if (TextUtils.isEmpty(cachedAudioUrl)) {
            cachedAudioUrl = getPrefs().getString("audioUrl", "");
        }
        return cachedAudioUrl;
    }

    public static UserPrefs getInstance() {
        if (instance == null) {
            instance = new UserPrefs();
        }
        return instance;
    }

    private static SharedPreferences getPrefs() {
        // Every call reopens the file by name; the framework returns one shared instance per name,
        // so writes from any method are visible to every reader.
        return context.getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    public static void setEmail(String email) {
        SharedPreferences preferences = getPrefs();
        Editor editor = preferences.edit();
        editor.putString("email", email);
        // Binding an email also sets haspwd to 1, and setPhone does the same when a phone is
        // bound.
        editor.putInt("haspwd", 1);
        editor.commit();
    }

    /**
     * @Title: setPhone
     * @Description: 绑定手机号码后存储
     */
    public static void setPhone(String phone) {
        SharedPreferences preferences = getPrefs();
        Editor editor = preferences.edit();
        editor.putString("phone", phone);
        editor.putInt("haspwd", 1);
        editor.commit();
    }

    public static String getUserName() {
        // When logged out, the fixed default name is returned and also kept in the cache until
        // load, save, updateProfile or clearUserInfo replaces it.
        if (isLoggedIn()) {
            if (cachedUserName == null || "".equals(cachedUserName)) {
                // The default name is used only when the key is missing. After clearUserInfo the
                // key holds "", which is returned as it is.
                cachedUserName = getPrefs().getString("uname", "秀友");
            }
        } else {
            cachedUserName = "秀友";
        }
        return cachedUserName;
    }

    public final String getAvstar() {
        if (cachedAvstar == null || "".equals(cachedAvstar)) {
            cachedAvstar = getPrefs().getString("avstar", "");
        }
        return cachedAvstar;
    }

    public static String getUid() {
        return getPrefs().getString("uid", "");
    }

    public final int getUserId() {
        String uid = getUid();
        // isDigitsOnly accepts "", hence the length check. "123" gives 123, "" and "12a" give 0,
        // and a digit string beyond int range makes parseInt throw NumberFormatException.
        return TextUtils.isDigitsOnly(uid) && uid.length() > 0 ? Integer.parseInt(uid) : 0;
    }

    public static String getGuid() {
        return getPrefs().getString("guid", "");
    }

    /**
     * Each field comes from its own preference key with a default; for example, haspwd defaults to
     * 2 and the name defaults to the fixed default name.
     */
    public final UserInfo loadUserInfo() {
        UserInfo userInfo = new UserInfo();
        userInfo.setSex(getPrefs().getInt("sex", 0));
        userInfo.setAddress(getPrefs().getString("address", ""));
        userInfo.setBirthday(getPrefs().getString("birthday", ""));
        userInfo.setAvstar(getPrefs().getString("avstar", ""));
        userInfo.setPhone(getPrefs().getString("phone", ""));
        userInfo.setEmail(getPrefs().getString("email", ""));
        userInfo.setUid(getPrefs().getString("uid", ""));
        userInfo.setToken(getPrefs().getString("token", ""));
        userInfo.setHaspwd(getPrefs().getInt("haspwd", 2));
        userInfo.setUname(getPrefs().getString("uname", "秀友"));
        userInfo.setGuid(getPrefs().getString("guid", ""));
        userInfo.setId(getPrefs().getString("id", ""));
        userInfo.setInfo(getPrefs().getString("info", ""));
        userInfo.setAudioUrl(getPrefs().getString("audioUrl", ""));
        // The key includes brackets and must match the key used in saveUserInfo, updateProfile and
        // clearUserInfo.
        userInfo.setArear(getPrefs().getString("arear[]", ""));
        // 1: 新浪微博
        AccountInfo sinaAcc = new AccountInfo();
        // Only codes 1, 3 and 4 are rebuilt; the Tencent Weibo keys that updateWeiboToken writes
        // for code 2 are not read here.
        sinaAcc.setPlatform(1);
        // The account is stored before its token and uid are set. This works because the array
        // holds a reference to the same object, not a copy.
        userInfo.putAccount(1, sinaAcc);
        sinaAcc.setToken(getPrefs().getString("sinatoken", ""));
        sinaAcc.setUid(getPrefs().getString("sinauid", ""));

        // 3: QQ
        AccountInfo qqAcc = new AccountInfo();
        qqAcc.setPlatform(3);
        userInfo.putAccount(3, qqAcc);
        qqAcc.setToken(getPrefs().getString("qqtoken", ""));
        qqAcc.setUid(getPrefs().getString("qquid", ""));

        // 4: 微信
        AccountInfo wechatAcc = new AccountInfo();
        wechatAcc.setPlatform(4);
        userInfo.putAccount(4, wechatAcc);
        wechatAcc.setToken(getPrefs().getString("wechattoken", ""));
        wechatAcc.setUid(getPrefs().getString("wechatuid", ""));

        // The caches are refreshed from the loaded values, so later getters agree with the
        // preferences.
        cachedAvstar = userInfo.getAvstar();
        cachedUserName = userInfo.getUname();
        cachedSex = userInfo.getSex();
        return userInfo;
    }

    public final void saveUserInfo(UserInfo user) {
        SharedPreferences preferences = getPrefs();
        Editor editor = preferences.edit();
        editor.putString("uid", user.getUid());
        editor.putInt("sex", user.getSex());
        editor.putString("birthday", user.getBirthday());
        editor.putString("avstar", user.getAvstar());
        editor.putString("phone", user.getPhone());
        editor.putString("address", user.getAddress());
        editor.putString("email", user.getEmail());
        editor.putString("uname", user.getUname());
        editor.putString("token", user.getToken());
        editor.putInt("haspwd", user.getHaspwd());
        editor.putString("last_read_id", user.getLastReadId());
        editor.putString("guid", user.getGuid());
        editor.putString("id", user.getId());
        editor.putString("audioUrl", user.getAudioUrl());
        editor.putString("info", user.getInfo());
        editor.putString("arear[]", user.getArear());

        AccountInfo sinaAcc = user.getAccount(1);
        // An account is written only when one is present under its code and carries that same
        // platform code; a missing or mismatched entry leaves the stored token and uid unchanged.
        if (sinaAcc != null && sinaAcc.getPlatform() == 1) {
            editor.putString("sinatoken", sinaAcc.getToken());
            editor.putString("sinauid", sinaAcc.getUid());
        }
        AccountInfo qqAcc = user.getAccount(3);
        if (qqAcc != null && qqAcc.getPlatform() == 3) {
            editor.putString("qqtoken", qqAcc.getToken());
            editor.putString("qquid", qqAcc.getUid());
        }
        AccountInfo wechatAcc = user.getAccount(4);
        if (wechatAcc != null && wechatAcc.getPlatform() == 4) {
            editor.putString("wechattoken", wechatAcc.getToken());
            editor.putString("wechatuid", wechatAcc.getUid());
        }

        // commit writes synchronously before the caches are updated.
        editor.commit();
        cachedAvstar = user.getAvstar();
        cachedUserName = user.getUname();
        cachedSex = user.getSex();
    }

    public static String getToken() {
        return getPrefs().getString("token", "");
    }

    public static void setToken(String token) {
        SharedPreferences preferences = getPrefs();
        Editor editor = preferences.edit();
        editor.putString("token", token);
        editor.commit();
    }

    public static void setLastReadId(String id) {
        SharedPreferences preferences = getPrefs();
        Editor editor = preferences.edit();
        editor.putString("last_read_id", id);
        editor.commit();
    }

    public final void clearUserInfo() {
        cachedAvstar = "";
        cachedUserName = "";
        SharedPreferences preferences = getPrefs();
        Editor editor = preferences.edit();
        // Emptying uid is what makes isLoggedIn return false afterwards.
        editor.putString("uid", "");
        editor.putString("uname", "");
        editor.putInt("sex", 0);
        editor.putString("birthday", "");
        editor.putString("avstar", "");
        editor.putString("phone", "");
        editor.putString("address", "");
        editor.putString("email", "");
        editor.putString("guid", "");
        editor.putString("token", "");
        editor.putString("last_read_id", "");
        // haspwd goes back to 2, the same default that loadUserInfo uses.
        editor.putInt("haspwd", 2);
        editor.putString("id", "");
        editor.putString("info", "");
        editor.putString("audioUrl", "");
        cachedSex = 0;
        editor.putString("sinatoken", "");
        editor.putString("sinauid", "");
        // The Tencent Weibo keys are cleared as well, even though loadUserInfo never reads them.
        editor.putString("tencenttoken", "");
        editor.putString("tencentuid", "");
        editor.putString("qqtoken", "");
        editor.putString("qquid", "");
        editor.putString("wechattoken", "");
        editor.putString("wechatuid", "");
        editor.putString("arear[]", "");
        editor.commit();
    }

    public final void setAudioUrl(String url) {
        SharedPreferences preferences = getPrefs();
        Editor editor = preferences.edit();
        editor.putString("audioUrl", url);
        editor.commit();
        cachedAudioUrl = url;
    }

    public final void setAvstar(String localPath) {
        SharedPreferences preferences = getPrefs();
        Editor editor = preferences.edit();
        editor.putString("avstar", localPath);
        editor.commit();
        cachedAvstar = localPath;
    }

    /**
     * Writes only the profile text fields and sex. Avatar, ids and tokens are left alone, and only
     * the name and sex caches are refreshed.
     */
    public final void updateProfile(String uname, int sex, String birthday,
                                    String address, String info, String arear) {
        Editor editor = getPrefs().edit();
        editor.putString("uname", uname);
        editor.putString("birthday", birthday);
        editor.putInt("sex", sex);
        editor.putString("address", address);
        editor.putString("info", info);
        editor.putString("arear[]", arear);

        editor.commit();
        cachedUserName = uname;
        cachedSex = sex;
    }

    /**
     * @param select : 平台代码(1:新浪微博,2:腾讯微博,3:QQ,4:微信)
     * @Title: updateWeiboToken
     * @Description: 客户端通过新浪微博、腾讯微博、QQ或微信登陆授权成功后,保存授权信息
     */
    public static void updateWeiboToken(int select, String token,
                                        String uid) {
        Log.e("updateWeibo", "select..." + select + "...uid_" + uid);
        Editor editor = getPrefs().edit();
        // Codes 1 to 4 pick the pair of keys. Any other code commits an empty edit and stores
        // nothing.
        if (select == 1) {
            editor.putString("sinatoken", token);
            editor.putString("sinauid", uid);
        } else if (select == 2) {
            editor.putString("tencenttoken", token);
            editor.putString("tencentuid", uid);
        } else if (select == 3) {
            editor.putString("qqtoken", token);
            editor.putString("qquid", uid);
        } else if (select == 4) {
            editor.putString("wechattoken", token);
            editor.putString("wechatuid", uid);
        }
        editor.commit();
    }
}
