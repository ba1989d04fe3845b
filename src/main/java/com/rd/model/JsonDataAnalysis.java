/*
 * Subclasses supply only the URL and getParams. onJsonDataLoad posts them, checks the result code,
 * and turns each object of the data array into an IContactInfo through parseContact. Every
 * callback goes through one main-thread Handler in the order posted, so all items reach the
 * interface before onDataLoadFinish. Each failure path posts exactly one onDataLoadFailed and
 * returns.
 */
package com.rd.model;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.rd.dialog.ClassRegistry;
import com.rd.net2.HttpUtil;
import com.rd.net2.SafeJsonObject;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads one list of contacts from the server and hands each one to an IDataLoadInterface.
 * onJsonDataLoad blocks (KXContactHandler runs it on a worker thread); the interface is called
 * on the main thread: every item, then onDataLoadFinish, or onDataLoadFailed.
 * <p>
 * Replies use {"result":1,"data":[...]}; a contact is {guid, avatar, nickname, info, formattime,
 * sex, idol, slt1 (video picture), distance, fid (video id), number (chat id), observer}, every
 * key optional. Otherwise data is the error text.
 */
public abstract class JsonDataAnalysis {
    private static final String TAG = "JsonDataAnalysis";
    /** What onDataLoadFailed gets when the list is empty. */
    protected static final String NO_DATA = "无数据";

    /**
     * Bound to the main looper, so callbacks reach the UI thread wherever onJsonDataLoad runs, and
     * they run in the order they were posted.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    protected final String url;

    protected JsonDataAnalysis(String url) {
        this.url = url;
    }

    /** The form fields of the request. */
    protected abstract NameValuePair[] getParams();

    public void onJsonDataLoad(final IDataLoadInterface loadInterface) {
        String result = HttpUtil.post(url, getParams());
        // An empty or null reply is reported as http_exception, the same text as a reply that is
        // not valid JSON.
        if (TextUtils.isEmpty(result)) {
            fail(loadInterface, "http_exception");
            return;
        }
        try {
            SafeJsonObject json = new SafeJsonObject(result);
            // Any result other than 1 fails with the server's data text, or with NO_DATA when that
            // text is empty.
            if (json.getInt("result") != 1) {
                String message = json.optString("data");
                fail(loadInterface, TextUtils.isEmpty(message) ? NO_DATA : message);
                return;
            }
            JSONArray data = json.optJSONArray("data");
            int count = 0;
            // A missing data key, or one that is not an array, is treated as an empty list.
            for (int i = 0; data != null && i < data.length(); i++) {
                JSONObject obj = data.optJSONObject(i);
                // Entries that are not objects are skipped and not counted.
                if (obj == null) {
                    continue;
                }
                final IContactInfo info = parseContact(obj);
                count++;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadInterface.onDataItemLoaded(info);
                    }
                });
            }
            // A count of zero means no item was posted, so the interface gets only
            // onDataLoadFailed and never onDataLoadFinish.
            if (count == 0) {
                fail(loadInterface, NO_DATA);
                return;
            }
            // Posted after every item, so onDataLoadFinish runs once all items have been
            // delivered.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    loadInterface.onDataLoadFinish();
                }
            });
        } catch (JSONException e) {
            Log.e(TAG, "bad reply from " + url + ": " + e.getMessage());
            fail(loadInterface, "http_exception");
        }
    }

    private void fail(final IDataLoadInterface loadInterface, final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                loadInterface.onDataLoadFailed(message);
            }
        });
    }

    protected static IContactInfo parseContact(JSONObject obj) {
        // A registered contact class is used first; ContactEntity is used when the registry
        // returns null.
        IContactInfo info = ClassRegistry.newContactInfo();
        if (info == null) {
            info = new ContactEntity();
        }
        // The opt reads never throw: a missing string key gives an empty string and a missing int
        // key gives 0.
        info.setContactGuid(obj.optString("guid"));
        info.setContactHeadImageUrl(obj.optString("avatar"));
        info.setContactNickName(obj.optString("nickname"));
        info.setContactInfo(obj.optString("info"));
        info.setContactTime(obj.optString("formattime"));
        info.setContactSex(obj.optInt("sex"));
        info.setContactIdol(obj.optInt("idol"));
        info.setContactVideoImageUrl(obj.optString("slt1"));
        info.setContactDistance(obj.optString("distance"));
        info.setContactVid(obj.optString("fid"));
        info.setHXUserID(obj.optString("number"));
        info.setContactObserver(obj.optInt("observer"));
        return info;
    }
}
