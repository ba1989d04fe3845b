/*
 * Creates users and videos by posting to the StubServer's routes, and writes a signed-in session
 * into the app's preferences; it also has main-looper helpers for the tests. Every request goes
 * through post, which puts its key-value pairs in the query string, sends an empty POST body
 * through send and parses the reply as JSON. Only the upload slice sends real bytes. newUser
 * returns {guid, uid, token} in the order signIn reads it, and newVideo needs a guid from newUser.
 * The server must be running before any call.
 */
package com.landerix.kx;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Random;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import stubserver.StubServer;

/**
 * Users and videos made on the server stand-in through its own calls (sign-up by SMS code,
 * upload), and a signed-in app session for one of them.
 */
public final class WatchFixtures {
    private static final String API = "http://api.example/openapi/";
    /**
     * Shared by all callers; newUser draws its random phone numbers from it.
     */
    private static final Random random = new Random();

    private WatchFixtures() {
    }

    /**
     * A reply that is not a JSON object throws JSONException, and an HTTP error status comes out
     * of send as an IOException from getInputStream.
     */
    public static JSONObject post(String route, String... kv) throws Exception {
        return new JSONObject(send(API + route + "?" + query(kv), new byte[0]));
    }

    /** Runs what the main looper has due now. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for 10 s at the most. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // 200 rounds of 50 ms sleeps make the 10 s, not counting the time spent idling and
        // checking. The condition is tested after each idle, so main-looper work it depends on
        // gets a chance to run first.
        for (int i = 0; i < 200; i++) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("condition not met in 10 s");
    }

    /** The WebView in v (v itself or the first one below it), or null. */
    public static WebView webOf(View v) {
        // Searches depth-first in child order, so the first WebView met wins.
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = webOf(((ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }

    /** A new user: {guid, uid, token}. */
    public static String[] newUser(String nickname) throws Exception {
        // Eleven digits: "139" plus eight zero-padded ones. For example, nextInt giving 42 yields
        // 13900000042.
        String phone = "139" + String.format("%08d", random.nextInt(100000000));
        post("user/sendcode", "value", phone, "select", "1");
        // The code is read back from the server's record of what it sent, so sendcode must run
        // first for this phone.
        String token = post("user/yanshoujima", "login", phone, "verify", StubServer.sentCode(phone))
                .getString("token");
        // checktoken turns the login token into the user's guid and uid.
        JSONObject data = post("verify/checktoken", "token", token).getJSONObject("data");
        String guid = data.getString("guid");
        post("mutual/usermodify", "guid", guid, "nickname", nickname);
        // The order guid, uid, token is the one signIn indexes into.
        return new String[] {guid, data.getString("uid"), token};
    }

    /** The app's session as after a login of this user. */
    public static void signIn(Context context, String[] user) {
        // commit writes synchronously, so an activity built right after this call already reads
        // the session.
        context.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("uid", user[1])
                .putString("guid", user[0]).putString("token", user[2]).commit();
    }

    /** A published video of the user; its fid. */
    public static String newVideo(String guid, String title) throws Exception {
        // Fixed client credentials yield the access token that openupload requires.
        String access = post("oauth2/authorize", "client_id", "t", "client_secret", "t", "client_token", "t")
                .getJSONObject("data").getString("access_token");
        // The declared filesize of 4 matches the four-byte slice sent below.
        String fileid = post("upfile/openupload", "access_token", access, "guid", guid, "filesize", "4",
                "filesuffix", "mp4", "vtime", "12").getJSONObject("data").getString("fileid");
        post("upfile/setinfo", "fileid", fileid, "title", title);
        // Goes through send directly because the slice travels in the body. start 0 and length 4
        // cover the whole declared file.
        send(API + "upfile/uploadslice?" + query("fileid", fileid, "start", "0", "length", "4"), new byte[] {1, 2, 3, 4});
        // Only after uploadfinish does the server hand out the fid that the other routes take.
        return post("upfile/uploadfinish", "fileid", fileid).getJSONObject("data").getString("fid");
    }

    /** The video as the server describes it (playcount, likecount, pingluncount...). */
    public static JSONObject video(String fid) throws Exception {
        return post("upfile/getinfo", "fid", fid).getJSONObject("data");
    }

    private static String query(String... kv) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            // Keys sit at even indexes and values at odd ones, and only the values are
            // URL-encoded. For example, ("fid", "a b") gives fid=a+b. An odd count throws
            // ArrayIndexOutOfBoundsException at kv[i + 1].
            sb.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        return sb.toString();
    }

    private static String send(String url, byte[] body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        // Without setDoOutput, getOutputStream would refuse to open a body.
        c.setDoOutput(true);
        OutputStream out = c.getOutputStream();
        out.write(body);
        out.close();
        InputStream in = c.getInputStream();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Reads until read returns -1 at the end of the stream, collecting everything in b.
        for (int n; (n = in.read(buf)) > 0; ) {
            b.write(buf, 0, n);
        }
        in.close();
        return b.toString("UTF-8");
    }
}
