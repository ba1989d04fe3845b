/*
 * A single shared loader holds the last listener set. loadVideoItem takes a snapshot of that
 * listener, calls VideoInfoApi.requestVideoInfo and reports start, result or failure to the
 * snapshot. The reply's data object goes through ParseJsonUtils.ParseToVideoItem and is passed on
 * only when it is a VideoItem.
 */
package com.landerix.kx.model;

import android.text.TextUtils;
import android.util.Log;

import com.rd.dialog.VideoInfoApi;
import com.rd.model.IVideoItemInfo;
import com.rd.model.ParseJsonUtils;
import com.rd.net2.SafeJsonObject;
import com.rd.net2.TextResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads one video by its id (the server's getinfo call) for the screens that only have the id,
 * such as a banner. The listener is called on the main thread.
 */
public final class VideoItemLoader {
    private static VideoItemLoader instance;

    /**
     * Shared by every caller of the singleton, so the last setVideoItemListener call wins.
     */
    private VideoItemListener listener;

    public interface VideoItemListener {
        void onLoadStart();

        /** The video, or null when the reply held no usable video. */
        void onLoaded(VideoItem videoItem);

        /** The request itself failed. */
        void onLoadFailed();
    }

    private VideoItemLoader() {
    }

    public static synchronized VideoItemLoader getInstance() {
        if (instance == null) {
            instance = new VideoItemLoader();
        }
        return instance;
    }

    public void setVideoItemListener(VideoItemListener listener) {
        this.listener = listener;
    }

    public void loadVideoItem(String vId) {
        // The snapshot is taken now, so a listener set later does not receive this request's
        // answer.
        final VideoItemListener target = listener;
        if (TextUtils.isEmpty(vId)) {
            // An empty id fails at once, with no onLoadStart and no request.
            if (target != null) {
                target.onLoadFailed();
            }
            return;
        }
        VideoInfoApi.requestVideoInfo(vId, new TextResponseHandler() {
            @Override
            public void onStart() {
                if (target != null) {
                    target.onLoadStart();
                }
            }

            @Override
            public void onSuccess(String content) {
                // Stays null when data is missing, when the parsed item is some other
                // IVideoItemInfo, or when the JSON is bad; onLoaded is still called with it.
                VideoItem item = null;
                try {
                    JSONObject data = new SafeJsonObject(content).optJSONObject("data");
                    IVideoItemInfo info = data == null ? null : ParseJsonUtils.ParseToVideoItem(data);
                    if (info instanceof VideoItem) {
                        item = (VideoItem) info;
                    }
                } catch (JSONException e) {
                    Log.w("VideoItemLoader", "bad video reply: " + e.getMessage());
                }
                if (target != null) {
                    target.onLoaded(item);
                }
            }

            @Override
            public void onFailure(Throwable error) {
                if (target != null) {
                    target.onLoadFailed();
                }
            }
        });
    }
}
