// Stand-in for the share SDK's Platform: signs in the user given to ShareSDK.setSignInUser, lists the friends given to
// ShareSDK.setFriends and keeps what was shared (ShareSDK.getSharedItems()); no real service behind it, nothing is sent
// anywhere.
package cn.sharesdk.framework;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class Platform {

    private static final int ACTION_GETTING_FRIEND_LIST = 2;
    private static final int ACTION_USER_INFOR = 8;
    private static final int ACTION_SHARE = 9;
    private static final long TOKEN_LIFETIME_MS = 7L * 24 * 3600 * 1000;

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private final List<HashMap<String, Object>> friends = new ArrayList<HashMap<String, Object>>();
    private PlatformActionListener listener;
    private String signInId;
    private String signInName;

    protected Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public boolean isValid() {
        if (TextUtils.isEmpty(db.getToken())) {
            return false;
        }
        long expires = db.getExpiresTime();
        return expires == 0 || expires > System.currentTimeMillis();
    }

    public boolean isAuthValid() {
        return isValid();
    }

    /** The stand-in plays the platform's client app, so it is always there. */
    public boolean isClientValid() {
        return true;
    }

    public void removeAccount() {
        db.clear();
    }

    /**
     * The removeCookie flag is ignored here and only the in-memory account is cleared, whereas the
     * share SDK also removes the sign-in web cookies when it is true.
     */
    public void removeAccount(boolean removeCookie) {
        db.clear();
    }

    synchronized void setSignInUser(String userId, String userName) {
        signInId = userId;
        signInName = userName;
    }

    /**
     * Without a valid token, authorises the user set by ShareSDK.setSignInUser (or reports onCancel when none is set);
     * then reports the user's info to onComplete.
     */
    public void showUser(String account) {
        // The share SDK runs platform actions in the background and reports to the listener from
        // another thread; this stub calls the listener on the caller's thread before showUser
        // returns.
        String id;
        String nick;
        synchronized (this) {
            id = signInId;
            nick = signInName;
        }
        if (!isValid()) {
            if (id == null) {
                if (listener != null) {
                    listener.onCancel(this, ACTION_USER_INFOR);
                }
                return;
            }
            db.clear();
            db.putUserId(id);
            db.putToken(UUID.randomUUID().toString().replace("-", ""));
            db.put("expiresTime", Long.toString(System.currentTimeMillis() + TOKEN_LIFETIME_MS));
            db.put("openid", id);
            if ("Wechat".equals(name)) {
                db.put("unionid", id);
            } else if ("TencentWeibo".equals(name)) {
                db.put("name", nick);
            }
        }
        if (TextUtils.isEmpty(db.getUserName()) && id != null && id.equals(db.getUserId())) {
            db.put("nickname", nick);
        }
        HashMap<String, Object> user = new HashMap<String, Object>();
        user.put("id", db.getUserId());
        user.put("name", db.getUserName());
        if (listener != null) {
            listener.onComplete(this, ACTION_USER_INFOR, user);
        }
    }

    synchronized void setFriends(List<HashMap<String, Object>> users) {
        friends.clear();
        friends.addAll(users);
    }

    /** An authorised account gets page "page" (from 0) of the friends set by ShareSDK.setFriends, as a "users" list. */
    public void listFriend(int count, int page, String account) {
        if (listener == null) {
            return;
        }
        if (!isValid()) {
            listener.onError(this, ACTION_GETTING_FRIEND_LIST, new Throwable(name + " is not authorised"));
            return;
        }
        ArrayList<HashMap<String, Object>> users = new ArrayList<HashMap<String, Object>>();
        synchronized (this) {
            for (int i = Math.max(0, page) * count; i < friends.size() && i < (page + 1) * count; i++) {
                users.add(new HashMap<String, Object>(friends.get(i)));
            }
        }
        HashMap<String, Object> res = new HashMap<String, Object>();
        res.put("users", users);
        listener.onComplete(this, ACTION_GETTING_FRIEND_LIST, res);
    }

    /** The listener is not called, as it may be the sign-in listener that calls this. */
    public void followFriend(String account) {
    }

    /** Keeps the content in ShareSDK.getSharedItems() and reports completion. */
    public void share(ShareParams params) {
        HashMap<String, Object> item = params.toMap();
        item.put("platform", name);
        ShareSDK.keepShared(item);
        if (listener != null) {
            listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
        }
    }

    @Override
    public String toString() {
        return name;
    }

    public static class ShareParams {

        private final HashMap<String, Object> values = new HashMap<String, Object>();

        public void setTitle(String title) {
            values.put("title", title);
        }

        public void setText(String text) {
            values.put("text", text);
        }

        public void setShareType(int shareType) {
            values.put("shareType", shareType);
        }

        public void setFilePath(String filePath) {
            values.put("filePath", filePath);
        }

        public void setImagePath(String imagePath) {
            values.put("imagePath", imagePath);
        }

        /** A copy of what was set. */
        public HashMap<String, Object> toMap() {
            return new HashMap<String, Object>(values);
        }
    }
}
