/*
 * Shows one video category as a pull-to-refresh grid, loading its pages through a reused
 * VideoItems loader and swapping in a retry panel when a load fails or the network type is 0.
 * onCreate reads the category from the "arg" argument and builds the thumbnail loader and
 * NearVideoAdapter. onCreateView wires the grid callbacks, the scroll-driven pausing and the retry
 * button. The loading flag keeps one fetch in flight, and pendingRefresh tells the next onResume
 * to recheck the list. setPreloader should run before onCreate so the adapter receives it, and
 * before onCreateView, which otherwise leaves for MainActivity.
 */
package com.landerix.kx;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.image.cache.ClassifyEventListener;
import com.image.cache.ImageCache;
import com.image.cache.ThumbnailLoader;
import com.rd.gridview.HeaderGridView;
import com.rd.gridview.PullToRefreshGridView;
import com.rd.model.IVideoItemInfo;
import com.rd.model.VideoItems;
import com.rd.model.VideoTypeItem;
import com.landerix.kx.adapters.NearVideoAdapter;
import com.landerix.kx.manager.LikeManager;
import com.landerix.kx.model.KeywordStore;
import com.landerix.kx.model.VideoItem;
import com.landerix.kx.device.AppHelper;

import java.util.ArrayList;

/**
 * 分类视频列表
 */
public class ClassifyVideoListItemFragment extends Fragment {
    /**
     * Assigned only in onCreateView, so it is null before the view exists or when onCreateView
     * bails out early.
     */
    protected PullToRefreshGridView videoGrid;
    /**
     * Created in onCreate and nulled in onDestroy; onResume and onConfigurationChanged call it
     * unchecked, so they rely on running inside that span.
     */
    protected NearVideoAdapter adapter;

    /**
     * Its id string is parsed with Integer.parseInt in loadVideos, so a non-numeric id throws
     * there.
     */
    private VideoTypeItem typeItem;
    /**
     * Fetches 512x288 thumbnails; it is paused while flinging, flushed in onPause and closed and
     * nulled in onDestroy.
     */
    ThumbnailLoader imageLoader;
    /**
     * Never created here; it arrives only through setPreloader and is paused and flushed with the
     * lifecycle but not closed.
     */
    ClassifyEventListener preloader;

    /** 视频信息加载器监听 */
    private VideoItems.VideoItemLoadListener loadListener;
    /** 是否正在加载数据 */
    protected boolean loading;
    /** 是否正在等待刷新视频 */
    boolean pendingRefresh = false;

    /** 视频信息加载器 */
    VideoItems videoItems;

    /**
     * Shown in place of the grid by the failure branch of showState.
     */
    public RelativeLayout failureLayout;
    /** 加载失败提示 */
    TextView tipText;
    private Button retryButton;
    private View rootView;

    public final void setPreloader(ClassifyEventListener preloader) {
        this.preloader = preloader;
    }

    /**
     * Does nothing before onCreate or after onDestroy, when adapter is null.
     */
    public final void scrollToPosition(int index) {
        if (adapter != null) {
            adapter.setPosition(index);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("登录回调okkkkkkkkkk", requestCode + "............." + resultCode);
        // Only request code 20 with RESULT_OK reaches refreshLikeState; after it, control runs
        // into default, which just breaks.
        switch (requestCode) {
            case 20: // 返回成功时刷新点赞状态
                if (resultCode != Activity.RESULT_OK)
                    break;
                if (adapter != null) {
                    adapter.refreshLikeState();
                }
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 获取当前视频分类信息
        typeItem = (VideoTypeItem) getArguments().getParcelable("arg");

        // The cache is named "http_video_thumbnail" and given a memory-cache fraction of 0.1.
        ImageCache.ImageConfigBuilder builder = new ImageCache.ImageConfigBuilder(getActivity(), "http_video_thumbnail");
        builder.setMemoryCachePercent(0.1f);
        imageLoader = new ThumbnailLoader(getActivity(), 512, 288);
        imageLoader.setLoadingImage(R.drawable.loading_video);
        imageLoader.addImageCache(getActivity(), builder);
        // 初始化Adapter
        adapter = new NearVideoAdapter((BaseActivity) getActivity(), imageLoader, preloader);
        adapter.setShowTopic(true);
        adapter.setShowComment(true);
        // Set so the first onResume with network decides whether the empty list needs loading.
        pendingRefresh = true;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 缺少预加载器或容器时返回主界面
        if (preloader == null || container == null) {
            startActivity(new Intent(getActivity(), MainActivity.class));
            getActivity().finish();
            return null;
        }

        // 设置加载视图
        rootView = inflater.inflate(R.layout.classify_video_list, container, false);
        videoGrid = (PullToRefreshGridView) rootView.findViewById(R.id.lvVideoList);
        // Mode.BOTH enables both pull directions, so both listener callbacks below can fire.
        videoGrid.setMode(PullToRefreshBase.Mode.BOTH);
        ((HeaderGridView) videoGrid.i()).addFooterView(new View(getActivity()));
        videoGrid.a(new PullToRefreshBase.com1<HeaderGridView>() {
            @Override
            public final void a() { // 下拉刷新
                // A real reload: loadVideos(true) passes the 500 ms shortcut and only fetches if
                // no load is running.
                loadVideos(true);
            }

            @Override
            public final void b() { // 上拉加载更多
                // While a load runs the callback ignores the gesture; with no loader yet it only
                // posts videoGrid.o(); otherwise a false nextPage() means no further page and
                // shows the end toast.
                if (!loading) {
                    if (videoItems == null) {
                        videoGrid.post(new Runnable() {
                            public void run() {
                                videoGrid.o();
                            }
                        });
                    } else if (!videoItems.nextPage()) {
                        Toast.makeText(getActivity(), "当前分类加载完毕!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        videoGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Kept because onScroll does not receive the state, yet the adapter needs the latest
            // one on every scroll event.
            private int scrollState;

            @Override
            public final void onScrollStateChanged(AbsListView view, int scrollState) {
                this.scrollState = scrollState;
                if (adapter != null) {
                    adapter.updateScroll((AbsListView) videoGrid.i(), scrollState);
                }

                // Work pauses only during a fling on a network type other than 2; idle, touch
                // scrolling or a fling on type 2 all resume both loaders. preloader is used
                // unchecked, relying on the null check in onCreateView.
                if ((scrollState == SCROLL_STATE_FLING) && AppHelper.getNetworkType(getActivity()) != 2) {
                    imageLoader.setPauseWork(true);
                    preloader.setPauseWork(true);
                } else {
                    // 解除显示效果暂停
                    imageLoader.setPauseWork(false);
                    preloader.setPauseWork(false);
                }
            }

            @Override
            public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (adapter != null) {
                    adapter.updateScroll((AbsListView) videoGrid.i(), scrollState);
                }
            }
        });
        videoGrid.setAdapter(adapter);

        // 重试加载显示状态
        failureLayout = (RelativeLayout) rootView.findViewById(R.id.rlDataLoadFailure);
        tipText = (TextView) rootView.findViewById(R.id.tvDataLoadFailedTip);
        retryButton = (Button) rootView.findViewById(R.id.btnRefreash);
        // 重试加载按钮事件处理
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // showState(true, false) reshows the failure panel when the network type is 0;
                // otherwise it shows the grid and calls loadVideos(false), which stops playback
                // and posts videoGrid.q() after 500 ms instead of fetching.
                showState(true, false);
            }
        });

        return rootView;
    }

    @Override
    public void onPause() {
        // Both loaders are told to exit tasks early and flush; onResume clears the exit flag
        // again.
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

    @Override
    public void onResume() {
        // 根据系统网络状态设置视图
        if (AppHelper.getNetworkType(getActivity()) == 0) {
            adapter.clear();
            showState(false, true);
        } else if (pendingRefresh) {
            pendingRefresh = false;
            // 已经连接上网络，需要检查是否需要重新加载视频列表
            showState(adapter != null && adapter.getCount() == 0, false);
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

        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Resetting the flag lets a recreated view start a load even if the old one never reported
        // back.
        loading = false;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Clears the adapter before dropping it and closes the thumbnail cache; the preloader is
        // left open.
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

    public final void setSelectedPosition(int position) {
        // Selection is applied only when the grid has more than one child view; otherwise the call
        // is ignored.
        if (videoGrid != null && videoGrid.getChildCount() > 1)
            ((HeaderGridView) videoGrid.i()).setSelection(position);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        adapter.updateLayout();
        super.onConfigurationChanged(newConfig);
    }

    /**
     * force takes the failure branch whatever the network, and unlike the network case it keeps
     * the existing tip, so callers set their own text first. Both failure paths set pendingRefresh
     * for the next onResume. Example: type 0 with force false shows the panel with "请查看网络连接"; a
     * network with canRefresh true shows the grid and calls loadVideos(false).
     */
    protected final void showState(boolean canRefresh, boolean force) {
        if (AppHelper.getNetworkType(getActivity()) == 0 || force) {
            pendingRefresh = true;
            // 没有网络时显示无网络连接的对话框
            ((MainActivity) getActivity()).getStatusView().setNetworkError(true);
            failureLayout.setVisibility(View.VISIBLE);
            videoGrid.setVisibility(View.GONE);
            if (!force) {
                tipText.setText("请查看网络连接");
            }
        } else {
            // 有网络连接则关闭对话框并显示列表
            ((MainActivity) getActivity()).getStatusView().setNetworkError(false);
            failureLayout.setVisibility(View.GONE);
            videoGrid.setVisibility(View.VISIBLE);
            if (canRefresh) {
                loadVideos(false);
            }
        }
    }

    /**
     * 加载视频数据
     * 
     * @param isRealLoadData
     *            判断需要真实加载数据还是弹出(cancel)下拉刷新刷新时间
     */
    private void loadVideos(boolean isRealLoadData) {
        // Playback stops on every call, including the 500 ms shortcut.
        adapter.stopPlayback();
        // With false, nothing is fetched and loading is untouched; videoGrid.q() is posted after
        // 500 ms.
        if (!isRealLoadData) {
            videoGrid.postDelayed(new Runnable() {
                public void run() {
                    videoGrid.q();
                }
            }, 500L);
            return;
        }

        // A second request during a running load only posts videoGrid.o(), so at most one fetch is
        // in flight.
        if (loading) {
            videoGrid.post(new Runnable() {
                public void run() {
                    videoGrid.o();
                }
            });
            return;
        }

        loading = true;

        // Built once and reused for every load, so its pendingItems buffer lives across pages
        // until a page finish or error empties it.
        if (loadListener == null) {
            loadListener = new VideoItems.VideoItemLoadListener() {
                // Buffers items between onGotVideoItem and onGetPageFinish; null whenever no page
                // is being collected.
                ArrayList<IVideoItemInfo> pendingItems;

                @Override
                public final void onStart() {
                }

                @Override
                public final void onFinish() {
                    loading = false;
                    videoGrid.o();
                }

                @Override
                public final void onGotVideoItem(IVideoItemInfo item) {
                    // Items must be VideoItem instances or the cast throws; each is marked liked
                    // from LikeManager before being buffered.
                    VideoItem videoItem = (VideoItem) item;
                    videoItem.setisAlreadyZan(LikeManager.getInstance().isLiked(item));
                    if (pendingItems == null) {
                        pendingItems = new ArrayList<IVideoItemInfo>();
                    }
                    pendingItems.add(videoItem);
                }

                @SuppressLint("ShowToast")
                @Override
                public final void onError(boolean isRefresh) {
                    // Ignored once the fragment is detached. A refresh error empties the list
                    // first, so with 8 items shown and isRefresh true the count drops to 0 and the
                    // failure panel appears; a paging error with 8 items keeps the list and
                    // returns.
                    if (getActivity() != null) {
                        getActivity().sendBroadcast(new Intent("刷新数据成功"));

                        pendingRefresh = true;
                        loading = false;
                        videoGrid.o();
                        if (isRefresh) {
                            adapter.clear();
                        }

                        if (pendingItems != null) {
                            pendingItems.clear();
                            pendingItems = null;
                        }
                        if (adapter.getCount() > 0) {
                            Toast.makeText(getActivity(), "加载数据失败！", 0);
                            return;
                        }

                        // Set before the forced showState because the forced branch leaves the tip
                        // text unchanged.
                        tipText.setText("数据加载失败");
                        showState(false, true);
                    }
                }

                @Override
                public final void onGetPageFinish(boolean refresh) {
                    // A refresh clears the adapter before adding the buffer: 10 buffered items
                    // after a refresh give 10 rows, and a following page of 10 gives 20. Only a
                    // refresh sends the broadcast, through the application context.
                    if (getActivity() != null) {
                        if (refresh) {
                            getActivity().getApplicationContext().sendBroadcast(new Intent("刷新数据成功"));
                        }
                        loading = false;
                        videoGrid.o();
                        if (adapter != null) {
                            if (refresh && (adapter != null)) {
                                adapter.clear();
                            }
                            if (pendingItems != null) {
                                adapter.addItems(pendingItems);
                                pendingItems.clear();
                                pendingItems = null;
                            }
                        }
                    }
                }

                @Override
                public final void onGetPageStart() {
                }
            };
        }

        // The loader is created once and re-initialized with the same listener on each real load.
        if (videoItems == null) {
            videoItems = new VideoItems();
        }
        videoItems.initlize(getActivity(), loadListener);
        // 开始加载当前VideoItem对应的视频分类视频列表
        if (typeItem != null) {
            videoItems.startGetPageVideos(Integer.parseInt(typeItem.getId()), true, false);
        }

        ((MainActivity) getActivity()).getStatusView().showLoading();
    }
}
