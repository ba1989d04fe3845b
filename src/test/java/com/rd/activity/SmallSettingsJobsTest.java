/*
 * Opens small settings screens under Robolectric and checks either the URL their WebView loads or
 * what reaches the server. The saving tests sign a fresh user in with signedIn() and act on the
 * screen's own views. They then poll mutual/getuserconfig through config() with waitFor until the
 * expected value appears, or the wait gives up.
 */
package com.rd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.landerix.kx.WatchFixtures.waitFor;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.SeekBar;

import org.robolectric.RuntimeEnvironment;

import com.landerix.kx.WatchFixtures;
import com.landerix.lib.R;

import me.imid.view.SwitchButton;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


import stubserver.StubServer;

/** The ad page, the MV page, push time, push kinds and privacy, saved to the server. */
@RunWith(RobolectricTestRunner.class)
public class SmallSettingsJobsTest {

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    /**
     * Each call makes a new user, so a setting saved by one test cannot satisfy another test's
     * poll.
     */
    static String[] signedIn(String name) throws Exception {
        String[] me = WatchFixtures.newUser(name);
        WatchFixtures.signIn(RuntimeEnvironment.getApplication(), me);
        return me;
    }

    static JSONObject config(String guid) throws Exception {
        // Takes the data object of the reply; getJSONObject throws JSONException if the reply has
        // none.
        return WatchFixtures.post("mutual/getuserconfig", "guid", guid).getJSONObject("data");
    }

    @Test
    public void adPageLoadsTheLinkWithTheAppVersion() throws Exception {
        // The %s is where the screen is expected to put the app's versionName, as the assertion
        // below checks.
        Intent i = new Intent().putExtra("httpURL", "http://api.example/openapi/webapp/ad?app=1&v=%s").putExtra("title", "推荐");
        AdvertisHttpActivity a = Robolectric.buildActivity(AdvertisHttpActivity.class, i).setup().get();
        String url = shadowOf((WebView) a.findViewById(R.id.web_view)).getLastLoadedUrl();
        String version = a.getPackageManager().getPackageInfo(a.getPackageName(), 0).versionName;
        assertEquals("http://api.example/openapi/webapp/ad?app=1&v=" + version, url);
        // a link with percent-encoded words opens as given
        i.putExtra("httpURL", "http://api.example/openapi/webapp/ad?q=%E5%B9%BF%20%2F");
        a = Robolectric.buildActivity(AdvertisHttpActivity.class, i).setup().get();
        assertEquals("http://api.example/openapi/webapp/ad?q=%E5%B9%BF%20%2F",
                shadowOf((WebView) a.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void mvPageLoadsTheMvList() throws Exception {
        signedIn("MV用户");
        WebMvActivity a = Robolectric.buildActivity(WebMvActivity.class).setup().get();
        WebView web = WatchFixtures.webOf(a.getWindow().getDecorView());
        // Only the path is checked, so any query the screen adds for the signed-in user does not
        // matter.
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("/openapi/music/mvlist"));
    }

    @Test
    public void pushTimeIsSavedOnBack() throws Exception {
        String[] me = signedIn("推送时间");
        PushSetting a = Robolectric.buildActivity(PushSetting.class).setup().get();
        SeekBar start = (SeekBar) a.findViewById(R.id.push_start_seekbar);
        // 9 × 60 + 30 = 570 minutes from midnight, which is expected to be saved as 09:30.
        start.setProgress(9 * 60 + 30);
        // setProgress from code reports fromUser as false, so the listener is called directly as a
        // drag by the user would call it.
        shadowOf(start).getOnSeekBarChangeListener().onProgressChanged(start, 9 * 60 + 30, true);
        a.findViewById(R.id.btn_back).performClick();
        // pushtime holds the start time, a comma, then the end time, so only the prefix is
        // checked.
        waitFor(() -> config(me[0]).optString("pushtime").startsWith("09:30,"));
    }

    @Test
    public void switchedOffPushKindIsSavedOnBack() throws Exception {
        String[] me = signedIn("推送开关");
        XgManageActivity a = Robolectric.buildActivity(XgManageActivity.class).setup().get();
        ((SwitchButton) a.findViewById(R.id.switch_pusher)).setChecked(true);
        ((SwitchButton) a.findViewById(R.id.switch_system)).setChecked(true);
        ((SwitchButton) a.findViewById(R.id.switch_message)).setChecked(false);
        // With pusher and system on and message off, the value saved on back is expected to be M.
        a.findViewById(R.id.title_back).performClick();
        waitFor(() -> "M".equals(config(me[0]).optString("pusher")));
    }

    @Test
    public void privacyChoiceIsSavedAtOnce() throws Exception {
        String[] me = signedIn("隐私设置");
        YinSiActivity a = Robolectric.buildActivity(YinSiActivity.class).setup().get();
        // No back press here: the click alone must save F as observer.
        a.findViewById(R.id.observer_f).performClick();
        waitFor(() -> "F".equals(config(me[0]).optString("observer")));
    }
}
