/*
 * Network calls for videos. Play counts, themes and statistics are posted on a TaskExecutor task,
 * and those methods return at once. Play-count and view or push statistics discard the response.
 * fetchVideoThemes parses the reply and reports through ThemeCallback from inside the submitted
 * task, so the callback runs on whatever thread TaskExecutor uses. deleteUploadedVideo blocks on
 * its request and updates the local video list only after the server confirms, so callers should
 * keep it off the UI thread.
 */
package com.rd.dialog;

import android.text.TextUtils;

import com.rd.net2.HttpUtil;
import com.rd.net2.SafeJsonObject;
import com.rd.user.UserPrefs;
import com.rd.user.FavoriteApi;
import com.rd.model.IVideoItemInfo;
import com.landerix.kx.model.VideoItem;
import com.landerix.kx.videolist.VideoListHandler;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

public final class VideoApi {

    public static void incrementPlayCount(final String fid) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public final void run() {
                // The post result is discarded, so a failed increment is neither retried nor
                // reported.
                HttpUtil.post("http://kx.56show.com/kuaixiu/openapi/upfile/setplaycount",
                        new BasicNameValuePair("fid", fid));
            }
        });
    }

    public static void fetchVideoThemes(final ThemeCallback callback) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public final void run() {
                ArrayList<String> themeList = new ArrayList<String>();
                String response = HttpUtil.post("http://kx.56show.com/kuaixiu/openapi/video/videotheme",
                        new BasicNameValuePair("aa", "bb"));
                // A null or empty response counts as a network failure. Result 1 means success;
                // any other result passes the server's data string, or a default message, to
                // onFailure.
                if (!TextUtils.isEmpty(response)) {
                    try {
                        SafeJsonObject jsonObject = new SafeJsonObject(response);
                        if (1 == jsonObject.getInt("result")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            // Themes keep the server's order. A missing name throws JSONException,
                            // which reports failure and drops the partly filled list.
                            for (int i = 0, count = jsonArray.length(); i < count; i++) {
                                String topicName = jsonArray.getJSONObject(i).getString("name");
                                themeList.add(topicName);
                            }
                            callback.onSuccess(themeList);
                        } else {
                            callback.onFailure(jsonObject.optString("data", "获取话题失败"));
                        }
                    } catch (JSONException e) {
                        callback.onFailure("服务器繁忙,请稍后重试");
                        e.printStackTrace();
                    }
                } else {
                    callback.onFailure("网络繁忙,稍后再试");
                }
            }
        });
    }

    private static void sendStatistics(final String fid, final String type) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public final void run() {
                UserPrefs.getInstance();
                // product is the session state as text, and os is always "2"; type is "v" for
                // views and "p" for push opens.
                String product = "" + UserPrefs.getSessionState();
                HttpUtil.post("http://kx.56show.com/kuaixiu/openapi/push/statistics",
                        new BasicNameValuePair("product", product),
                        new BasicNameValuePair("os", Integer.toString(2)),
                        new BasicNameValuePair("fid", fid),
                        new BasicNameValuePair("type", type));
            }
        });
    }

    public static void recordVideoView(String fid) {
        sendStatistics(fid, "v");
    }

    public static void recordPushOpen(String fid) {
        sendStatistics(fid, "p");
    }

    public static void videoPraise(IVideoItemInfo video) {
        // Passes a TextResponseHandler created here, which is neither kept nor returned, so this
        // method gives the caller no outcome.
        com.rd.net2.VideoApi.likeVideoWithCallback(new com.rd.net2.TextResponseHandler(), video.getFid());
    }

    // Deletes the published copy (mutual/delvideo); on success the local row is reset, or removed when deleteLocal.
    public static boolean deleteUploadedVideo(VideoItem item, boolean deleteLocal) {
        String response = FavoriteApi.sendFavoriteDelete("http://api.example/openapi/mutual/delvideo", item.getVid());
        try {
            // A null response, a result other than 1 or unparsable JSON all return false and leave
            // the local list untouched.
            if (response == null || new SafeJsonObject(response).getInt("result") != 1) {
                return false;
            }
        } catch (JSONException e) {
            return false;
        }
        if (deleteLocal) {
            VideoListHandler.getInstance().deleteVideo(item);
        } else {
            VideoListHandler.getInstance().resetVideoInfo(item);
        }
        return true;
    }

    /**
     * Each fetchVideoThemes call ends in one of these two methods for the outcomes it handles.
     */
    public interface ThemeCallback {
        void onSuccess(ArrayList<String> data);

        void onFailure(String message);
    }
}
