/*
 * Checks the points list. A new user first gets an award posted with action "E", then signs in,
 * and only then is ScoreActivity built. The test then polls until the adapter has rows and the
 * score text contains a slash. The loop idles the main looper and sleeps 50 ms up to 200 times,
 * about 10 s, then asserts rather than throwing a timeout of its own.
 */
package com.rd.login;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.landerix.kx.WatchFixtures;
import com.landerix.lib.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** The points list. */
@RunWith(RobolectricTestRunner.class)
public class ScoreJobsTest {

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @Test
    public void pointsListShowsAwardsAndScore() throws Exception {
        String[] me = WatchFixtures.newUser("积分用户");
        // Posting the award before the screen opens guarantees at least one row for the list to
        // load.
        WatchFixtures.post("upfile/setscore", "action", "E", "guid", me[0], "fid", "");
        WatchFixtures.signIn(RuntimeEnvironment.getApplication(), me);
        ScoreActivity a = Robolectric.buildActivity(ScoreActivity.class).setup().get();
        TextView score = (TextView) a.findViewById(R.id.score_text);
        for (int i = 0; i < 200 && (a.adapter.getCount() == 0 || !score.getText().toString().contains("/")); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(a.adapter.getCount() > 0);
        // The score must be two whole numbers around a slash, e.g. "10/100".
        assertTrue(score.getText().toString().matches("\\d+/\\d+"));
    }
}
