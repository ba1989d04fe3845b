/*
 * Requests a video's details asynchronously, sending the fid together with the current user's guid
 * from UserPrefs; the reply goes to the given TextResponseHandler instead of being returned.
 */
package com.rd.dialog;

import com.rd.net2.HttpUtil;
import com.rd.net2.TextResponseHandler;
import com.rd.user.UserPrefs;

import org.apache.http.message.BasicNameValuePair;

public final class VideoInfoApi {

    public static void requestVideoInfo(String fid, TextResponseHandler textResponseHandler) {

        BasicNameValuePair namePair = new BasicNameValuePair("fid", fid);

        UserPrefs.getInstance();
        String guid = UserPrefs.getGuid();
        BasicNameValuePair guidPair = new BasicNameValuePair("guid", guid);

        HttpUtil.postAsync("http://kx.56show.com/kuaixiu/openapi/upfile/getinfo", textResponseHandler, namePair,
                guidPair);
    }
}
