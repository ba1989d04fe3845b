/*
 * Posts a user comment on a file to the server asynchronously, with the guid stored in UserPrefs
 * attached; the reply goes only to the caller's handler.
 */
package com.rd.user;

import com.rd.model.VideoPlatform;
import com.rd.net2.HttpUtil;
import com.rd.net2.TextResponseHandler;

import org.apache.http.message.BasicNameValuePair;

public final class CommentApi {

    /**
     * @param fid     文件ID
     * @param content 评论内容
     * @Title: postComment
     * @Description: 评论
     */
    public static void postComment(final TextResponseHandler handler,
                                   final VideoPlatform platform, final String fid,
                                   final String content, final String commentid) {
        // Only toString is called on the platform, so a null platform throws before any request is
        // sent, and no platform value reaches the request.
        platform.toString();
        CommentApi.postCommentById(handler, fid, content, commentid);
    }

    /**
     * @param fid     文件ID
     * @param content 评论内容
     * @Title: postCommentById
     * @Description: 本地评论
     */
    public static void postCommentById(final TextResponseHandler handler,
                                       String fid, String content, String commentid) {
        // No login check is made here; whatever guid UserPrefs holds when this runs is sent,
        // together with the caller's file id, text and comment id.
        HttpUtil.postAsync("http://api.example/app/openapi/upfile/adddiscuss", handler,
                new BasicNameValuePair("fid", fid), new BasicNameValuePair(
                        "content", content), new BasicNameValuePair("guid",
                        UserPrefs.getInstance().getGuid()),
                new BasicNameValuePair("commentid", commentid));
    }
}
