/*
 * One shared instance serves every screen. startGetPageVideos passes the endpoint and form fields
 * to VideoItems.start, which does the paging and parsing.
 */
package com.rd.model;

import org.apache.http.message.BasicNameValuePair;

import com.rd.user.UserPrefs;

/**
 * Pages through the feed of the signed-in user: the videos of the people they follow. Same
 * paging and replies as {@link VideoItems}.
 * <p>
 * POST {@value #DYNAMIC_URL} with uid, guid, page, pagesize, product and os=2.
 */
public final class MainDynamicVideoItemsHandle extends VideoItems {
    static final String DYNAMIC_URL = "http://api.example/openapi/mutual/dynamicvideo";

    private static MainDynamicVideoItemsHandle instance;

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private MainDynamicVideoItemsHandle() {
    }

    public static synchronized MainDynamicVideoItemsHandle getInstance() {
        if (instance == null) {
            instance = new MainDynamicVideoItemsHandle();
        }
        return instance;
    }

    /** Starts over at page 1 of the feed of user userId. */
    public void startGetPageVideos(String userId) {
        // A null userId is sent as an empty uid. guid and product are read when the load starts,
        // not per page.
        start(DYNAMIC_URL, true, false,
                new BasicNameValuePair("uid", userId == null ? "" : userId),
                new BasicNameValuePair("guid", UserPrefs.getGuid()),
                new BasicNameValuePair("product", String.valueOf(UserPrefs.getSessionState())),
                new BasicNameValuePair("os", "2"));
    }
}
