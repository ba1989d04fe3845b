/*
 * Shows a full-screen comment panel over an activity's content view and removes it again, with the
 * same toggle call doing both. Opening inflates the panel, hides the content view and wires the
 * input, the character counter, the post and close buttons and a paged comment list. All of these
 * share one CommentListAdapter, and the loading, empty, error and list views are switched by that
 * adapter's callbacks. Closing removes the panel, hides the keyboard, shows the content again and
 * drops the adapter. CommentClickListener and CommentPostCallback read the activity, ids, adapter
 * and reply target through package-level fields.
 */
package com.rd.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rd.callback.Listener;
import com.rd.dialog.AppUtils;
import com.rd.dialog.StringUtils;
import com.rd.friends.CommentListAdapter;
import com.rd.lib.ui.ExtButton;
import com.rd.model.Comment;
import com.rd.ui.CmtListViewScroll;
import com.rd.user.UserSession;
import com.landerix.lib.R;

public final class CommentPanel {
    Activity activity;

    /**
     * Stops a refresh and a load-more from overlapping. It is cleared when a page of comments
     * arrives, or when scrolling stops at the end of the list with no more pages.
     */
    private boolean loading;
    CommentListAdapter adapter;
    /**
     * Read when the panel opens, for the auth request and the adapter, so setIds has to come
     * before toggle.
     */
    String articleId;
    String boardId;
    /**
     * Bound to the main looper, so delayed visibility changes run on the UI thread.
     */
    private Handler handler;
    /**
     * Comment being replied to; null means a top-level post.
     */
    Comment replyTarget;
    /**
     * Screen midpoint in pixels, used as the base for the animation pivot; a 1080x1920 display
     * gives 540,960.
     */
    private int[] screenCenter = new int[2];
    private boolean animate = true;
    /**
     * Tracks whether the panel is open, for dismissIfShowing; toggle itself decides by the content
     * view's visibility.
     */
    private boolean showing = false;
    private View.OnClickListener clickListener = new CommentClickListener(this);

    public CommentPanel(Activity activity) {
        this.activity = activity;

        screenCenter[0] = AppUtils.getDisplayMetrics().widthPixels / 2;
        screenCenter[1] = AppUtils.getDisplayMetrics().heightPixels / 2;
        handler = new Handler(this.activity.getMainLooper());
    }

    /**
     * 如果面板显示中则关闭它.
     * @return true 如果panel已关闭, false表示panel没关闭.
     */
    public final boolean dismissIfShowing(){
        // Closes through toggle, so the close animation and keyboard hiding happen here too.
        if (showing){
            toggle();
            return true;
        } else {
            return false;
        }
    }

    public final void setIds(String articleId, String boardId) {
        this.articleId = articleId;
        this.boardId = boardId;
    }

    public final void toggle() {
        // The branch is chosen by the content view's visibility: visible means the panel opens,
        // anything else means it closes.
        final View realContentView = AppUtils.getContentView(this.activity);

        ViewGroup contentParent = (ViewGroup) realContentView.getParent();
        int visibility = realContentView.getVisibility();
        if (visibility == View.VISIBLE) {
            showing = true;
            LayoutInflater inflater = this.activity.getLayoutInflater();
            final RelativeLayout panel = (RelativeLayout) inflater.inflate(R.layout.comment_panel, null);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Added to the content view's parent at full size, so it sits beside the content
            // rather than inside it.
            contentParent.addView(panel, lp);

            if (animate) {
                // Grows from 5% to full size over 300 ms, pivoting at fixed pixels 30 right of and
                // 20 above the center, for example 570,940 on a 1080x1920 screen.
                ScaleAnimation scaleAnimation = new ScaleAnimation(0.05f, 1.0f, 0.05f, 1.0f,
                        Animation.ABSOLUTE, screenCenter[0] + 30, Animation.ABSOLUTE,
                        screenCenter[1] - 20);
                scaleAnimation.setDuration(300);
                panel.startAnimation(scaleAnimation);
                // The content view is hidden only after the 300 ms growth, so it stays behind the
                // panel while it scales.
                this.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        realContentView.setVisibility(View.GONE);
                    }
                }, 300);
            } else {
                realContentView.setVisibility(View.GONE);
            }

            final LinearLayout loadLayout = (LinearLayout) panel.findViewById(R.id.loading_layout);
            // Opens in the loading state; the adapter's callbacks later swap in the list or the
            // message layout.
            loadLayout.setVisibility(View.VISIBLE);

            final LinearLayout contentLayout = (LinearLayout) panel.findViewById(R.id.message_layout);
            contentLayout.setVisibility(View.GONE);

            final TextView hintText = (TextView) panel.findViewById(R.id.message_text);

            final CmtListViewScroll commentList = (CmtListViewScroll) panel.findViewById(R.id.comment_list);
            commentList.addHeaderAndFooter();
            commentList.showHeader();
            commentList.setBottomEnabled(true);
            commentList.setVisibility(View.GONE);

            TextView title = (TextView) panel.findViewById(R.id.title_text);
            title.setText("评论");

            ExtButton closeBtn = (ExtButton) panel.findViewById(R.id.close_button);
            closeBtn.setOnClickListener(this.clickListener);

            final Button button= (Button) panel.findViewById(R.id.post_button);
            button.setOnClickListener(this.clickListener);
            // Posting stays off until the discussion auth request reports ready; a changed state
            // shows its message and keeps the button off.
            button.setEnabled(false);

            UserSession.requestDiscussAuth(new Listener() {
                @Override
                public void notifyReady() {
                    button.setEnabled(true);
                }
                @Override
                public void notifyChanged(String message) {
                    AppUtils.showMessage(activity, message);
                    button.setEnabled(false);
                }
            }, articleId);

            final ExtButton countButton = (ExtButton) panel.findViewById(R.id.count_button);
            // Counter label shows 95 minus the counted characters of the input, with a trailing
            // space; 100 counted characters show "-5 ".
            countButton.setText("95 ");
            countButton.setOnClickListener(this.clickListener);

            final EditText inputText = (EditText) panel.findViewById(R.id.comment_input);
            inputText.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    countButton.setText(95 - StringUtils
                            .countChars(inputText.getText().toString()) + " ");
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            // Retry goes back to the loading state and reloads from the first page, if an adapter
            // exists.
            panel.findViewById(R.id.retry_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commentList.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.GONE);
                    loadLayout.setVisibility(View.VISIBLE);
                    if (adapter != null) {
                        adapter.resetComments();
                    }
                }
            });

            this.adapter = new CommentListAdapter(activity, this.articleId, this.boardId,
                    new CommentListAdapter.CommentActionListener() {
                        @Override
                        public void onReply(Comment comment) {
                            // The hint and keyboard change only for comments with a non-empty
                            // guid, but the reply target is set for any comment. The keyboard
                            // toggle waits 500 ms before focusing the input.
                            if (comment.getGuid() != null && !"".equals(comment.getGuid())) {
                                inputText.setHint("回复 @" + comment.getNickname());
                                inputText.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        InputMethodManager inputManager =
                                                (InputMethodManager) inputText.getContext().
                                                        getSystemService(Context.INPUT_METHOD_SERVICE);
                                        inputManager.toggleSoftInput(0,
                                                InputMethodManager.HIDE_NOT_ALWAYS);
                                        inputText.requestFocus();
                                    }
                                }, 500);
                            }
                            replyTarget = comment;
                        }

                        @Override
                        public void cancel() {
                            replyTarget = null;
                            // Cancelling a reply clears the target and restores the default hint.
                            inputText.setHint("请勿发布色情、淫秽、政治等违反国家法律规定的内容。");
                        }

                        @Override
                        public void onAvatarClick(int position) {
                            // The avatar opens a personal page only when the comment at that
                            // position exists and has a guid.
                            Comment comment = adapter.getComment(position);
                            if (comment != null && comment.getGuid() != null) {
                                AppUtils.openPersonalPage(activity, comment.getGuid());
                            }
                        }

                    }
            );
            this.adapter.setLoadCallback(new CommentListAdapter.LoadCallback() {
                @Override
                public void onError(String message) {
                    loadLayout.setVisibility(View.GONE);
                    commentList.setVisibility(View.GONE);
                    // The error message equal to that exact literal is treated as "no comments":
                    // the retry button is hidden and the no_comments string is shown. Any other
                    // message is displayed with retry offered.
                    if ("无".equals(message)) {
                        panel.findViewById(R.id.retry_button).setVisibility(View.GONE);
                        hintText.setText(R.string.no_comments);
                        loadLayout.setVisibility(View.GONE);
                    } else {
                        hintText.setText(message);
                        panel.findViewById(R.id.retry_button).setVisibility(View.VISIBLE);
                    }
                    contentLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onSuccess() {
                    // On success, both the loading and message layouts are hidden so that only the
                    // list shows.
                    loadLayout.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.GONE);
                    commentList.setVisibility(View.VISIBLE);
                }
            });

            commentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    adapter.showReplyDialog(position);
                }
            });
            commentList.setAdapter(adapter);

            commentList.setRefreshListener(new CmtListViewScroll.RefreshListener() {
                @Override
                public void onRefresh() {
                    // Pulling to refresh reloads from the start, unless a load is already running.
                    if (!loading){
                        loading = true;
                        adapter.resetComments();
                    }
                }

                @Override
                public void onLoadMore() {
                    // Load-more asks the adapter for the next page under the same guard.
                    if (!loading){
                        loading = true;
                        adapter.loadNextPage();
                    }
                }
            });

            adapter.setCommentsListener(new CommentListAdapter.CommentsLoadedListener() {
                @Override
                public void onCommentsLoaded(CommentListAdapter commentAdapter) {
                    // With no comments, the loading layout stays visible in place of the list.
                    if (commentAdapter.getCount() <= 0) {
                        loadLayout.setVisibility(View.VISIBLE);
                        commentList.setVisibility(View.GONE);
                    } else {
                        loadLayout.setVisibility(View.GONE);
                        commentList.setVisibility(View.VISIBLE);
                    }
                    // A batch of 9 or more keeps load-more at the bottom enabled, and fewer
                    // disables it; the header is shown in both cases.
                    if ((commentAdapter.getCount()) >= 9) {
                        commentList.showHeader();
                        commentList.setBottomEnabled(true);
                    } else {
                        commentList.showHeader();
                        commentList.setBottomEnabled(false);
                    }
                    // Clears the guard and ends both the refresh and load-more indicators, so the
                    // next pull or scroll can load again.
                    loading = false;
                    commentList.finishRefresh();
                    commentList.finishLoading();
                }
            });
            adapter.bindScrollView(commentList);
            commentList.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    switch (scrollState) {
                        //当ListView停止滚动
                        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                            // Stopping at the last item with no more pages on the adapter releases
                            // the guard and turns off the footer spinner.
                            if (view.getLastVisiblePosition() == (view.getCount() - 1)
                                    && adapter.hasMore == false) {
                                loading = false;
                                commentList.setFooterLoading(false);
                            }
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                     int totalItemCount) {
                }
            });
        } else {
            showing = false;
            // Finds the panel through its layout root's comment_panel id.
            View panel = (RelativeLayout) contentParent.findViewById(R.id.comment_panel);
            if (animate) {
                // Mirrors the opening animation, shrinking to 5% about the same pivot over 300 ms.
                ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.05f, 1.0f,
                        0.05f, Animation.ABSOLUTE, this.screenCenter[0] + 30, Animation.ABSOLUTE,
                        this.screenCenter[1] - 20);
                scaleAnimation.setDuration(300);
                panel.startAnimation(scaleAnimation);
                final View finalPanel = panel;
                this.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finalPanel.setVisibility(View.GONE);
                    }
                }, 300);
            } else {
                panel.setVisibility(View.GONE);
            }

            // Removed from the parent straight after its animation is started.
            contentParent.removeView(panel);
            InputMethodManager inputManager =
                    (InputMethodManager) activity.
                            getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(
                    panel.getWindowToken(), 0);
            // The content comes back at once, without waiting for the animation.
            realContentView.setVisibility(View.VISIBLE);
            // Dropping the adapter means the next opening builds a new one for the current ids.
            this.adapter = null;
            System.gc();
        }
    }
}
