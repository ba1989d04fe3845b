/*
 * Boots the app the way a launcher would and walks its opening screens, printing what each one
 * shows. start resolves the launcher activity and builds it with Robolectric, then loops. In each
 * round, show lets queued work settle and dumps the visible view tree through texts. The loop then
 * stops at MainActivity, presses the intro's start button, or lets 1500 ms of main-looper time
 * pass, and builds whatever activity the current screen started. StubServer is started before the
 * first screen is built, so that screen's requests have an answer.
 */
package com.landerix.kx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

import stubserver.StubServer;

/**
 * The start command: runs the app in Robolectric from the manifest's launcher with the server stand-in up, follows
 * the screens it opens until MainActivity, and prints each screen's visible texts. Runs only with -Dkx.start=true.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // When the property is false, Assume marks the test as skipped rather than failed.
        Assume.assumeTrue(Boolean.getBoolean("kx.start"));
        StubServer.start();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0);
        // Only the first resolved launcher is used; an empty result throws here.
        String name = launchers.get(0).activityInfo.name;
        launch.setClassName(RuntimeEnvironment.getApplication(), name);
        Activity screen = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launch).setup().get();
        // The walk is capped at five screens, so a chain that never reaches MainActivity still
        // ends.
        for (int step = 0; step < 5; step++) {
            show(screen);
            if (screen instanceof MainActivity) {
                return;
            }
            if (screen instanceof WelcomePageActivity) {
                System.out.println("(pressing 开始)");
                screen.findViewById(R.id.btnStart).performClick();
            } else {
                // Timed screens advance on the main looper's virtual clock, and each gets 1500 ms
                // before its next started activity is read.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
            }
            // Reading the next started activity also consumes it, so each intent is built only
            // once.
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next == null) {
                System.out.println("(no next screen)");
                return;
            }
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
        }
    }

    private static void show(Activity screen) throws Exception {
        // Forty rounds of idling with 50 ms real sleeps give background threads about two seconds
        // to post their results before the screen is printed.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        System.out.println("==== " + screen.getClass().getSimpleName());
        texts(screen.getWindow().getDecorView(), "  ");
    }

    private static void texts(View v, String indent) {
        // isShown is false when any ancestor is hidden, so a hidden branch is skipped whole.
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView) {
            String t = ((TextView) v).getText().toString().trim();
            if (!t.isEmpty()) {
                System.out.println(indent + t.replace('\n', ' '));
            }
        } else if (v instanceof ImageView && ((ImageView) v).getDrawable() != null) {
            System.out.println(indent + "[image" + (v.getId() == View.NO_ID ? "" : " " + v.getResources().getResourceEntryName(v.getId())) + "]");
        } else if (v instanceof WebView) {
            System.out.println(indent + "[web page " + shadowOf((WebView) v).getLastLoadedUrl() + "]");
        }
        if (v instanceof ViewGroup) {
            // Children print at the same indent, so the output is a flat list in layout order.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), indent);
            }
        }
    }
}
