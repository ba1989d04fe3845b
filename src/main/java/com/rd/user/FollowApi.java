/*
 * Follows or unfollows another user and reports the outcome through a FollowCallback. toggleFollow
 * branches on the current state. To unfollow, it first asks for confirmation in a dialog and only
 * then calls UserSession.removeIdol; to follow, it calls UserSession.setIdol directly. Both reply
 * handlers read a result field, where 1 means success, and pass the callback either an empty
 * message or the server's data text.
 */
package com.rd.user;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.rd.dialog.Dialogs;
import com.rd.net2.SafeJsonObject;
import com.rd.net2.TextResponseHandler;

import org.json.JSONException;

public final class FollowApi {
    public interface FollowCallback {
        public void onFollowResult(boolean success, String message);

        public void onUnfollowResult(boolean success, String message);
    }

    /**
     * Not usable from outside, because every instance needs the context for the dialog and the
     * callback that the reply handlers call.
     */
    private FollowApi() {
    }

    private Context context;
    private FollowCallback callback;

    /**
     * Both arguments are used later, from the dialog and from the reply handlers. The context must
     * still be able to show a dialog, and the callback must not be null when a reply arrives.
     */
    public FollowApi(Context context, FollowCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public final void toggleFollow(boolean isFollowed, final String idolUid) {
        if (isFollowed) {
            Dialogs.buildMessageDialog(context, "", "是否取消关注?", "确 认",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The dialog closes before the request, and the unfollow request is
                            // sent only when the user confirms; the back button just closes the
                            // dialog.
                            dialog.dismiss();
                            UserSession.removeIdol(new TextResponseHandler() {

                                @Override
                                public void onSuccess(String content) {

                                    // An empty reply produces no callback at all, so in that case
                                    // the caller never hears a result.
                                    if (!TextUtils.isEmpty(content)) {
                                        try {
                                            SafeJsonObject json = new SafeJsonObject(content);
                                            if (1 == json
                                                    .getInt("result")) {
                                                callback.onUnfollowResult(true, "");
                                            } else {
                                                callback.onUnfollowResult(
                                                        false,
                                                        json.optString("data", ""));
                                            }
                                        } catch (JSONException e) {
                                            // A JSON error while reading the reply is reported as
                                            // a failure with a fixed server-busy message instead
                                            // of the server's text.
                                            callback.onUnfollowResult(false, "服务器繁忙,请稍后重试");
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }, idolUid);
                        }
                    }, "返 回", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }, false).show();

        } else {
            UserSession.setIdol(new TextResponseHandler() {
                @Override
                public void onSuccess(String content) {
                    // Same rule as the unfollow path: an empty reply is dropped without a
                    // callback.
                    if (!TextUtils.isEmpty(content)) {
                        try {
                            SafeJsonObject json = new SafeJsonObject(content);
                            if (1 == json
                                    .getInt("result")) {
                                // Reads idol before success is reported, so if that read throws,
                                // the catch below reports failure instead.
                                json.getInt("idol");
                                callback.onFollowResult(true, "");
                            } else {
                                callback.onFollowResult(false, json.optString(
                                        "data", ""));
                            }
                        } catch (JSONException e) {
                            callback.onFollowResult(false, "服务器繁忙,请稍后重试");
                            e.printStackTrace();
                        }
                    }
                }
            }, idolUid);
        }
    }
}
