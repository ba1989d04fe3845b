/*
 * Asks the server for the user's message count only when a uid is stored; otherwise nothing is
 * sent and the handler is never called.
 */
package com.rd.user;

import com.rd.net2.HttpUtil;
import com.rd.net2.TextResponseHandler;

import org.apache.http.message.BasicNameValuePair;

public final class MessageApi {
    public static void fetchMessageCount(final TextResponseHandler handler) {
        if (UserPrefs.getInstance().isLoggedIn()) {
            HttpUtil.postAsync("http://api.example/app/openapi/mutual/getmessagecount",
                    handler, new BasicNameValuePair("guid",
                            UserPrefs.getInstance().getGuid()));
        }
    }
}
