/*
 * Keeps one shared pager over the score history. startGetPageVideos resets the cursor and fetches,
 * and nextPage fetches again only after a full page. Each fetch runs on TaskExecutor, advances
 * lastId while parsing and posts its results back through a main-thread Handler. The listener
 * given to initlize must be set before loading, because every post is dropped while it is null.
 */
package com.rd.model;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.rd.dialog.TaskExecutor;
import com.rd.location.AppFlags;
import com.rd.net2.HttpUtil;
import com.rd.net2.SafeJsonObject;
import com.rd.user.UserPrefs;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pages through the points history of the signed-in user, newest first, and reports the current
 * score and VIP pictures. Listener calls are posted to the main thread.
 * <p>
 * POST {@value #SCORE_URL} with guid, lastid (id of the last record already shown, 0 for the
 * first page) and pagesize. Reply: {"code":0,"data":{"uservip":{"score","nextscore","vipimg",
 * "vipimg_hd","vipfg","vipbg"},"scorelist":[{"id","createtime","name","score"}]}}; otherwise
 * data is the error text. A page shorter than pagesize is the last one.
 */
public final class MyScoreItems {
    private static final String TAG = "MyScoreItems";
    static final String SCORE_URL = "http://api.example/openapi/upfile/getscorelist";
    private static final int PAGE_SIZE = 20;

    /**
     * Created lazily under the class lock, so every caller shares one cursor and one listener.
     */
    private static MyScoreItems instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ScoreItemInfoLoadListener listener;
    /**
     * Sent as "lastid". "0" asks for the newest records, and parse moves it to the id of the last
     * record it read.
     */
    private String lastId = "0";
    private volatile boolean hasMore;
    /**
     * Makes nextPage refuse while a fetch runs. startGetPageVideos does not check it.
     */
    private volatile boolean loading;

    private MyScoreItems() {
    }

    public static synchronized MyScoreItems getInstance() {
        if (instance == null) {
            instance = new MyScoreItems();
        }
        return instance;
    }

    public void initlize(ScoreItemInfoLoadListener listener) {
        this.listener = listener;
    }

    /** Loads the first page again. */
    public void startGetPageVideos() {
        // Reset before the request, so the first page asks for lastid 0. With hasMore false,
        // nextPage refuses until this page proves to be full.
        lastId = "0";
        hasMore = false;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
            }
        });
        request();
    }

    /** Loads the page after the last one shown; false when there is none or one is loading. */
    public boolean nextPage() {
        if (!hasMore || loading) {
            return false;
        }
        request();
        return true;
    }

    private void request() {
        loading = true;
        // Captured when the fetch is asked for, so the request uses the cursor as it stood then.
        final String after = lastId;
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onGetPageStart();
                    }
                });
                NameValuePair[] params = {
                        new BasicNameValuePair("guid", UserPrefs.getGuid()),
                        new BasicNameValuePair("lastid", after),
                        new BasicNameValuePair("pagesize", String.valueOf(PAGE_SIZE))};
                String result = HttpUtil.post(SCORE_URL, params);
                if (TextUtils.isEmpty(result)) {
                    // An empty reply clears loading and reports an error. A reply clears loading
                    // only after parse has moved lastId and set hasMore, so a nextPage that slips
                    // in sees the new cursor.
                    loading = false;
                    error("数据加载失败");
                } else {
                    parse(result);
                    loading = false;
                }
            }
        });
    }

    private void parse(String result) {
        try {
            SafeJsonObject json = new SafeJsonObject(result);
            // A non-zero code passes the data text to onError and leaves lastId and hasMore
            // unchanged.
            if (json.getInt("code") != 0) {
                error(json.optString("data"));
                return;
            }
            JSONObject data = json.getJSONObject("data");
            final JSONObject vip = data.optJSONObject("uservip");
            if (vip != null) {
                final int score = vip.optInt("score");
                final int nextScore = vip.optInt("nextscore");
                // AppFlags.enabled chooses between the vipimg and vipimg_hd pictures.
                final String vipImage = AppFlags.enabled ? vip.optString("vipimg") : vip.optString("vipimg_hd");
                final String foreground = vip.optString("vipfg");
                final String background = vip.optString("vipbg");
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.getScore(score, nextScore);
                        listener.getVipimg(vipImage);
                        // Foreground and background are reported only when they are non-empty,
                        // while the score and VIP picture are always reported when uservip is
                        // present.
                        if (!TextUtils.isEmpty(foreground)) {
                            listener.getVipfg(foreground);
                        }
                        if (!TextUtils.isEmpty(background)) {
                            listener.getVipbg(background);
                        }
                    }
                });
            }
            JSONArray list = data.optJSONArray("scorelist");
            int size = list == null ? 0 : list.length();
            for (int i = 0; i < size; i++) {
                JSONObject obj = list.optJSONObject(i);
                if (obj == null) {
                    continue;
                }
                final ScoreInfo info = ParseJsonUtils.parseScore(obj);
                if (info == null) {
                    continue;
                }
                // Ids are taken in array order, so lastId ends on the last record with a non-empty
                // id: ids 120 down to 101 leave "101".
                info.setId(obj.optString("id"));
                if (!TextUtils.isEmpty(info.getId())) {
                    lastId = info.getId();
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onGotVideoItem(info);
                    }
                });
            }
            // 20 records mean more may follow; 13 mean this was the last page, and onFinish
            // follows onGetPageFinish.
            hasMore = size >= PAGE_SIZE;
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onGetPageFinish();
                    if (!hasMore) {
                        listener.onFinish();
                    }
                }
            });
        } catch (JSONException e) {
            // Bad JSON, including a missing code or data field, is reported with the same text as
            // an empty reply.
            Log.e(TAG, "bad score list: " + e.getMessage());
            error("数据加载失败");
        }
    }

    private void error(final String message) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onError(message);
            }
        });
    }

    /**
     * The listener is checked when the runnable runs on the main thread, not when it is posted, so
     * a listener set in between still receives the call.
     */
    private void post(final Runnable r) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    r.run();
                }
            }
        });
    }
}
