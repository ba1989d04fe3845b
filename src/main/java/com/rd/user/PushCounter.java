/*
 * Keeps fan, like and discussion counts in static fields backed by a private SharedPreferences
 * file, so the counts survive restarts. init must run first, because every read or write opens the
 * preferences through the stored context. saveCounts writes all three counts and updates the
 * fields, the getters load from preferences lazily, and each clear method sets one count to zero
 * in both places.
 */
package com.rd.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public final class PushCounter {
    private static int fansCount = 0;
    private static int likeCount = 0;
    private static int discussCount = 0;
    static Context context;
    static PushCounter instance = null;

    public static void init(Context ctx) {
        context = ctx;
    }

    private PushCounter() {
    }

    /**
     * All fields and methods are static, so the returned instance carries no state of its own.
     */
    public static PushCounter getInstance() {
        if (instance == null) {
            instance = new PushCounter();
        }
        return instance;
    }

    private static SharedPreferences getPrefs() {
        return context.getSharedPreferences("xg_push_count",
                Context.MODE_PRIVATE);
    }

    public static void saveCounts(int fans, int like, int discuss) {
        SharedPreferences preferences = getPrefs();
        Editor editor = preferences.edit();
        editor.putInt("likecount", like);
        editor.putInt("fanscount", fans);
        editor.putInt("discusscount", discuss);
        // commit writes synchronously before the fields are updated, so afterwards a getter sees
        // the same values in memory and on disk.
        editor.commit();
        fansCount = fans;
        likeCount = like;
        discussCount = discuss;
    }

    public static int getFansCount() {
        // Zero also means "not loaded yet", so a real count of zero rereads the preferences on
        // every call. The other two getters follow the same rule.
        if(fansCount == 0){
            fansCount = getPrefs().getInt("fanscount",0);
        }
        return fansCount;
    }

    public static int getLikeCount() {
        if(likeCount == 0){
            likeCount = getPrefs().getInt("likecount",0);
        }
        return likeCount;
    }

    public static int getDiscussCount() {
        if(discussCount == 0){
            discussCount = getPrefs().getInt("discusscount",0);
        }
        return discussCount;
    }

    public static void clearFansCount() {
        fansCount = 0;
        SharedPreferences preferences = getPrefs();
        Editor editor = preferences.edit();
        editor.putInt("fanscount",fansCount);
        editor.commit();
    }

    public static void clearLikeCount() {
        likeCount = 0;
        SharedPreferences preferences = getPrefs();
        Editor editor = preferences.edit();
        editor.putInt("likecount",likeCount);
        editor.commit();
    }

    public static void clearDiscussCount() {
        discussCount = 0;
        SharedPreferences preferences = getPrefs();
        Editor editor = preferences.edit();
        editor.putInt("discusscount",discussCount);
        editor.commit();
    }
}
