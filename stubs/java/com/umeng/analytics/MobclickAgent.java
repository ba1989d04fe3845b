// Stand-in for the analytics SDK's MobclickAgent: keeps each reported page, session and event in recorded();
// nothing is sent anywhere.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MobclickAgent {

    private static final List<String> recorded = new ArrayList<String>();

    private MobclickAgent() {
    }

    private static synchronized void record(String entry) {
        recorded.add(entry);
    }

    /** What was reported so far, oldest first, e.g. "onPageStart:name" or "onEvent:id:label". */
    public static synchronized List<String> recorded() {
        return new ArrayList<String>(recorded);
    }

    public static void onPageStart(String page) {
        record("onPageStart:" + page);
    }

    public static void onPageEnd(String page) {
        record("onPageEnd:" + page);
    }

    public static void onResume(Context context) {
        record("onResume:" + context.getClass().getName());
    }

    public static void onPause(Context context) {
        record("onPause:" + context.getClass().getName());
    }

    public static void onEvent(Context context, String eventId) {
        record("onEvent:" + eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        record("onEvent:" + eventId + ":" + label);
    }
}
