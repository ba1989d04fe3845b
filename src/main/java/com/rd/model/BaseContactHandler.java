/*
 * Posts a guid to a configured URL, parses the JSON reply into contacts and passes each one to a
 * KXContactDateLoadListener. Callers get the shared instance from getInstance and must call
 * initlize before anything else, because startGetContactPage and nextPage use url and listener
 * without checking them. The request and the parsing run on a TaskExecutor task. Every listener
 * call, including the per-item ones, is posted to a main-looper Handler, so callbacks arrive on
 * the UI thread in the order they were posted: onStart, then the items, then the finish or error
 * call.
 */
package com.rd.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.rd.dialog.ClassRegistry;
import com.rd.dialog.TaskExecutor;
import com.rd.net2.HttpUtil;
import com.rd.net2.SafeJsonObject;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads a page of contacts for a guid and reports each item to the listener on the main thread.
 */
public class BaseContactHandler {
    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static BaseContactHandler instance = null;

    /**
     * Set only by initlize. The parsing thread reads it for its null check, and the posted
     * runnables read it on the main thread.
     */
    KXContactDateLoadListener listener;

    /**
     * Controls nextPage. It starts false, and nothing in this class changes it.
     */
    private boolean hasMore = false;

    private int pageIndex = 0;

    /**
     * The guid from the last startGetContactPage call. nextPage posts this same value again.
     */
    private String guid;
    private String url;
    private Context context;

    /**
     * Bound to the main looper and used only through post. The callback returns false, so the
     * handler does no message handling of its own.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(),
            new Handler.Callback() {
                public boolean handleMessage(Message msg) {
                    return false;
                }
            });

    public static BaseContactHandler getInstance() {
        if (instance == null) {
            instance = new BaseContactHandler();
        }
        return instance;
    }

    /**
     * Stores the context, the request URL and the listener for later calls. The URL is fixed until
     * initlize is called again.
     */
    public void initlize(Context ctx, String url,
                         KXContactDateLoadListener listener) {

        this.context = ctx;
        this.url = url;
        this.listener = listener;
    }

    /**
     * Saves the guid and posts onStart, then starts a background request. If the reply is
     * non-empty and parses, the listener gets onGetPageFinish(true); otherwise it gets
     * onError(true).
     */
    public void startGetContactPage(String guid) {
        this.guid = guid;

        // onStart is posted before the task is queued, so it runs ahead of any item callbacks that
        // the task posts later.
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
            }
        });

        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String webstring = HttpUtil.post(url, new NameValuePair[]{new BasicNameValuePair(
                        "guid", guid)});

                // An empty or null reply short-circuits before parsing and takes the error branch.
                if (!TextUtils.isEmpty(webstring)
                        && parseContactList(webstring, true)) {
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            listener.onGetPageFinish(true);
                        }
                    });
                } else {
                    Log.e("--BaseContactHandler-->",
                            "onGetPageVideosList network exception!");
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            listener.onError(true);
                        }
                    });
                }
            }
        });
    }

    /**
     * Returns true unless a JSONException is thrown or the data array is null. A result other than
     * 1 reports no items and still returns true, so the caller posts onGetPageFinish. The initial
     * flag is passed through to onError only.
     */
    private boolean parseContactList(String jsonstring, final boolean initial) {
        boolean isSuccess = true;
        try {
            JSONObject jsonObject = new SafeJsonObject(jsonstring);
            String result = "";
            JSONArray jsonArray = null;
            JSONObject objtemp = null;
            int datalength = 0;

            // The integer is turned into a string before it is compared with "1". A result of 1
            // matches, while 0 or 2 do not. A missing or non-integer result throws JSONException
            // and goes to the catch block.
            result = jsonObject.getInt("result") + "";

            if (result.equalsIgnoreCase("1")) {
                jsonArray = jsonObject.getJSONArray("data");

                if (jsonArray == null) {
                    return false;
                }

                datalength = jsonArray.length();

                for (int i = 0; i < datalength; i++) {
                    // Entries that are not objects, such as a bare number, are skipped without
                    // error.
                    if (jsonArray.get(i) instanceof JSONObject) {
                        objtemp = jsonArray.getJSONObject(i);

                        final IContactInfo info = this.parseContactInfo(objtemp);

                        // stop parsing once there is nobody to report to
                        if (listener == null) {
                            break;
                        }
                        // Each item gets its own runnable holding that item, so the listener sees
                        // the items in array order.
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                listener.onGetContactItem(info);
                            }
                        });
                    }
                }
            }
        } catch (final JSONException e) {
            isSuccess = false;
            Log.e("--BaseContactHandler-->",
                    "jsonAnalysis exception! detail:" + e.getMessage());

            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(initial);
                }
            });
        }
        return isSuccess;
    }

    /**
     * Makes a contact through ClassRegistry.newContactInfo and fills guid, avatar, nickname, info
     * and formattime in that order. The first missing key stops the filling, but the partly filled
     * item is still returned. For example, if "nickname" is absent, guid and head image are set
     * while nickname, info and time keep whatever the new instance held.
     */
    private static IContactInfo  parseContactInfo(JSONObject obj) {
    	IContactInfo item = ClassRegistry.newContactInfo();
        try {
            item.setContactGuid(obj.getString("guid"));
            item.setContactHeadImageUrl(obj.getString("avatar"));
            item.setContactNickName(obj.getString("nickname"));
            item.setContactInfo(obj.getString("info"));
            item.setContactTime(obj.getString("formattime"));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        return item;
    }

    /**
     * Returns false without a request while hasMore is false. Otherwise it re-requests the saved
     * guid, passes false to the parser and the callbacks, and posts no onStart. It returns true as
     * soon as the task is queued, before any reply arrives.
     */
    public boolean nextPage() {
        if (!hasMore) {
            return false;
        }

        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String webstring = HttpUtil.post(url, new NameValuePair[]{new BasicNameValuePair(
                        "guid", guid)});

                if (!TextUtils.isEmpty(webstring)
                        && parseContactList(webstring, false)) {
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            listener.onGetPageFinish(false);
                        }
                    });
                } else {
                    Log.e("--BaseContactHandler-->",
                            "onGetPageVideosList network exception!");
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            listener.onError(false);
                        }
                    });
                }
            }
        });
        return true;
    }
}
