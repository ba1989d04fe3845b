/*
 * Drives one paged request sequence at a time. start, called through startGetPageVideos or a
 * subclass, stores the URL and fixed parameters, resets the page and increments a generation
 * number. nextPage then adds the next page number and the page size to those parameters. Requests
 * run on TaskExecutor, which reads currentPage and baseParams there, and every listener call goes
 * through post onto the main thread. The generation number makes results from an older start be
 * dropped without any listener call.
 */
package com.rd.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.rd.dialog.TaskExecutor;
import com.rd.net2.HttpUtil;
import com.rd.net2.SafeJsonObject;
import com.rd.user.UserPrefs;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Pages through the videos of one category. Requests run on TaskExecutor; every listener call is
 * posted to the main thread.
 * <p>
 * POST {@value #CLASSIFY_URL} with classify (category id), page (1-based), pagesize, guid,
 * product and os=2. Reply: {"code":0,"data":{"videolist":[video objects],"page":n,"pagecount":n}};
 * there are more pages while page &lt; pagecount (without pagecount: while a page is full).
 */
public class VideoItems {
    private static final String TAG = "VideoItems";
    static final String CLASSIFY_URL = "http://api.example/openapi/video/classifyvideolist";
    static final int PAGE_SIZE = 10;

    public interface VideoItemLoadListener {
        /** A load was started. */
        void onStart();

        /** The last page has arrived; nextPage will not load more. */
        void onFinish();

        void onGotVideoItem(IVideoItemInfo item);

        /** A page failed; isRefresh tells whether it was the first page of a refresh. */
        void onError(boolean isRefresh);

        /** Every item of a page was delivered. */
        void onGetPageFinish(boolean isRefresh);

        void onGetPageStart();
    }

    /**
     * Bound to the main looper, so all listener calls arrive on the UI thread; it is protected, so
     * subclasses can reach it too.
     */
    protected final Handler handler = new Handler(Looper.getMainLooper());

    protected Context context;
    private VideoItemLoadListener listener;
    private String url;
    /**
     * Empty until start runs, and url stays null until then, which makes nextPage refuse.
     */
    private NameValuePair[] baseParams = new NameValuePair[0];
    /**
     * The last page parsed, and 0 before the first one, so each request asks for currentPage + 1.
     */
    private int currentPage;
    /**
     * Read on the worker when the first page runs, so that page reports isRefresh to
     * onGetPageFinish or onError, while later pages report false.
     */
    private boolean refreshing;
    /**
     * Incremented by every start. Tasks and replies carrying an older number are ignored.
     */
    private volatile int generation;
    private volatile boolean hasMore;
    private volatile boolean loading;

    public VideoItems() {
    }

    public void initlize(Context context, VideoItemLoadListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Starts over at page 1 of category type. With isgetcount true only onStart is posted and
     * nothing is fetched.
     */
    public void startGetPageVideos(int type, boolean isRefresh, boolean isgetcount) {
        start(CLASSIFY_URL, isRefresh, isgetcount,
                new BasicNameValuePair("classify", String.valueOf(type)),
                new BasicNameValuePair("guid", UserPrefs.getGuid()),
                new BasicNameValuePair("product", String.valueOf(UserPrefs.getSessionState())),
                new BasicNameValuePair("os", "2"));
    }

    protected final void start(String url, boolean isRefresh, boolean onlyStart, NameValuePair... params) {
        this.url = url;
        this.baseParams = params;
        this.currentPage = 0;
        this.hasMore = false;
        this.refreshing = isRefresh;
        // Incremented before any task is queued, so tasks from an earlier start fail their check
        // from this point on.
        final int gen = ++generation;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
            }
        });
        // With onlyStart, no task is queued and loading is not set. hasMore is false, so nextPage
        // refuses until a real start.
        if (!onlyStart) {
            loading = true;
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // Checked again when the task runs, because another start may have come while
                    // it waited in the queue.
                    if (gen == generation) {
                        requestPage(refreshing);
                    }
                }
            });
        }
    }

    /** Asks for the next page; false when there is none or one is still loading. */
    public boolean nextPage() {
        if (!hasMore || loading || url == null) {
            return false;
        }
        loading = true;
        final int gen = generation;
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (gen == generation) {
                    requestPage(false);
                }
            }
        });
        return true;
    }

    private void requestPage(final boolean first) {
        // Read before the blocking HTTP call and compared after it, so a reply to a superseded
        // start is thrown away.
        final int gen = generation;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onGetPageStart();
            }
        });
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>(Arrays.asList(baseParams));
        params.add(new BasicNameValuePair("page", String.valueOf(currentPage + 1)));
        params.add(new BasicNameValuePair("pagesize", String.valueOf(PAGE_SIZE)));
        String result = HttpUtil.post(url, params.toArray(new NameValuePair[params.size()]));
        if (gen != generation) {
            return;
        }
        // An empty reply and a failed parse both end in onError.
        boolean ok = !TextUtils.isEmpty(result) && parsePage(result);
        loading = false;
        if (ok) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onGetPageFinish(first);
                }
            });
        } else {
            Log.e(TAG, "page " + (currentPage + 1) + " of " + url + " failed");
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(first);
                }
            });
        }
    }

    private boolean parsePage(String result) {
        try {
            SafeJsonObject json = new SafeJsonObject(result);
            if (json.getInt("code") != 0) {
                return false;
            }
            JSONObject data = json.getJSONObject("data");
            JSONArray list = data.optJSONArray("videolist");
            int size = list == null ? 0 : list.length();
            // The server's page number wins; when it is missing, currentPage + 1 is used.
            int page = data.optInt("page", currentPage + 1);
            int pageCount = data.optInt("pagecount", 0);
            currentPage = page;
            // For example, page 2 of pagecount 3 has more, and page 3 of 3 does not. Without
            // pagecount, 10 items mean more and 9 do not. An empty page always ends the sequence.
            hasMore = size > 0 && (pageCount > 0 ? page < pageCount : size >= PAGE_SIZE);
            for (int i = 0; i < size; i++) {
                JSONObject obj = list.optJSONObject(i);
                final IVideoItemInfo item = obj == null ? null : ParseJsonUtils.ParseToVideoItem(obj);
                if (item != null) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onGotVideoItem(item);
                        }
                    });
                }
            }
            // onFinish is posted here, before requestPage posts onGetPageFinish, so the listener
            // sees the items, then onFinish, then onGetPageFinish.
            if (!hasMore) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFinish();
                    }
                });
            }
            return true;
        } catch (JSONException e) {
            Log.e(TAG, "bad page from " + url + ": " + e.getMessage());
            return false;
        }
    }

    /**
     * The listener is checked when the runnable runs, so calls posted while it is null are
     * dropped.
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
