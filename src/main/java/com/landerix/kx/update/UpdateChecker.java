/*
 * Checks the server for a newer app version and compares version strings. getUpdateInfo posts the
 * installed version name, parses the JSON reply and returns a map that starts as a failure and
 * turns ok only when the reply has code 0 and a non-empty version. check and fetchVersionMap
 * return the same map. isNewerVersion and isUpToDate both rest on compare, which reads the
 * dot-separated numbers in turn.
 */
package com.landerix.kx.update;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.rd.model.AppItem;
import com.rd.net2.HttpUtil;
import com.rd.net2.SafeJsonObject;
import com.rd.user.UserPrefs;
import com.landerix.kx.device.AppHelper;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the server for the newest version of the app. Blocking: call it off the main thread.
 * <p>
 * POST {@value #VERSION_URL} with product, os=2 and versions (the installed version name).
 * Reply: {"code":0,"data":{"version":"1.2.3","downurl":"..."}}; without downurl the app's own
 * download link is used.
 */
public final class UpdateChecker {
    static final String VERSION_URL = "http://api.example/openapi/user/checkversion";

    private final Context context;

    public UpdateChecker(Context context) {
        // Keeps the application context when there is one, so the checker does not hold on to the
        // context it was given.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * requestState ("ok" when the server answered with a version, else "fail"), localVersion, and
     * when ok serverVersion and downUrl.
     */
    public Map<String, String> getUpdateInfo() {
        Map<String, String> result = new HashMap<String, String>();
        String localVersion = AppHelper.getVersionName(context);
        result.put("localVersion", localVersion);
        // Every early return below leaves requestState at fail, with only localVersion beside it.
        result.put("requestState", "fail");
        // Blocks on the network; an empty or null reply is treated as a failed request.
        String reply = HttpUtil.post(VERSION_URL,
                new BasicNameValuePair("product", String.valueOf(UserPrefs.getSessionState())),
                new BasicNameValuePair("os", "2"),
                new BasicNameValuePair("versions", localVersion == null ? "" : localVersion));
        if (TextUtils.isEmpty(reply)) {
            return result;
        }
        try {
            SafeJsonObject json = new SafeJsonObject(reply);
            if (json.getInt("code") != 0) {
                return result;
            }
            JSONObject data = json.getJSONObject("data");
            String serverVersion = data.getString("version");
            if (TextUtils.isEmpty(serverVersion)) {
                return result;
            }
            // optString gives an empty string for a missing key, which falls back to the app's own
            // download link.
            String downUrl = data.optString("downurl");
            if (TextUtils.isEmpty(downUrl)) {
                downUrl = AppItem.getkx().getDownloadUrl();
            }
            result.put("serverVersion", serverVersion);
            result.put("downUrl", downUrl);
            result.put("requestState", "ok");
        } catch (JSONException e) {
            // A malformed reply ends here with requestState still fail; the map puts all come
            // after the last read, so no partial result is left.
            Log.w("UpdateChecker", "bad version reply: " + e.getMessage());
        }
        return result;
    }

    public Map<String, String> check() {
        return getUpdateInfo();
    }

    public Map<String, String> fetchVersionMap() {
        return getUpdateInfo();
    }

    /**
     * Whether serverVersion is above localVersion, comparing the dot-separated numbers in turn
     * (a missing part counts as 0, a part that is not a number ends the comparison as equal).
     */
    public static boolean isNewerVersion(String serverVersion, String localVersion) {
        return compare(serverVersion, localVersion) > 0;
    }

    /** Whether localVersion is at least serverVersion. */
    public static boolean isUpToDate(String serverVersion, String localVersion) {
        return compare(serverVersion, localVersion) <= 0;
    }

    private static int compare(String a, String b) {
        // With either version empty the two count as equal, so isNewerVersion is false and
        // isUpToDate true.
        if (TextUtils.isEmpty(a) || TextUtils.isEmpty(b)) {
            return 0;
        }
        String[] pa = a.trim().split("\\.");
        String[] pb = b.trim().split("\\.");
        // The shorter version is padded with 0: "1.2" against "1.2.0" is equal, and "1.10" against
        // "1.9" is newer because 10 > 9.
        int n = Math.max(pa.length, pb.length);
        for (int i = 0; i < n; i++) {
            try {
                int x = i < pa.length ? Integer.parseInt(pa[i].trim()) : 0;
                int y = i < pb.length ? Integer.parseInt(pb[i].trim()) : 0;
                if (x != y) {
                    return x < y ? -1 : 1;
                }
            } catch (NumberFormatException e) {
                // A part that is not a number, or too large for an int, stops the comparison as
                // equal, but only if no earlier part already differed: "1.2.beta" is still below
                // "1.3".
                return 0;
            }
        }
        return 0;
    }
}
