/*
 * Feeds messages through XGPushManager and checks what PushReceiver does with them, via
 * PushCounter, the "xg_push_count" preferences and the application's broadcasts. Only a delivered
 * notification of ptype "M" carrying all three counts may update the counters and send the
 * "tuisongcountreceiver" broadcast. A missing field, a text message, registration or a
 * notification click must leave both untouched. Tests that expect no change first seed the
 * counters with saveCounts so that any overwrite would show.
 */
package com.rd.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.rd.user.PushCounter;
import com.tencent.android.tpush.XGPushManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** PushReceiver takes the push stand-in's messages. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

    /**
     * Scans every broadcast the application has sent and reports whether any carried the count
     * action.
     */
    static boolean countBroadcastSent(Application app) {
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("tuisongcountreceiver".equals(i.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void messageCountPushStoresTheCountsAndBroadcastsThem() {
        Application app = RuntimeEnvironment.getApplication();
        XGPushManager.deliverNotification(app, "KX", "你有新消息",
                "{\"ptype\":\"M\",\"fanscount\":4,\"likecount\":7,\"discusscount\":2}");
        assertEquals(4, PushCounter.getFansCount());
        assertEquals(7, PushCounter.getLikeCount());
        assertEquals(2, PushCounter.getDiscussCount());
        // The like count must also be persisted under "likecount" in the preferences, not only
        // returned by PushCounter.
        assertEquals(7, app.getSharedPreferences("xg_push_count", 0).getInt("likecount", 0));
        assertTrue(countBroadcastSent(app));
    }

    @Test
    public void countPushMissingAFieldChangesNothing() {
        Application app = RuntimeEnvironment.getApplication();
        PushCounter.saveCounts(1, 1, 1);
        // discusscount is absent, so the message is dropped whole: the seeded 1s stay and no
        // broadcast goes out.
        XGPushManager.deliverNotification(app, "KX", "你有新消息", "{\"ptype\":\"M\",\"fanscount\":5,\"likecount\":6}");
        assertEquals(1, PushCounter.getFansCount());
        assertEquals(1, PushCounter.getLikeCount());
        assertFalse(countBroadcastSent(app));
    }

    @Test
    public void textMessagesRegistrationAndClicksLeaveTheCountsAlone() {
        Application app = RuntimeEnvironment.getApplication();
        PushCounter.saveCounts(3, 0, 0);
        XGPushManager.registerPush(app);
        // A text message with all three counts still must not update them; only notifications do.
        XGPushManager.deliverTextMessage(app, "t", "c", "{\"ptype\":\"M\",\"fanscount\":9,\"likecount\":9,\"discusscount\":9}");
        XGPushManager.clickNotification(app, "t", "c", "{\"ptype\":\"M\"}");
        assertEquals(3, PushCounter.getFansCount());
        assertFalse(countBroadcastSent(app));
    }
}
