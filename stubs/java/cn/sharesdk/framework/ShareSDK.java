// Stand-in for the share SDK's entry class ShareSDK: holds the four platforms, the sign-in users and friends a test gives
// (setSignInUser, setFriends) and everything shared (getSharedItems()); nothing is sent anywhere.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class ShareSDK {

    private static final LinkedHashMap<String, Platform> platforms = new LinkedHashMap<String, Platform>();
    private static final List<HashMap<String, Object>> shared =
            Collections.synchronizedList(new ArrayList<HashMap<String, Object>>());

    static {
        Platform[] all = { new SinaWeibo(), new TencentWeibo(), new QQ(), new Wechat() };
        for (Platform p : all) {
            platforms.put(p.getName(), p);
        }
    }

    private ShareSDK() {
    }

    /**
     * The body is empty, so nothing is read or set up; the share SDK's initSDK loads the app's
     * registration before platforms can be used.
     */
    public static void initSDK(Context context) {
    }

    public static void stopSDK(Context context) {
    }

    public static Platform getPlatform(String name) {
        return platforms.get(name);
    }

    public static Platform getPlatform(Context context, String name) {
        return platforms.get(name);
    }

    public static Platform[] getPlatformList(Context context) {
        return platforms.values().toArray(new Platform[0]);
    }

    /** The user that the next sign-in on this platform authorises; a null id makes sign-ins report onCancel. */
    public static void setSignInUser(String platformName, String userId, String userName) {
        platforms.get(platformName).setSignInUser(userId, userName);
    }

    /** The account's friends that listFriend answers, given as id, name pairs; each is listed as "id", "name", "avatar_hd". */
    public static void setFriends(String platformName, String... idsAndNames) {
        List<HashMap<String, Object>> users = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i + 1 < idsAndNames.length; i += 2) {
            HashMap<String, Object> user = new HashMap<String, Object>();
            user.put("id", idsAndNames[i]);
            user.put("name", idsAndNames[i + 1]);
            user.put("avatar_hd", "");
            users.add(user);
        }
        platforms.get(platformName).setFriends(users);
    }

    /** Everything shared so far, oldest first: each map holds the share's fields and "platform". */
    public static List<HashMap<String, Object>> getSharedItems() {
        return shared;
    }

    /** Used by the share stand-ins (Platform.share, OnekeyShare.show). */
    public static void keepShared(HashMap<String, Object> item) {
        shared.add(item);
    }
}
