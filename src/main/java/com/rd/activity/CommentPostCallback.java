/*
 * Handles the server's reply to one comment post started by CommentClickListener. A response whose
 * JSON code is 0 reloads the panel's comment list and shows any non-empty data string as a toast.
 * Any other code, or a JSON parse error, shows the failure toast. onFinish then frees the
 * listener's posting flag and, unless the reply was a nonzero code, clears the input, its hint and
 * the reply target.
 */
package com.rd.activity;

import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.rd.dialog.Dialogs;
import com.rd.net2.SafeJsonObject;
import com.rd.net2.TextResponseHandler;

import org.json.JSONException;

final class CommentPostCallback extends TextResponseHandler {
    final Context context;
    final EditText input;
    final CommentClickListener owner;
    /**
     * Set only for a nonzero response code, so the typed text and reply target survive for another
     * try. A parse error leaves it false, so the input is still cleared.
     */
    private boolean rejected;

    CommentPostCallback(CommentClickListener o, Context context, EditText input) {
        this.owner = o;
        this.context = context;
        this.input = input;
    }

    @Override
    public void onStart() {
        // Marks the listener busy again once the request actually starts.
        this.owner.posting = true;
    }

    @Override
    public void onSuccess(String response) {
        try {
            SafeJsonObject object = new SafeJsonObject(response);
            if (0 == object.getInt("code")) {
                // Reloads from the first page so the new comment appears in the list.
                owner.panel.adapter.resetComments();
                owner.panel.adapter.notifyDataSetChanged();
                if (object.has("data") &&
                        !TextUtils.isEmpty(object.getString("data"))) {
                    Dialogs.showToastDefault(owner.panel.activity, "",
                            object.getString("data"));
                }
            } else {
                rejected = true;
                // Calls onFailure with the raw response, which shows the same toast as a network
                // failure.
                onFailure(null, response);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            onFailure(e, null);
        }
    }

    @Override
    public void onFailure(Throwable throwable, String response) {
        Dialogs.showToast(context, "温馨提示", "提交评论失败，请重试!", Toast.LENGTH_SHORT);
    }

    @Override
    public void onFinish() {
        // This frees the posting guard and, unless the server rejected the post, clears the input,
        // its hint and the reply target, so the next post starts as a top-level comment.
        super.onFinish();
        owner.posting = false;
        if (rejected) {
            // Reset so this callback would clear the input on any later finish.
            rejected = false;
            return;
        }
        this.input.setText("");
        this.input.setHint("");
        owner.panel.replyTarget = null;
    }
}
