/*
 * Lets the user search for people to add and opens the two invite screens. A boolean extra on the
 * launching intent picks one of two title layouts, and each layout has its own keyword box.
 * search() reads whichever box is active and passes the trimmed text to the shared
 * AddFriendLoader. Results come back through loadListener into the adapter behind the
 * pull-to-refresh list. The image loader follows the activity lifecycle: it is paused and flushed
 * on pause, resumed on resume and closed on destroy.
 */
package com.rd.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.com2;
import com.rd.image.ImageLoader2;
import com.rd.image.ImageOptions;
import com.rd.dialog.AppUtils;
import com.rd.dialog.Dialogs;
import com.rd.friend.AddFriendLoader;
import com.rd.friends.FriendAdapter;
import com.rd.model.AddFriendInfo;
import com.rd.model.ItemLoadListener;
import com.rd.ui.ExtEditText;
import com.rd.ui.ExtPullListView;
import com.landerix.lib.R;

import java.util.ArrayList;

/**
 * 添加好友
 *
 */
public class AddFriendActivity extends Activity implements OnClickListener {

    /**
     * True when the launching intent sets the settings extra. It picks the search-bar layout with
     * keywordInput instead of the title bar with searchInput, and it decides which box search()
     * reads.
     */
    boolean fromSettings = false;

    FriendAdapter adapter;

    EditText searchInput;

    ExtEditText keywordInput;

    View noResultView;

    ExtPullListView listView;

    ImageLoader2 imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fromSettings = getIntent().getBooleanExtra("从设置邀请好友", false);

        // Thumbnails are cached under this key with a memory cache ratio of 0.1 and decoded at 108
        // by 108. The builder is handed over only after init and the default head image are set.
        ImageOptions.Builder builder = new ImageOptions.Builder(this, "http_idol_thumbnail");

        builder.setMemoryCacheRatio(0.1f);
        imageLoader = new ImageLoader2(this, 108, 108);
        imageLoader.init();
        imageLoader.setDefaultImage(R.drawable.my_video_user_head_def);
        imageLoader.setCacheOptions(this, builder);
        setContentView(R.layout.activity_add_friend);
        // find views manually by findViewById()
        searchInput = (EditText) findViewById(R.id.search_edit);
        ImageView iv = (ImageView) findViewById(R.id.title_back);
        iv.setImageResource(R.drawable.public_title_bar_back);
        iv.setOnClickListener(this);
        keywordInput = (ExtEditText) findViewById(R.id.title_search_edit);
        // Only one keyword box is shown in each mode. In settings mode the search starts from the
        // title search button; otherwise it starts from the keyboard's search action.
        if (fromSettings) {
            findViewById(R.id.title_bar).setVisibility(View.GONE);
            findViewById(R.id.search_title_bar).setVisibility(View.VISIBLE);
            searchInput.setVisibility(View.GONE);
            findViewById(R.id.title_back).setOnClickListener(this);
            findViewById(R.id.title_search).setOnClickListener(this);
            keywordInput.setHint(searchInput.getHint());
            keywordInput.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.title_bar).setVisibility(View.VISIBLE);
            findViewById(R.id.search_title_bar).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.title_text)).setText(R.string.add_friend);
            findViewById(R.id.title_right).setVisibility(View.INVISIBLE);
            keywordInput.setVisibility(View.GONE);
            searchInput.setVisibility(View.VISIBLE);
            searchInput
                    .setOnEditorActionListener(new OnEditorActionListener() {

                        @Override
                        public boolean onEditorAction(TextView v,
                                                      int actionId, KeyEvent event) {
                            // Only the search IME action triggers a search. Old rows are cleared
                            // first so the new results are not appended to the previous ones.
                            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                                noResultView.setVisibility(View.GONE);
                                if (listView.getVisibility() != View.VISIBLE) {
                                    listView.setVisibility(View.VISIBLE);// 显示listView
                                }
                                adapter.clearFriends();
                                search();
                            }
                            // Returning false leaves the action unconsumed, so the platform's
                            // default handling still runs.
                            return false;
                        }
                    });
        }
        findViewById(R.id.invite_sina).setOnClickListener(this);
        noResultView = findViewById(R.id.no_result);
        findViewById(R.id.invite_contact).setOnClickListener(this);

        listView = (ExtPullListView) findViewById(R.id.friend_list);

        listView.setVisibility(View.GONE);
        adapter = new FriendAdapter(this, imageLoader);

        listView.setAdapter(adapter);
        listView.setMode(Mode.BOTH);
        // Both callbacks act only while the list is actually refreshing. a() restores both pull
        // directions, which onFinish narrows, and reruns the search. b() asks the loader for its
        // next page.
        listView.setOnRefreshListener(new com2() {

            @Override
            public void a() {
                if (listView.isRefreshing()) {
                    listView.setMode(Mode.BOTH);
                    search();
                }
            }

            @Override
            public void b() {
                if (listView.isRefreshing()) {
                    AddFriendLoader.getInstance().loadNext();
                }
            }
        });
        listView.setVisibility(View.VISIBLE);
        // Registers loadListener on the loader singleton, so results from every search or page
        // request started here arrive through it.
        AddFriendLoader.getInstance().setListener(loadListener);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 11 for request 15 starts a fresh search with an empty list. This activity sets
        // the same value 11 in onBackPressed.
        if (requestCode == 15 && resultCode == 11) {
            adapter.clearFriends();
            listView.setMode(Mode.BOTH);
            search();
        }
    }

    /**
     * Mirrors loader events on the list: the loading text, the end of the refresh animation and
     * the appended rows.
     */
    ItemLoadListener<AddFriendInfo> loadListener = new ItemLoadListener<AddFriendInfo>() {
        public void onStart() {
            // The loading text is shown only when nothing is listed yet, so paging does not cover
            // rows that are already shown.
            if (adapter.getCount() == 0) {
                listView.showLoading("加载好友中...");
            }
        }

        @Override
        public void getSize(int i) {

        }

        // A page arrived, so the pull animation ends. The loading overlay is hidden only while the
        // adapter is still empty.
        public void onPageFinish() {
            if (adapter.getCount() == 0) {
                listView.hideLoading();
            }
            listView.onRefreshComplete();
        }

        // Everything has loaded, so the mode drops to PULL_FROM_START and only the pull that
        // restarts the search remains. a() sets BOTH again.
        public void onFinish() {
            listView.onRefreshComplete();
            listView.setMode(Mode.PULL_FROM_START);
            AppUtils.showMessage(AddFriendActivity.this, "加载全部完毕");
            listView.hideLoading();
        }

        public void onClear() {
            adapter.clearFriends();
        }

        // Errors end the refresh animation. The message replaces the list only when the list has
        // no rows; otherwise the rows stay.
        public void onException(String msg) {
            listView.onRefreshComplete();
            if (adapter.getCount() == 0) {
                listView.showLoadingMessage(msg);
            }
        }

        public void onRefreshItems(ArrayList<AddFriendInfo> items) {
            adapter.addAll(items);
        }
    };

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.invite_sina) { // 邀请微博好友
            hideKeyboard();
            Intent intentSina = new Intent(this, InviteSinaActivity.class);
            startActivity(intentSina);
        } else if (vid == R.id.invite_contact) { // 邀请通讯录好友
            hideKeyboard();
            Intent intentContact = new Intent(AddFriendActivity.this,
                    InviteContactActivity.class);
            startActivity(intentContact);
        } else if (vid == R.id.back) { // 返回键
            onBackPressed();
        } else if (vid == R.id.title_back) { // 标题栏返回键
            onBackPressed();
        } else if (vid == R.id.title_search) { // 设置模块搜索
            hideKeyboard();
            // An empty box shows a hint dialog and stops. Dismissing the dialog also closes any
            // loading dialog, then 500 ms later, on the main looper, refocuses the box and forces
            // the keyboard open.
            if (TextUtils.isEmpty(keywordInput.getText())) {

                Dialogs.buildMessageDialog(this, "温馨提示", "亲,请输入关键词!", "我知道了",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Dialogs.dismissLoading();
                                new Handler(AddFriendActivity.this.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        keywordInput.clearFocus();
                                        keywordInput.setFocusable(true);
                                        InputMethodManager m = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                        m.showSoftInput(keywordInput, InputMethodManager.SHOW_FORCED);
                                    }
                                }, 500);
                            }
                        }, null, null, false).show();
                return;
            }
            // Same preparation as the keyboard path: hide the no-result view, show the list and
            // clear the old rows.
            noResultView.setVisibility(View.GONE);
            if (listView.getVisibility() != View.VISIBLE) {
                listView.setVisibility(View.VISIBLE);// 显示listView
            }
            adapter.clearFriends();
            search();
        }
    }

    /**
     * 隐藏键盘
     */
    private void hideKeyboard() {
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);

    }

    @Override
    public void onBackPressed() {
        // Result 11 is set before the default back handling closes the activity, so the caller
        // receives it.
        setResult(11);
        super.onBackPressed();
        finish();
    }

    @Override
    public void onPause() {
        // Pairs with setPaused(false) in onResume and with close in onDestroy.
        imageLoader.setPaused(true);
        imageLoader.flush();
        super.onPause();
    }

    @Override
    public void onResume() {
        imageLoader.setPaused(false);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        imageLoader.close();
        super.onDestroy();
    }

    final void search() {
        listView.setVisibility(View.VISIBLE);// 显示listView
        // Reads the box for the current mode and trims the ends, so "  tom " becomes "tom".
        String  key       = fromSettings ? keywordInput.getText().toString().trim() : searchInput.getText().toString().trim();
        AddFriendLoader.getInstance().search(key);
    }
}
