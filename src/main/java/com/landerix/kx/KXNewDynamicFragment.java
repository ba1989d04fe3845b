/*
 * Shows a user-based video feed in a pull-to-refresh grid, fetched through the
 * MainDynamicVideoItemsHandle singleton with the cached user id, plus panels for logged-out users,
 * empty results and load failures. onCreate caches the user id and builds the thumbnail loader and
 * adapter; onResume compares the cached id with the current login to clear the list after an
 * account change, then picks which panel or the grid to show. Each real load hands a fresh
 * listener to the handle that buffers items and adds them when a page finishes. The loading flag
 * keeps loads from overlapping, and setPreloader should run before onCreate so the adapter
 * receives the preloader.
 */
package com.landerix.kx;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.image.cache.ClassifyEventListener;
import com.image.cache.ImageCache;
import com.image.cache.ThumbnailLoader;
import com.rd.account.LoginManager;
import com.rd.gridview.HeaderGridView;
import com.rd.gridview.PullToRefreshGridView;
import com.rd.login.UserLogin;
import com.rd.model.IVideoItemInfo;
import com.rd.model.MainDynamicVideoItemsHandle;
import com.rd.model.VideoItems;
import com.rd.dialog.Dialogs;
import com.landerix.kx.adapters.NearVideoAdapter;
import com.landerix.kx.manager.LikeManager;
import com.landerix.kx.model.KeywordStore;
import com.landerix.kx.model.VideoItem;
import com.landerix.kx.device.AppHelper;

import java.util.ArrayList;

/**
 * 动态界面
 */
@SuppressLint("NewApi")
public class KXNewDynamicFragment extends Fragment {
    private View rootView;

    /** 图片加载器 */
    ThumbnailLoader imageLoader;
    /** 视频预加载器 */
    ClassifyEventListener preloader;
    /** 视频信息加载处理类 */
    private VideoItems videoItems;
    /** 用户未登录页面 */
    RelativeLayout unloginLayout;
    /** 没有好友的布局 */
    RelativeLayout findFriendLayout;
    /** 视频加载失败页面 */
    public RelativeLayout loadFailureLayout;
    /** 加载失败提示 */
    private TextView tipText;
    private Button retryButton;
    /** 去登录按钮 */
    private Button loginButton;
    /** 寻找好友按钮 */
    private Button findFriendButton;

    /**
     * Null when nobody was logged in at creation; replaced in onResume when the login changes, and
     * sent to startGetPageVideos as the feed owner.
     */
    private String cachedUserId = null;
    // 视频列表适配器
    NearVideoAdapter adapter;

    /**
     * Set when a real fetch starts; cleared by onError, onGetPageFinish and onFinish.
     */
    boolean loading;

    PullToRefreshGridView videoGrid;

    /**
     * The attaching activity, used to start the login and search screens and to initialize the
     * feed handle.
     */
    Context context;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Thumbnails are fetched at 512x288 with a cache named "http_video_thumbnail" and a
        // memory-cache fraction of 0.1.
        ImageCache.ImageConfigBuilder imagebuilder = new ImageCache.ImageConfigBuilder(getActivity(), "http_video_thumbnail");
        imagebuilder.setMemoryCachePercent(0.1f);
        imageLoader = new ThumbnailLoader(getActivity(), 512, 288);
        imageLoader.setLoadingImage(R.drawable.loading_video);

        imageLoader.addImageCache(getActivity(), imagebuilder);// 初始化网络图片参数

        // The getInstance() results are unused; login state and the user id come from static
        // calls.
        LoginManager.getInstance();
        if (LoginManager.isLoggedIn()) {
            LoginManager.getInstance();
            cachedUserId = LoginManager.getUserId();
        }

        // Requires a MainActivity host and captures the preloader held now; a later setPreloader
        // call does not reach the adapter.
        adapter = new NearVideoAdapter((MainActivity) getActivity(), imageLoader, preloader);
        adapter.setShowTopic(true);
        adapter.setShowComment(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_main_dynamic_layout, container, false);
        // 显示视频列表控件
        videoGrid = (PullToRefreshGridView) rootView.findViewById(R.id.lv_main_dynamic_video_List);
        videoGrid.setMode(PullToRefreshBase.Mode.BOTH);
        ((HeaderGridView) videoGrid.i()).addFooterView(new View(getActivity()));
        // 下拉/上拉加载，刷新数据监听处理
        videoGrid.a(new PullToRefreshBase.com1<HeaderGridView>() {

            @Override
            public void a() {
                // Restores Mode.BOTH before loading, undoing the Mode.f set by onFinish.
                videoGrid.setMode(PullToRefreshBase.Mode.BOTH);
                loadVideos(true);
            }

            @Override
            public void b() {
                // Asks the shared handle for the next page without checking loading; a false
                // result calls videoGrid.o() and shows the end-of-list toast.
                if (MainDynamicVideoItemsHandle.getInstance().nextPage()) {
                } else {
                    videoGrid.o();
                    Dialogs.showToast(getActivity(), null, "当前视频加载完毕", 1);
                }
            }
        });
        videoGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Remembered because onScroll gets no state but the adapter needs the latest one.
            private int scrollState;

            @Override
            public void onScrollStateChanged(AbsListView absListView, int currentState) {
                scrollState = currentState;
                if (adapter != null)
                    adapter.updateScroll((AbsListView) videoGrid.i(), scrollState);

                // Both loaders pause only during a fling on a network type other than 2; every
                // other state resumes them. preloader is used unchecked here.
                if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) && AppHelper.getNetworkType(getActivity()) != 2) {
                    imageLoader.setPauseWork(true);
                    preloader.setPauseWork(true);
                } else {
                    imageLoader.setPauseWork(false);
                    preloader.setPauseWork(false);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (adapter != null)
                    adapter.updateScroll((AbsListView) videoGrid.i(), scrollState);
            }
        });
        // 给列表设置适配器
        videoGrid.setAdapter(adapter);

        // 加载失败页面
        loadFailureLayout = (RelativeLayout) rootView.findViewById(R.id.rl_Data_Load_Failure);
        tipText = (TextView) rootView.findViewById(R.id.tv_Data_Load_Failed_Tip);
        // 加载失败页面重试按钮
        retryButton = (Button) rootView.findViewById(R.id.btn_Refreash);
        // With network this shows the grid and calls loadVideos(false), which only posts
        // videoGrid.q() after 500 ms; with network type 0 the failure panel stays.
        retryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 已经连接上网络，需要检查是否需要重新加载视频列表
                showState(true, false);
            }
        });
        // 未登录页面
        unloginLayout = (RelativeLayout) rootView.findViewById(R.id.rl_dynamic_unlogin_layout);
        // 去登录按钮
        loginButton = (Button) rootView.findViewById(R.id.btn_dynamic_login_button);
        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The panel swap happens at once; the next onResume rebuilds the panels from the
                // actual login state.
                Intent intent = new Intent(context, UserLogin.class);
                context.startActivity(intent);
                unloginLayout.setVisibility(View.GONE);
                videoGrid.setVisibility(View.VISIBLE);
            }
        });
        // 寻找好友(没有关注的好友时布局和按钮)
        findFriendLayout = (RelativeLayout) rootView.findViewById(R.id.rl_dynamic_find_friend_layout);
        findFriendButton = (Button) rootView.findViewById(R.id.btn_dynamic_find_friend_button);
        findFriendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens search and hides both prompt panels so the grid shows on return until
                // onResume or a page result changes them.
                Intent intent = new Intent(context, KxSearchActivity.class);
                context.startActivity(intent);
                findFriendLayout.setVisibility(View.GONE);
                unloginLayout.setVisibility(View.GONE);
                videoGrid.setVisibility(View.VISIBLE);
            }
        });
        return rootView;
    }

    @Override
    public void onPause() {
        // Loaders exit early and flush while paused; onResume clears the exit flag.
        if (imageLoader != null) {
            imageLoader.setExitTasksEarly(true);
            imageLoader.flushCache();
        }
        if (preloader != null) {
            preloader.setExitTasksEarly(true);
            preloader.flushCache();
        }
        super.onPause();
    }

    // 创建Activity或从后台返回时会执行该方法
    @Override
    public void onResume() {
        // Called first here, before the panel logic, so the view state below is set after the base
        // resume.
        super.onResume();
        // 获取是否已经登录状态信息
        LoginManager.getInstance();
        // Logged-out users see only the login panel and keep the old cached id. Logged in with
        // network type 0, the list is emptied and the failure panel forced.
        if (LoginManager.isLoggedIn()) {
            // 根据系统网络状态设置视图
            if (AppHelper.getNetworkType(getActivity()) == 0) {
                adapter.clear(); // 断网后清除上次登录账号看到的数据
                showState(false, true);
            } else {
                // 获取已缓存用户id
                String userId = cachedUserId;
                LoginManager.getInstance();
                // TextUtils.equals treats two nulls as equal. Example: 15 items from one account,
                // then another logs in: the ids differ, the list is cleared, the new id stored,
                // and showState(true, false) runs because the count is 0.
                if (!TextUtils.equals(userId, LoginManager.getUserId())) {
                    if (adapter != null) {
                        adapter.clear();
                    }
                    LoginManager.getInstance();
                    cachedUserId = LoginManager.getUserId();
                    unloginLayout.setVisibility(View.GONE);
                }
                // 已经连接上网络，需要检查是否需要重新加载视频列表
                showState(adapter != null && adapter.getCount() == 0, false);
            }
        } else {
            // 显示未登陆提示布局
            videoGrid.setVisibility(View.GONE);
            findFriendLayout.setVisibility(View.GONE);
            unloginLayout.setVisibility(View.VISIBLE);
        }
        // 恢复重新加载
        String keyword = KeywordStore.getKeyword();
        if (!TextUtils.isEmpty(keyword)) {
            adapter.setKeyword(keyword);
        }
        if (imageLoader != null) {
            imageLoader.setExitTasksEarly(false);
        }
        if (preloader != null) {
            preloader.setExitTasksEarly(false);
        }
    }

    @Override
    public void onDestroy() {
        // Clears and drops the adapter and closes the thumbnail cache; the preloader stays open.
        if (adapter != null) {
            adapter.clear();
            adapter = null;
        }
        if (imageLoader != null) {
            imageLoader.closeCache();
            imageLoader = null;
        }
        super.onDestroy();
    }

    public final void setPreloader(ClassifyEventListener preloader) {
        this.preloader = preloader;
    }

    /**
     * 加载视频列表
     * 
     * @param isRealLoadData
     *            判断需要真实加载数据还是弹出(cancel)下拉刷新刷新时间
     */
    private void loadVideos(boolean isRealLoadData) {
        // Playback stops on every call, including the 500 ms shortcut that fetches nothing.
        adapter.stopPlayback();
        if (!isRealLoadData) {
            // 关闭Layout上拉加载和下拉刷新等待动画
            videoGrid.postDelayed(new Runnable() {
                public void run() {
                    videoGrid.q();
                }
            }, 500);
            return;
        }
        // During a running load the request only posts videoGrid.o(), keeping one fetch in flight.
        if (loading) {
            videoGrid.post(new Runnable() {
                public void run() {
                    videoGrid.o();
                }
            });
            return;
        }

        loading = true;
        // 加载首页动态视频信息回调处理
        MainDynamicVideoItemsHandle.getInstance().initlize(context, new VideoItems.VideoItemLoadListener() {
            ArrayList<IVideoItemInfo> pendingItems;

            @Override
            public void onError(boolean isRefresh) {
                // getActivity() is used unchecked here. A refresh error empties the list and the
                // buffer is dropped, but no failure panel is shown, leaving the visible views as
                // they were.
                getActivity().sendBroadcast(new Intent("刷新数据成功"));
                loading = false;
                videoGrid.o();
                if (isRefresh) {
                    adapter.clear();
                }
                if (pendingItems != null) {
                    pendingItems.clear();
                    pendingItems = null;
                }
            }

            @Override
            public void onGotVideoItem(IVideoItemInfo item) {
                // Null items are skipped; others must be VideoItem instances and get their liked
                // flag from LikeManager.
                if (item != null) {
                    VideoItem videoItem = (VideoItem) item;
                    videoItem.setisAlreadyZan(LikeManager.getInstance().isLiked(item));
                    if (pendingItems == null) {
                        pendingItems = new ArrayList<IVideoItemInfo>();
                    }
                    pendingItems.add(videoItem);
                }
            }

            @Override
            public void onGetPageFinish(boolean isRefresh) {
                loading = false;
                videoGrid.o();
                if (adapter != null) {
                    if (isRefresh && adapter != null) {
                        adapter.clear();
                    }
                    if (pendingItems != null && pendingItems.size() != 0) {
                        adapter.addItems(pendingItems);
                        pendingItems.clear();
                        pendingItems = null;
                        findFriendLayout.setVisibility(View.GONE);
                        unloginLayout.setVisibility(View.GONE);
                    } else {
                        videoGrid.setVisibility(View.GONE);
                        unloginLayout.setVisibility(View.GONE);
                        findFriendLayout.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFinish() {
                // Sets Mode.f and ends loading; the first pull callback sets Mode.BOTH again
                // before its next load.
                videoGrid.setMode(PullToRefreshBase.Mode.f);
                loading = false;
                videoGrid.o();
            }

            @Override
            public void onGetPageStart() {
            }

            @Override
            public void onStart() {
                // Prepares the buffer so onGetPageFinish sees an empty list rather than null when
                // no items arrive.
                if (pendingItems == null) {
                    pendingItems = new ArrayList<IVideoItemInfo>();
                }
            }

        });
        if (videoItems == null) {
            videoItems = new VideoItems();
        }
        // Fetches the feed for the cached id, which onResume keeps in step with the logged-in
        // user.
        MainDynamicVideoItemsHandle.getInstance().startGetPageVideos(cachedUserId);
        ((MainActivity) getActivity()).getStatusView().showLoading();
    }

    // 根据网络情况设置提示页面显示
    protected final void showState(boolean canRefresh, boolean force) {
        // Forced or at network type 0 the failure panel shows, always with the network tip, since
        // this version sets the text in both cases. The login and find-friend panels are not
        // changed here.
        if ((AppHelper.getNetworkType(getActivity()) == 0) || force) {
            // 没有网络时显示无网络连接的对话框
            ((MainActivity) getActivity()).getStatusView().setNetworkError(true);
            loadFailureLayout.setVisibility(View.VISIBLE);
            videoGrid.setVisibility(View.GONE);
            tipText.setText("请查看网络连接");
        } else {
            // 有网络连接则关闭对话框并显示列表
            ((MainActivity) getActivity()).getStatusView().setNetworkError(false);
            loadFailureLayout.setVisibility(View.GONE);
            videoGrid.setVisibility(View.VISIBLE);
            if (canRefresh) {
                loadVideos(false);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Uses the adapter unchecked, so it must run between onCreate and onDestroy.
        adapter.updateLayout();
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Returns null before onCreate and after onDestroy.
     */
    public final NearVideoAdapter getAdapter() {
        return adapter;
    }

}
