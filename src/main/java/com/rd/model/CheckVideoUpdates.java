/*
 * Asks a fixed server endpoint which video types have updates and reports each type, with its
 * updated flag, to a VideoCheckUpdateListener. Callers get the singleton from getInstance and set
 * the listener with initlize. startGetClassifyVideos posts onStart to the main thread and then
 * runs onCheckGetAllVideoTypes on a TaskExecutor task, which posts the request, parses the reply
 * and posts onFinish or onError. Per-item callbacks are different: they are called directly on the
 * parsing thread, not posted.
 */
package com.rd.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.rd.dialog.TaskExecutor;
import com.rd.net2.HttpUtil;
import com.rd.net2.SafeJsonObject;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckVideoUpdates {

    private static CheckVideoUpdates instance = null;
    private Context context;
    private VideoCheckUpdateListener listener;
    private final int initialId = 0;
    /**
     * A main-looper handler used only to post runnables. Its callback returns false, so it handles
     * no messages itself.
     */
    protected final Handler handler = new Handler(Looper.getMainLooper(),
            new Handler.Callback() {
                public boolean handleMessage(Message msg) {
                    return false;
                }
            });

    /**
     * onStart, onFinish and onError reach the listener through the main-thread handler.
     * onGetVideoCheckUpdateItem runs on whichever thread does the parsing.
     */
    public interface VideoCheckUpdateListener {
        void onStart();

        void onError(String msg);

        void onGetVideoCheckUpdateItem(VideoTypeItem item);

        void onFinish();
    }

    public static CheckVideoUpdates getInstance() {
        if (instance == null) {
            instance = new CheckVideoUpdates();
        }
        return instance;
    }

    /**
     * Private, so the only way to get an instance is getInstance.
     */
    private CheckVideoUpdates() {

    }

    public void initlize(Context ctx, VideoCheckUpdateListener listener) {

        this.context = ctx;
        this.listener = listener;
    }

    public void startGetClassifyVideos(final int videoTypeId) {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
            }
        });

        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                onCheckGetAllVideoTypes(videoTypeId);
            }
        });
    }

    /**
     * Waits for the HTTP reply before it returns, which is why startGetClassifyVideos calls it
     * from a background task. A non-empty reply that parses leads to onFinish; anything else leads
     * to onError("http_exception").
     */
    public void onCheckGetAllVideoTypes(final int firstvideoTypeId) {
        String url = "http://server.example/app/openapi/video/ismsg";
        // A positive id is sent in decimal and anything else is sent as an empty string. For
        // example, 5 sends "5" and 0 sends "".
        String webstring = HttpUtil.post(url, new NameValuePair[]{new BasicNameValuePair(
                "firstid", firstvideoTypeId > 0 ? (firstvideoTypeId + "") : "")});

        if (!TextUtils.isEmpty(webstring) && parseVideoTypes(webstring)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onFinish();
                }
            });

        } else {
            Log.e("CheckVideoUpdates",
                    "get CheckVideoUpdates network exception!");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError("http_exception");
                }
            });

        }
    }

    /**
     * Returns true only when the result is 1 and every data entry parsed. For any other result it
     * returns false without reporting items. If an entry throws partway through, the items before
     * it have already been delivered.
     */
    private boolean parseVideoTypes(String jsonstring) {
        boolean isParseSuccess = false;
        try {
            JSONObject jsonObject = new SafeJsonObject(jsonstring);
            String result = "";
            JSONArray jsonArray = null;

            result = jsonObject.getInt("result") + "";
            JSONObject referrerObj = null;
            if (result.equalsIgnoreCase("1")) {
                jsonArray = jsonObject.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    referrerObj = jsonArray.getJSONObject(i);

                    final VideoTypeItem item = new VideoTypeItem(
                            referrerObj.getString("id"),
                            referrerObj.getString("name"));
                    // Defaults to not updated, and stays that way when the entry has no "ismsg"
                    // key.
                    item.setM_bHasUpdated(false);
                    if (referrerObj.has("ismsg")) {
                        int isupdated = referrerObj.getInt("ismsg");// 1 means updated

                        // Only the value 1 counts as updated; 0, 2 or any other number gives
                        // false.
                        item.setM_bHasUpdated(isupdated == 1);
                    }
                    listener.onGetVideoCheckUpdateItem(item);
                }// end for
                isParseSuccess = true;
            }// end if
        } catch (final JSONException e) {
            isParseSuccess = false;
            Log.e("CheckVideoUpdates",
                    "get CheckVideoUpdates network exception!" + e.getMessage());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError("检测更新失败");
                }
            });

        }
        return isParseSuccess;

    }
}
