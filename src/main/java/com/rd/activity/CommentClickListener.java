/*
 * Routes clicks on the comment panel's count, post and close buttons to handlers, which find the
 * comment input as a sibling through the clicked view's parent. Posting checks the text, then
 * passes it to CommentApi with a CommentPostCallback. The posting flag is set here and cleared by
 * that callback, so a second post cannot start while one is still waiting for its reply.
 */
package com.rd.activity;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.rd.dialog.Dialogs;
import com.rd.dialog.StringUtils;
import com.rd.lib.ui.ExtButton;
import com.rd.user.CommentApi;
import com.landerix.lib.R;

final class CommentClickListener implements View.OnClickListener {
    /**
     * Supplies the activity, article id and reply target used when posting; it is also the panel
     * the close button toggles.
     */
    final CommentPanel panel;

    /**
     * Shared with CommentPostCallback, which sets and clears it; a new post starts only while it
     * is false.
     */
    boolean posting;
    CommentClickListener(CommentPanel panel) {
        this.panel = panel;
        posting = false;
    }

    @Override
    public void onClick(View v) {
        // Clicks from views with any other id fall through and do nothing.
        if (v.getId() == R.id.count_button) {
            handleTextCountClicked(v);
        } else if (v.getId() == R.id.post_button) {
            handlePostButtonClicked(v);
        } else if (v.getId() == R.id.close_button) {
            handleToggleButtonClicked(v);
        }
    }

    /**
     * Assumes the clicked view is an ExtButton inside a RelativeLayout that also holds the input.
     * A non-empty input is cleared and the counter goes back to the full 95; an empty input leaves
     * both unchanged.
     */
    private static void handleTextCountClicked(View clicked) {
        RelativeLayout layout = (RelativeLayout) clicked.getParent();
        EditText message = (EditText) layout.findViewById(R.id.comment_input);
        if (message.length() > 0) {
            ((ExtButton) clicked).setText(Integer.toString(95) + " ");
            message.setText("");
        }
    }

    private void handlePostButtonClicked(View clicked) {
        ViewGroup parent = (ViewGroup) clicked.getParent();
        EditText message = (EditText) parent.findViewById(R.id.comment_input);
        String content = message.getText().toString();
        // Empty text gets a toast, and text counting more than 95 gets a dialog, so 96 counted
        // characters are refused while exactly 95 pass.
        if (TextUtils.isEmpty(content)) {
            Dialogs.showToast(this.panel.activity, "温馨提示", "你输入的评论为空!", Toast.LENGTH_SHORT);
        } else if (StringUtils.countChars(content) > 95L) {
            Dialogs.showTitledTwoButtonDialog(this.panel.activity, "保存/分享",
                    "字数超出限制", "", null, "", null);
        } else{
            // Newlines become spaces before sending.
            content = content.replace("\n", " ");
            if (!this.posting) {
                this.posting = true;
                CommentPostCallback callback = new CommentPostCallback(this, panel.activity,
                        message);

                // An empty id posts a top-level comment; with a reply target set, its id is sent
                // instead.
                String targetCommentId = "";
                if (this.panel.replyTarget != null) {
                    targetCommentId = this.panel.replyTarget.getId();
                }
                CommentApi.postCommentById(callback, this.panel.articleId, content,
                        targetCommentId);
            }
        }
    }

    private void handleToggleButtonClicked(View clicked) {
        panel.toggle();
    }
}
