/*
 * Checks the server-side status of videos in batches of five. checkVideos filters the list and
 * starts the chain, and requestNextBatch posts one batch of file ids. The shared StatusRequest
 * handler updates each VideoItem from the reply, then asks for the next batch in onFinish. When no
 * items remain, the listener's onAllChecked fires. A new checkVideos call cancels the handler in
 * flight, so its late reply neither updates items nor continues the old chain.
 */
package com.landerix.kx.model;

import android.content.Context;

import com.rd.dialog.Logger2;
import com.rd.http.JsonResponseHandler;
import com.rd.model.VideoPlatform;
import com.rd.net2.HttpUtil;
import com.rd.net2.SafeJsonObject;
import com.landerix.kx.R;
import com.landerix.kx.videolist.VideoListHandler;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class VideoStatusChecker {

    public static interface CheckListener {
        void onBatchChecked();

        void onAllChecked();
    }

    private static VideoStatusChecker instance;

    public static VideoStatusChecker getInstance() {
        if (instance == null) {
            instance = new VideoStatusChecker();
        }
        return instance;
    }

    private static final int LIMIT = 5;

    private CheckListener listener;
    private ArrayList<VideoItem> videos;
    private StatusRequest request;
    private int offset;
    private StringBuilder fidBuilder = new StringBuilder();
    private Context context;

    public final void setListener(CheckListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps only videos that are not on the SIMI platform and have a valid vid; if none remain, it
     * returns before any request and no listener method is called.
     */
    public final void checkVideos(Context m, ArrayList<VideoItem> list) {
        this.context = m;
        videos = new ArrayList<VideoItem>();
        // Marking the old handler cancelled and dropping it forces requestNextBatch to create a
        // fresh handler for the new list.
        if (request != null) {
            request.cancelled = true;
            request = null;
        }
        for (VideoItem mv : list) {
            if (mv.getPlatform() != VideoPlatform.SIMI && mv.isValidVid()) {
                videos.add(mv);
            }
        }
        offset = 0;
        if (videos.size() == 0){
            return;
        }
        requestNextBatch();
    }

    /**
     * Takes up to LIMIT items from offset and sends their fids as one comma-joined "fileid" value.
     * With 12 videos, offset goes 0, 5, 10, 12 over requests of 5, 5 and 2, and the fourth call
     * finds nothing and reports onAllChecked.
     */
    private void requestNextBatch() {
        fidBuilder.setLength(0);
        ArrayList<VideoItem> localVideos = new ArrayList<VideoItem>();
        for (int i = offset; i < Math.min(videos.size(), offset + LIMIT); i++) {
            fidBuilder.append(videos.get(i).getFid()).append(",");
            localVideos.add(videos.get(i));
        }
        if (fidBuilder.length() > 0) {
            offset += localVideos.size();
            // Drops the trailing comma, so "a,b,c," becomes "a,b,c".
            fidBuilder.deleteCharAt(fidBuilder.length() - 1);
            // One handler object serves every batch of a check; only its videos list is swapped.
            if (request == null) {
                request = new StatusRequest();
            }
            request.videos = localVideos;
            final String url = "http://service.example/openapi/upfile/getlocalstatus";
            HttpUtil.postAsync(url, request, new BasicNameValuePair("fileid", fidBuilder.toString()));
        } else if (listener != null) {
            listener.onAllChecked();
            fidBuilder.setLength(0);
        }
    }

  
    
    private final class StatusRequest extends JsonResponseHandler {
        public ArrayList<VideoItem> videos;
        public boolean cancelled;
        private boolean finished;

        @Override
        public final void onSuccess(final int statusCode, final JSONObject response) {

            try {
                SafeJsonObject sresponse = new SafeJsonObject(response.toString());
                Logger2.log("kx_debug", "response---"+sresponse.toString());

                if (sresponse.getInt("code") == 0) {
                    JSONArray videosJson = sresponse.getJSONArray("data");
                    // Reply entries are matched to the batch by position, so entry i updates the
                    // i-th video sent. A reply with more entries than the batch, or any reply
                    // after cancellation, is ignored and does not set finished.
                    if (!cancelled && videos.size() >= videosJson.length()) {
                        for (int i = 0; i < videosJson.length(); i++) {
                            JSONObject video = videosJson.getJSONObject(i);
                            VideoItem item = videos.get(i);
                            int status = video.getInt("status");
                            // Status -1 resets the item's video info; any other status first puts
                            // the status number into extraText and then refines it.
                            switch (status) {
                                case -1:
                                    VideoListHandler.getInstance().resetVideoInfo(item);
                                    break;
                                default:
                                    // True when the item was not in check state 2 before this
                                    // reply, so the state update below fires only on a change into
                                    // state 2.
                                    boolean wasLocalChecked = (item.getCheck() != 2);
                                    item.extraFlag = true;
                                    if (item.isValidVid()) {
                                        item.extraText = Integer.toString(status);
                                        // Status 0 stores the share URL, sets check 2 and clears
                                        // the text. Status 8 sets the audit-failed text and check
                                        // 1, calling markUploaded only when the item was not
                                        // already 1. Status 5 shows the transcoding text, and 7 or
                                        // any other status shows the server's message.
                                        if ("0".equals(item.extraText)) {
                                            item.setVideoShareUrl(video.getString("shareurl"));
                                            item.setCheck(2);
                                            item.extraText = "";

                                        } else if ("7".equals(item.extraText))
                                        {
                                            item.extraText = video.getString("message");
                                        } else if ("8".equals(item.extraText)) {
                                            item.extraText = context.getString(R.string.share_info_audit_failed);
                                            if (item.getCheck() != 1) {
                                                VideoListHandler.getInstance().markUploaded("" + item.getId(), item.getUploadStatus());
                                            }
                                            item.setCheck(1);
                                        } else if ("5".equals(item.extraText)) {
                                            item.extraText = context.getString(R.string.share_info_transcoding);
                                        } else {
                                            item.extraText = video.getString("message");
                                        }
                                    }
                                    if (wasLocalChecked && item.getCheck() == 2) {
                                        VideoListHandler.getInstance()
                                                .updateCheckState(item.getPlatform(), item.getVid());
                                    }
                                    break;
                            }
                        }
                        if (listener != null) {
                            listener.onBatchChecked();
                        }
                        finished = true;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // JSON parse errors go to the handler's failure path instead of updating items.
                handleFailureMessage(e, "");
            }
        }

        @Override
        protected final void handleFailureMessage(final Throwable e, final String responseBody) {
            super.handleFailureMessage(e, responseBody);
        }

        @Override
        public final void onFinish() {
            if (finished && !cancelled) {
                requestNextBatch();
            }
        }

    }
}
