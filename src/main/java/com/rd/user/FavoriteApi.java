/*
 * Adds a video to the user's favorites or deletes a favorite on the server. favoriteVideo posts
 * asynchronously and, on a reply, marks the item as favorited, runs the caller's callback and
 * shows the server's message as a toast. sendFavoriteDelete posts with a token derived from the
 * file id and returns the raw reply to its caller.
 */
package com.rd.user;

import android.content.Context;

import com.rd.util.HashUtil;
import com.rd.dialog.Dialogs;
import com.rd.model.IVideoItemInfo;
import com.rd.net2.HttpUtil;
import com.rd.net2.SafeJsonObject;
import com.rd.net2.TextResponseHandler;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public final class FavoriteApi {
    /**
     * <p>add to favorite
     *
     * @param context  used to show the result toast
     * @param video    item to add to favorite
     * @param callback run after the video was added
     */
    public static void favoriteVideo(
    		final Context context, 
    		final IVideoItemInfo video,
            final Runnable callback) {
        // The guid is read once, before the request, so the request carries the account that was
        // logged in when the call was made.
        final String guid = UserPrefs.getInstance().getGuid();
        HttpUtil.postAsync("http://api.example/app/openapi/upfile/favoritevideo",
                new TextResponseHandler() {

                    @Override
                    public void onSuccess(String response) {
                        try {
                            SafeJsonObject json = new SafeJsonObject(response);
                            // Only code 0 marks the item and runs the callback. Any other code
                            // still reaches the toast below, so the user sees the server's message
                            // either way.
                            if (json.optInt("code") == 0) {
                            	video.setFavorited(true);
                                if (callback != null) {
                                    callback.run();
                                }
                            }
                            Dialogs.showToast(context, "",
                                    json.getString("message")
                                    , 1000);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    
                    @Override
                    public void onFailure(Throwable error, String content) {
                    	// The base handler's failure handling runs first, then a fixed failure
                    	// toast appears; the item is not marked and the callback does not run.
                    	super.onFailure(error, content);
                    	Dialogs.showToast(context, "",
                                "收藏失败！", 1000);
                    }
                    
                },
                new BasicNameValuePair("guid", guid),
                new BasicNameValuePair("fid", video.getFid()));
    }

    /**
     * @param uri
     * @param fid
     * @return server response
     * @Title: sendFavoriteDelete
     */
    public static String sendFavoriteDelete(String uri, String fid) {

        // token is the lower-case double hash of "ffdel_" + fid
        String token = HashUtil.hash(
                HashUtil.hash("ffdel_" + fid).toLowerCase()).toLowerCase();

        // Returns the server's reply directly, so the caller waits for the request to finish,
        // unlike favoriteVideo.
        return HttpUtil.post(uri, new BasicNameValuePair("fid", fid),
                new BasicNameValuePair("guid", UserPrefs.getInstance().getGuid()),
                new BasicNameValuePair("token", token));
    }
}
