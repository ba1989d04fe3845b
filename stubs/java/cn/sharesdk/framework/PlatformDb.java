// Stand-in for the share SDK's PlatformDb: the authorised account of one platform, kept in memory only.
package cn.sharesdk.framework;

import java.util.HashMap;

public class PlatformDb {

    private final HashMap<String, String> values = new HashMap<String, String>();

    public synchronized String get(String key) {
        return values.get(key);
    }

    synchronized void put(String key, String value) {
        values.put(key, value);
    }

    synchronized void clear() {
        values.clear();
    }

    public void putToken(String token) {
        put("token", token);
    }

    public String getToken() {
        return get("token");
    }

    public void putUserId(String userId) {
        put("userID", userId);
    }

    public String getUserId() {
        return get("userID");
    }

    public String getUserName() {
        return get("nickname");
    }

    /** Never null: callers edit the returned text. */
    public String getUserIcon() {
        String icon = get("icon");
        return icon == null ? "" : icon;
    }

    /** When the token stops being valid, in ms since 1970; 0 when it has no end. */
    public long getExpiresTime() {
        String time = get("expiresTime");
        return time == null ? 0L : Long.parseLong(time);
    }
}
