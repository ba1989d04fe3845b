/*
 * Backs a list of video items: getView reuses row views, resets every widget for the item and the
 * page mode, and sends all row taps to the debounced onClick. A background HandlerThread asks the
 * server for each item's status and posts list refreshes through the main-thread Handler. Inline
 * playback keeps one TextureViewPlayer per list position in players. playVideoInline creates or
 * reuses it, togglePlayerView moves it between its row and the activity content view, and
 * restorePlayerView brings the thumbnail back. toggleComments opens or closes a comment panel
 * built on a CommentListAdapter, and sendComment posts into it. Actions started while logged out
 * are saved in AppConfig and replayed by handleActionInfo.
 */
package com.landerix.kx.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rd.callback.Listener;
import com.rd.dialog.ActionType;
import com.rd.dialog.AppConfig;
import com.rd.dialog.AppUtils;
import com.rd.dialog.Dialogs;
import com.rd.dialog.StringUtils;
import com.rd.dialog.TaskExecutor;
import com.rd.dialog.VideoApi;
import com.rd.friends.CommentListAdapter;
import com.rd.image.ImageLoader;
import com.rd.lib.ui.ExtButton;
import com.landerix.kx.ui.RotateImageView;
import com.rd.location.AppFlags;
import com.rd.model.ActionInfo;
import com.rd.model.AppItem;
import com.rd.model.Comment;
import com.rd.model.IVideoItemInfo;
import com.rd.model.Page;
import com.rd.model.VideoPlatform;
import com.rd.net2.HttpUtil;
import com.rd.net2.SafeJsonObject;
import com.rd.net2.TextResponseHandler;
import com.rd.ui.ByTurnsImageView;
import com.rd.ui.CmtListViewScroll;
import com.rd.ui.UploaderProgressBar;
import com.rd.user.CommentApi;
import com.rd.user.FavoriteApi;
import com.rd.user.UserPrefs;
import com.rd.user.UserSession;
import com.landerix.kx.CommentTotggleBaseActivity;
import com.landerix.kx.R;
import com.landerix.kx.SaveAndShareActivity;
import com.landerix.kx.device.AppHelper;
import com.landerix.kx.gallery.GalleryImageFetcher;
import com.landerix.kx.model.VideoItem;
import com.landerix.kx.player.TextureViewPlayer;
import com.landerix.kx.update.UpdateService;
import com.landerix.kx.videolist.VideoListHandler;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频列表容器
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public final class VideoListAdapter extends BaseAdapter implements View.OnClickListener
{
    /**
     * Hosting activity; supplies resources, windows, dialogs and broadcasts, and must contain a
     * view with id tvNoVideos for the delete paths.
     */
    Activity activity;
    LayoutInflater inflater;
    /**
     * Backing list; getCount and getView read it by position, and clearItems replaces it with a
     * new list rather than only emptying it.
     */
    ArrayList<IVideoItemInfo> videoItems;

    /**
     * Passed into every ActionInfo saved before a login prompt; nothing in this class reassigns
     * it, so those actions carry 0 unless other code changes the field.
     */
    int sourceType = 0;
    /**
     * Last value given to setUploadProgress; getView applies it only to the row whose video URL
     * equals the file AppConfig reports as uploading.
     */
    private int uploadProgress;
    /**
     * When non-empty, replaces the default uploading label on the uploading row's share button;
     * setUploadProgress and clearUploadingBar both reset it to empty.
     */
    private String statusText;
    /**
     * Progress bar last bound to the uploading row in getView, kept so clearUploadingBar can hide
     * it; null when no row has been bound since the last clear.
     */
    private UploaderProgressBar uploadingBar = null;

    /**
     * Page whose type selects the row layout and actions: 0 is treated as local videos, 1 as
     * published videos, and 2 as favorites in the delete dialog. getView treats null as local, but
     * onClick's delete branch and broadcastDelete call getType without a null check.
     */
    private Page pageInfo;
    /**
     * Loader for avatar images; the constructor falls back to the thumbnail fetcher when none is
     * passed.
     */
    private ImageLoader imageLoader;
    // 主要区别布局的重用
    private boolean favoriteMode;
    private GalleryImageFetcher thumbnailLoader;

    /**
     * About 1.333 dp in pixels, rounded; at density 3.0 it is round(3.999) = 4 px. It is the
     * margin given to the player when it returns to its row.
     */
    private final int margin;
    // 记录点击时间间隔
    private long lastClickTime;
    private int clickIntervalMs = 1000;
    /**
     * Main-looper handler used by the status task and the comment panel to run view changes on the
     * UI thread.
     */
    Handler mainHandler;
    /**
     * Single worker thread for status requests, so requests from refreshVideoStatus run one after
     * another in post order.
     */
    private HandlerThread checkThread;
    private Handler checkHandler;
    // 全屏
    private boolean fullscreen;
    /**
     * Scratch buffer for getLocationOnScreen. It is shared by the scroll measurement and by the
     * comment button position, which becomes the pivot of the comment panel animation, so a scroll
     * measurement can change that pivot.
     */
    private int[] screenLocation = new int[2];
    private boolean animationEnabled = true;
    /**
     * Screen band used to decide which rows are fully visible; -1 means not yet measured, and
     * updatePlayerOnScroll fills both once.
     */
    private int topOffset = -1, bottomOffset = -1;
    /**
     * Player per list position. A present key means that position has a player, so getView leaves
     * its thumbnail and play button visibility alone, and playVideoInline reuses the player
     * instead of creating one.
     */
    private SparseArray<TextureViewPlayer> players;

    // 视频点评
    Comment selectedComment;
    /**
     * Item whose comments the panel shows and which sendComment posts to.
     */
    IVideoItemInfo commentTarget;
    /**
     * Adapter of the open comment panel; null while the panel is closed, which is why sendComment
     * checks it before reloading.
     */
    CommentListAdapter commentAdapter;
    // 点评可见
    private boolean commentsVisible = false;
    // 周边
    boolean showDistance = false;

    /**
     * Avatars get a click listener in getView only while this is true.
     */
    private boolean headClickable = false;
    /**
     * When true, getView skips the upload status block, hides the delete button and shows the
     * favourite button.
     */
    private boolean actionsHidden = false;

    /**
     * Player currently attached for playback; togglePlayerView moves this one, and
     * restorePlayerView nulls it when restoring the same instance.
     */
    TextureViewPlayer texturePlayer;
    /**
     * Row container of the most recent playVideoInline call; restorePlayerView shows the
     * thumbnail, play button and duration inside it.
     */
    private ViewGroup playerParent;
    /**
     * Guards the comment list so a pull-to-refresh and a load-more do not start while another load
     * is running; cleared when comments arrive or the end of the list is reached.
     */
    private boolean commentsLoading;
    /**
     * Position tag of the last row found fully inside the visible band during a landscape drag;
     * clearItems resets it to 0.
     */
    private int selectedPosition;

    // 点评面板中的按钮
    private View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Back closes the open panel, because toggleComments takes its closing path while the
            // content view is hidden. The remove button clears the input. The send button passes
            // its parent to sendComment, so that parent must contain etCmtContent and btnRemove.
            if(v.getId() == R.id.btnNavigationPrevious)
            {
                toggleComments();
            }
            else if(v.getId() == R.id.btnRemove)
            {
                resetCommentInput(v);
            }
            else if(v.getId() == R.id.btnCmt)
            {
                sendComment((View) v.getParent());
            }
        }
    };

    /**
     * Sets up loaders, the player map, the status worker thread and its handler, and an empty item
     * list; no page is set until setPage is called.
     */
    public VideoListAdapter(Activity activity, GalleryImageFetcher thumbnailLoader, ImageLoader imageLoader)
    {
        inflater = activity.getLayoutInflater();
        players = new SparseArray<TextureViewPlayer>();
        this.activity = activity;
        this.thumbnailLoader = thumbnailLoader;
        // A GalleryImageFetcher is assignable to ImageLoader here, so avatars can be loaded by the
        // thumbnail fetcher when no loader is given.
        this.imageLoader = imageLoader != null ? imageLoader : thumbnailLoader;
        DisplayMetrics metrics = this.activity.getResources().getDisplayMetrics();
        margin = Math.round(metrics.density * 1.333F);
        // 后台检查视频状态的线程
        checkThread = new HandlerThread("check");
        // The thread must be started before getLooper, which returns null for a thread that has
        // not started; the handler below needs that looper.
        checkThread.start();
        mainHandler = new Handler(this.activity.getMainLooper());
        checkHandler = new Handler(checkThread.getLooper());
        videoItems = new ArrayList<IVideoItemInfo>();
    }

    public void resetHeadClick()
    {
        headClickable = false;
    }

    public Page getPageInfo()
    {
        return pageInfo;
    }

    /**
     * Builds a Page with the current type and hands the adapter's own list object to setItems.
     * Requires pageInfo to be non-null.
     */
    public Page copyPage()
    {
        final Page page = new Page();
        page.setType(pageInfo.getType());
        page.setItems(videoItems);
        return page;
    }

    /**
     * Replaces the page and thumbnail fetcher without refreshing the list; callers notify when
     * they want the rows rebound.
     */
    public void setPage(Page pageInfo, GalleryImageFetcher thumbnailLoader)
    {
        this.thumbnailLoader = thumbnailLoader;
        this.pageInfo = pageInfo;
    }

    /**
     * Replays the action saved in AppConfig before a login prompt, keyed by its type: share, like,
     * favourite, open comments, or open the author's page for a result. SHARE casts the saved item
     * to VideoItem.
     */
    public void handleActionInfo()
    {
        ActionInfo action = AppConfig.getActionInfo();
        if(action != null)
        {
            switch(action.getAction())
            {
                case SHARE:
                    // 分享视频处理
                    shareItem((VideoItem) action.getItem());
                    break;
                case ZAN:
                    // 赞视频
                    zanVideo(action.getItem());
                    break;
                case FAV:
                    // 收藏视频
                    FavoriteApi.favoriteVideo(activity, action.getItem(), new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            notifyDataSetChanged();
                        }
                    });
                    break;
                case CMT:
                    // 点评
                    setCommentTarget(action.getItem());
                    break;
                case HEAD:
                    // 个人分页
                    AppUtils.openPersonalPageForResult(activity, action.getItem().getGuid(), 0);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Posts the refresh to the main looper, so it can be called from any thread, including the
     * status worker.
     */
    public void refreshOnMain()
    {
        mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Called from getView for every bound row on local and published pages, so it only schedules
     * work when the item has a valid vid and no pending task. setPendingTaskIfAbsent runs before
     * posting so that rebinding the row while the request waits schedules nothing new.
     */
    private void refreshVideoStatus(final VideoItem item)
    {
        if(!item.isValidVid())
        {
            return;
        }
        // Items on the SIMI platform only have their status fetched: any non-empty reply clears
        // the pending task, and a refresh is posted in every case.
        if(item.getPlatform() == VideoPlatform.SIMI)
        {
            // 私密视频
            String key = "fileid";
            if(item.getPendingTask() == null)
            {
                Runnable stateTask = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        String json = HttpUtil.post("http://api.example/openapi/upfile/getlocalstatus", new NameValuePair[] {
                            new BasicNameValuePair(key, item.getFid()) });
                        if(!TextUtils.isEmpty(json))
                        {
                            // An empty reply leaves the pending task set, so later bindings of
                            // this item schedule no further check.
                            item.clearPendingTask();
                        }
                        mainHandler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                notifyDataSetChanged();
                            }
                        });
                    }
                };
                item.setPendingTaskIfAbsent(stateTask);
                checkHandler.post(stateTask);
            }
        }
        else
        {
            // Other items are checked only while their vid-based share URL is still empty.
            if(TextUtils.isEmpty(item.getShareUrlByVid()) && item.getPendingTask() == null)
            {
                Runnable shareUrlTask = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        String json = HttpUtil.post("http://api.example/openapi/upfile/getlocalstatus", new NameValuePair[]{
                            new BasicNameValuePair("fileid", item.getFid())});
                        if(!TextUtils.isEmpty(json))
                        {
                            try
                            {
                                SafeJsonObject jsonObj = new SafeJsonObject(json);
                                if(jsonObj.getInt("code") == 0)
                                {
                                    String url = null, message = null;
                                    int status = -1;
                                    JSONArray array = jsonObj.getJSONArray("data");
                                    // Each entry of the data array may set status, share URL or
                                    // message, and later entries overwrite earlier ones; with no
                                    // status key, status stays -1.
                                    for(int i = 0; i < array.length(); i++)
                                    {
                                        JSONObject item = array.getJSONObject(i);
                                        if(item.has("status"))
                                        {
                                            status = item.getInt("status");
                                        }
                                        if(item.has("shareurl"))
                                        {
                                            url = item.getString("shareurl");
                                        }
                                        if(item.has("message"))
                                        {
                                            message = item.getString("message");
                                        }
                                    }
                                    switch(status)
                                    {
                                        // Status -1 resets the stored info for the item, sets its
                                        // check value to 0 and empties its vid before the refresh
                                        // below.
                                        case -1:
                                            // 视频已从库中删除，需要从本地库中删除
                                            VideoListHandler.getInstance().resetVideoInfo(item);
                                            item.setCheck(0);
                                            item.setVid("");
                                            break;
                                        case 0:
                                            // 完成,更新分享地址
                                            item.setVideoShareUrl(url);
                                            return;
                                        case 1:
                                        case 2:
                                        case 3:
                                        case 4:
                                        case 5:
                                        case 6:
                                        case 7:
                                        case 8:
                                            // Statuses 1 to 8 keep the server message, which
                                            // getView shows on the share button when the check
                                            // value is neither 1 nor 2 and a network is present;
                                            // the task stays pending and no refresh is posted.
                                            item.extraText = message;
                                            return;
                                        default:
                                            break;
                                    }
                                }
                            }
                            catch(JSONException e)
                            {
                                e.printStackTrace();
                            }
                            // Reached for unknown statuses, a non-zero code or a parse error;
                            // clearing the task lets the next binding query again.
                            item.clearPendingTask();
                        }
                        mainHandler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                notifyDataSetChanged();
                            }
                        });
                    }
                };
                item.setPendingTaskIfAbsent(shareUrlTask);
                checkHandler.post(shareUrlTask);
            }
        }
    }

    /**
     * Locks the activity to portrait, which also leaves fullscreen, then stops every player and
     * forgets them all.
     */
    public void stopAllPlayers()
    {
        setOrientation(false);
        releasePlayers(true);
    }

    /**
     * Stops each player and restores the last played row. With clear false the entries stay in the
     * map, so getView keeps treating those positions as played and playVideoInline reuses their
     * players; with clear true listeners are dropped and entries removed.
     */
    private void releasePlayers(boolean clear)
    {
        for(int i = 0; i < players.size(); i++)
        {
            int pos = players.keyAt(i);
            TextureViewPlayer player = players.get(pos);
            if(player != null)
            {
                player.setOnClickListener(null);
                player.stop();
                restorePlayerView(player);
            }
            if(clear)
            {
                player.setStateListener(null);
                players.remove(pos);
                // Removing shifts the later entries down one index, so the index steps back to
                // visit the entry that moved into this slot.
                i--;
            }
        }
    }

    /**
     * Acts only while isLandscape is true and the list is being dragged or flung. Fully visible
     * rows get autoplay turned on, others off, and players for positions outside the visible range
     * are stopped and removed.
     */
    public void updatePlayerOnScroll(AbsListView listView, int scrollState)
    {
        boolean dragOrFling = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
                || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING;
        if(isLandscape() && dragOrFling)
        {
            // 部分超出可编辑的位置
            int firstEditableIndex = listView.getFirstVisiblePosition() - 1,
                    lastEditableIndex = listView.getLastVisiblePosition() - 1;
            // The band is measured once: top is the list's screen top minus the acketplayout
            // dimension, bottom is the list top plus its height; later rotations or resizes do not
            // remeasure it.
            if(-1 == bottomOffset || -1 == topOffset)
            {
                listView.getLocationOnScreen(screenLocation);
                topOffset = screenLocation[1];
                bottomOffset = topOffset + listView.getHeight();
                topOffset -= listView.getContext().getResources().getDimensionPixelSize(R.dimen.acketplayout);
            }
            int itemsCount = listView.getChildCount() - 1;
            for(int i = 0; i <= itemsCount; i++)
            {
                final ByTurnsImageView thumb;
                View itemView = listView.getChildAt(i);
                if(itemView != null && ((thumb = (ByTurnsImageView) itemView.findViewById(R.id.vvMainVideoThumbnail)) != null))
                {
                    itemView.getLocationOnScreen(screenLocation);
                    int yTop = screenLocation[1], yBottom = yTop + itemView.getHeight();
                    final boolean visible;
                    // A row counts as visible only when it lies wholly in the band; its thumbnail
                    // tag is the position set by getView.
                    if(yTop >= topOffset && yBottom < bottomOffset)
                    {
                        selectedPosition = (Integer) thumb.getTag();
                        visible = true;
                    }
                    else
                    {
                        visible = false;
                    }
                    // Autoplay is set through the thumbnail's message queue, so it runs after the
                    // current scroll callback.
                    thumb.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            thumb.setAutoPlay(visible);
                        }
                    });
                }
            }
            for(int k = 0; k < getCount(); k++)
            {
                // Players are only torn down on devices where AppHelper.isSupported holds, the
                // same check that allows inline playback.
                if(AppHelper.isSupported() && (k < firstEditableIndex || k > lastEditableIndex))
                {
                    TextureViewPlayer player = players.get(k);
                    if(player != null)
                    {
                        player.stop();
                        restorePlayerView(player);
                        players.remove(k);
                    }
                }
            }
        }
    }

    public void resetFavoriteMode()
    {
        favoriteMode = false;
    }

    /**
     * Adds to the existing list and refreshes; an empty list argument only triggers a rebind.
     */
    public void appendItems(ArrayList<IVideoItemInfo> mListItems)
    {
        this.videoItems.addAll(mListItems);
        this.notifyDataSetChanged();
    }

    /**
     * Empties the old list before replacing it, so a Page that received that list from copyPage
     * also sees it emptied. No refresh is posted here.
     */
    public void clearItems()
    {
        if(this.videoItems != null)
        {
            this.videoItems.clear();
        }
        this.videoItems = new ArrayList<IVideoItemInfo>();
        this.selectedPosition = 0;
    }

    /**
     * In favorite mode without AppFlags.enabled, an odd count is lowered by one: 7 items report 6,
     * while 6 items stay 6. A null list reports 0.
     */
    @Override
    public int getCount()
    {
        return videoItems != null ? favoriteMode && !AppFlags.enabled && videoItems.size() % 2 != 0
                    ? videoItems.size() - 1 : videoItems.size()
                : 0;
    }

    @Override
    public final Object getItem(int position)
    {
        return getVideoItem(position);
    }

    /**
     * Out-of-range positions get a new empty VideoItem instead of null, so callers never need a
     * null check.
     */
    private VideoItem getVideoItem(int position)
    {
        if(position >= 0 && position < videoItems.size())
        {
            return (VideoItem) videoItems.get(position);
        }
        return new VideoItem();
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    public void clearUploadingBar()
    {
        if(uploadingBar != null)
        {
            uploadingBar.setVisibility(View.GONE);
            uploadingBar = null;
            statusText = "";
        }
        this.notifyDataSetChanged();
    }

    public void setStatusText(String text)
    {
        this.statusText = text;
        this.notifyDataSetChanged();
    }

    public void setUploadProgress(int progress)
    {
        this.uploadProgress = progress;
        this.statusText = "";
        this.notifyDataSetChanged();
    }

    /**
     * Rows are recycled, so every widget's text, tag, listener and visibility is set again for
     * each item; skipping a reset would show state from the item that used the view before.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if(convertView == null)
        {
            convertView = inflater.inflate(R.layout.classify_video_list_view_item, null);
        }
        RelativeLayout allDatas = (RelativeLayout) convertView.findViewById(R.id.rlMainVideoListItemTop);
        VideoItem videoItem = (VideoItem) videoItems.get(position);
        // 图片背景
        final ByTurnsImageView thumbnail = (ByTurnsImageView) convertView.findViewById(R.id.vvMainVideoThumbnail);
        // The position tag is what updatePlayerOnScroll reads back as selectedPosition.
        thumbnail.setTag(position);
        thumbnail.clearViews();
        // The thumbnail goes into the first child view of the ByTurnsImageView after its children
        // are cleared.
        thumbnailLoader.loadThumbnail(videoItem, thumbnail.getOrCreateView(0));
        // 内容
        TextView mainVideoTitle = (TextView) convertView.findViewById(R.id.tvMainVideoTitle);
        mainVideoTitle.getPaint().setFakeBoldText(true);
        TextView mainVideoTime = (TextView) convertView.findViewById(R.id.tvMainVideoTime);
        TextView authordn = (TextView) convertView.findViewById(R.id.tvMainVideoAuthor);
        authordn.getPaint().setFakeBoldText(true);
        TextView mainVideoDuration = (TextView) convertView.findViewById(R.id.tvMainVideoDuration);
        TextView mainVideoLocation = (TextView) convertView.findViewById(R.id.tvMainVideoLocation);
        TextView tvvideocount = (TextView) convertView.findViewById(R.id.tvVideoViewCount);
        tvvideocount.setText(videoItem.getFormattedViewCount());
        LinearLayout ll = (LinearLayout) convertView.findViewById(R.id.llVideoLocationAndAuditInfo);
        TextView mainVideoPingTai = (TextView) convertView.findViewById(R.id.tvMainpingtai);
        mainVideoPingTai.setOnClickListener(this);
        Button btnMainVideoZan = (Button) convertView.findViewById(R.id.btnItemZan);
        btnMainVideoZan.setOnClickListener(this);
        Button btnMainVideoCmt = (Button) convertView.findViewById(R.id.btnItemCmt);
        btnMainVideoCmt.setOnClickListener(this);
        ImageView btnVideoShare = (ImageView) convertView.findViewById(R.id.btnShare);
        btnVideoShare.setTag(position);
        btnVideoShare.setOnClickListener(this);

        TextView mainVideoTimeLocal = (TextView) convertView.findViewById(R.id.tvLocalVideoTime);
        RelativeLayout rlShareLocal = (RelativeLayout) convertView.findViewById(R.id.rlLocalVideoShare);
        ExtButton btnVideoShareLocal = (ExtButton) convertView.findViewById(R.id.btnLocalVideoShare);
        btnVideoShareLocal.setTag(position);
        btnVideoShareLocal.setOnClickListener(this);
        // The local share area starts hidden with no text or color filter, and the branches below
        // show it again where needed.
        rlShareLocal.setVisibility(View.GONE);
        btnVideoShareLocal.setText("");
        btnVideoShareLocal.disableColorFilter();

        btnMainVideoCmt.setText(videoItem.getCmtCount() + "");
        btnMainVideoCmt.setTag(position);
        btnMainVideoZan.setText(getVideoItem(position).getZan() + "");
        btnMainVideoZan.setTag(position);
        // Liked items (like value above 0) get the filled like icon on the left of the like
        // button.
        btnMainVideoZan
                .setCompoundDrawablesWithIntrinsicBounds(
                        btnMainVideoZan.getResources().getDrawable(
                                videoItem.getlike() > 0 ? R.drawable.main_video_item_already_zan : R.drawable.main_video_item_zan),
                        null, null, null);
        TextView tvdistance = (TextView) convertView.findViewById(R.id.tvdistance);
        tvdistance.setVisibility(View.GONE);

        convertView.findViewById(R.id.uploader_item_progress).setVisibility(View.GONE);
        // Local layout, used when not in favorite mode and the page is null or type 0: the online
        // info, source, comment, like and view count are hidden and the local time is shown
        // instead.
        if(!favoriteMode && (pageInfo == null || pageInfo.getType() == 0))
        {
            allDatas.setVisibility(View.GONE);
            ll.setVisibility(View.GONE);
            rlShareLocal.setVisibility(View.VISIBLE);
            // 隐藏
            convertView.findViewById(R.id.isfrom).setVisibility(View.GONE);
            btnMainVideoCmt.setVisibility(View.GONE);
            btnMainVideoZan.setVisibility(View.GONE);
            // 该计数上传之后才真有意义
            tvvideocount.setVisibility(View.GONE);

            mainVideoTime.setVisibility(View.GONE);
            authordn.setVisibility(View.GONE);
            // The author text is filled in even though its view is hidden in this layout.
            authordn.setText(StringUtils.formatAuthor(videoItem.getAuthor()));
            mainVideoTimeLocal.setVisibility(View.VISIBLE);
            mainVideoTimeLocal.setText(videoItem.getTime());
        }
        else
        {
            allDatas.setVisibility(View.VISIBLE);

            // A label equal to this literal hides the source line and the location row;
            // getVideolabel must be non-null for equals to work.
            boolean isKuaiXiu = videoItem.getVideolabel().equals("快秀");
            // 快秀本身不显示“来自”
            convertView.findViewById(R.id.isfrom).setVisibility(isKuaiXiu ? View.GONE : View.VISIBLE);
            mainVideoPingTai.setVisibility(View.VISIBLE);
            mainVideoPingTai.setText(videoItem.getVideolabel());
            mainVideoPingTai.setTag(position);

            authordn.setVisibility(View.VISIBLE);
            authordn.setText(StringUtils.formatAuthor(videoItem.getAuthor()));
            mainVideoTime.setVisibility(View.VISIBLE);
            mainVideoTime.setText(videoItem.getFormattime());
            rlShareLocal.setVisibility(View.GONE);
            btnMainVideoCmt.setVisibility(View.VISIBLE);
            btnMainVideoZan.setVisibility(View.VISIBLE);
            tvvideocount.setVisibility(View.VISIBLE);
            mainVideoTimeLocal.setVisibility(View.GONE);
            if(showDistance)
            {
                tvdistance.setText(videoItem.getdistance());
                tvdistance.setVisibility(View.VISIBLE);
            }

            if(!isKuaiXiu)
            {
                ll.setVisibility(View.VISIBLE);
            }
            // An empty location with AppFlags.enabled hides the whole location row; otherwise the
            // row shows, and the text itself is hidden for an empty value or placeholder values.
            String pos = videoItem.getLocation("");
            if(TextUtils.isEmpty(pos) && AppFlags.enabled)
            {
                ll.setVisibility(View.GONE);
                mainVideoLocation.setVisibility(View.INVISIBLE);
            }
            else
            {
                ll.setVisibility(View.VISIBLE);
                mainVideoLocation.setVisibility(TextUtils.isEmpty(pos) ? View.INVISIBLE : View.VISIBLE);
                if(pos.equals("地点")||pos.equals("未获取")||pos.indexOf("失败")>=0)
                {
                	mainVideoLocation.setVisibility(View.INVISIBLE);
                }
                pos = " " + pos;
                // The img src carries the drawable resource id as a decimal number; the
                // ImageGetter parses it back and sizes the drawable to its intrinsic bounds, so
                // the icon is drawn before the location text, which has a leading space for
                // separation.
                mainVideoLocation.setText(Html.fromHtml(
                        String.format("<html><img src=\"%d\"></html>%s", R.drawable.location_share_btn_bg, pos),
                        new Html.ImageGetter()
                        {
                            @Override
                            public Drawable getDrawable(String source)
                            {
                                Drawable drawable = activity.getResources().getDrawable(Integer.parseInt(source));
                                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                                return drawable;
                            }
                        }, null));
            }
        }
        mainVideoDuration.setText(videoItem.getDurationFormated());
        // 状态
        TextView videoAuditInfo = (TextView) convertView.findViewById(R.id.tvVideoAuditInfo);
        videoAuditInfo.setText("");
        videoAuditInfo.setVisibility(View.GONE);
        ImageView ivUploadAccident = (ImageView) convertView.findViewById(R.id.ivUploadVideoAccident);
        ivUploadAccident.setImageResource(0);
        ivUploadAccident.setVisibility(View.GONE);
        // Upload status block, only for non-favorite local (0) or published (1) pages when actions
        // are not hidden; a null page skips it entirely.
        if(!favoriteMode && pageInfo != null && (pageInfo.getType() == 0 || pageInfo.getType() == 1) && !actionsHidden)
        {
            refreshVideoStatus(videoItem);
            int checkType = videoItem.getCheck();
            final UploaderProgressBar progressBar = (UploaderProgressBar) convertView.findViewById(R.id.uploader_item_progress);
            // The row matching the file being uploaded shows the progress bar and either
            // statusText or the default uploading label.
            if(AppConfig.getInstance().isUploading() && TextUtils.equals(videoItem.getVideoUrl(), AppConfig.getInstance().getUploadingFilePath()))
            {
                progressBar.setProgress(uploadProgress);
                progressBar.setVisibility(View.VISIBLE);
                if(!TextUtils.isEmpty(statusText))
                {
                    btnVideoShareLocal.setText(statusText);
                }
                else
                {
                    btnVideoShareLocal.setText(R.string.share_info_state_uploading);
                }
                uploadingBar = progressBar;
            }
            else if(videoItem.isValidVid())
            {
                if(checkType == 2)
                {
                    if(videoItem.getPlatform() == VideoPlatform.SIMI)
                    {
                        btnVideoShareLocal.setText(R.string.share_info_can_private_share);
                    }
                    else
                    {
                        btnVideoShareLocal.setText(R.string.share_info_can_share);
                    }
                }
                else if(checkType == 1)
                {
                    btnVideoShareLocal.setText(R.string.share_info_upload_failed);
                }
                else if(AppUtils.getNetworkType(activity) == 0)
                {
                    btnVideoShareLocal.setText(R.string.share_info_unconnected);
                }
                else
                {
                    if(!TextUtils.isEmpty(videoItem.extraText))
                    {
                        btnVideoShareLocal.setText(videoItem.extraText);
                    }
                    else
                    {
                        btnVideoShareLocal.setText(R.string.share_info_state_reading);
                    }
                }
            }
            else if(!videoItem.isValidVid() && checkType == 1)
            {
                btnVideoShareLocal.setText(R.string.share_info_upload_failed);
            }
            else if(!videoItem.isValidVid())
            {
                btnVideoShareLocal.setText(R.string.share_info_not_share);
            }

            // Published pages hide the local share area and instead show the share label and an
            // upload badge, the private one only for SIMI items with a valid vid.
            if(pageInfo.getType() == 1)
            {
                rlShareLocal.setVisibility(View.GONE);
                if(videoItem.getPlatform() == VideoPlatform.SIMI)
                {
                    videoAuditInfo.setText(R.string.share_info_can_private_share);
                }
                else
                {
                    videoAuditInfo.setText(R.string.share_info_can_share);
                }
                videoAuditInfo.setVisibility(View.VISIBLE);
                ivUploadAccident.setVisibility(View.VISIBLE);
                if(videoItem.getPlatform() == VideoPlatform.SIMI && videoItem.isValidVid())
                {
                    ivUploadAccident.setImageResource(R.drawable.upload_video_accident_simi);
                }
                else
                {
                    ivUploadAccident.setImageResource(R.drawable.upload_video_accident_public);
                }
            }
            else
            {
                rlShareLocal.setVisibility(View.VISIBLE);
            }
        }

        // Clears an uploading flag left on the item after AppConfig reports no upload in progress.
        if(!AppConfig.getInstance().isUploading() && videoItems.get(position).isUploading())
        {
            videoItems.get(position).setIsUploading(false);
        }

        ExtButton btnVideoDelete = (ExtButton) convertView.findViewById(R.id.btnDelete);
        btnVideoDelete.setTag(position);
        btnVideoDelete.setOnClickListener(this);
        if(actionsHidden || favoriteMode)
        {
            btnVideoDelete.setVisibility(View.GONE);
        }
        else
        {
            btnVideoDelete.setVisibility(View.VISIBLE);
        }
        ImageView playBtn = (ImageView) convertView.findViewById(R.id.ivLocalVideoPlayBtn);
        playBtn.setTag(position);
        playBtn.setOnClickListener(this);
        // Rows whose position has no player get the thumbnail and play button back; rows with a
        // player keep the visibility set when playback started.
        if(players.indexOfKey(position) < 0)
        {
            playBtn.setVisibility(View.VISIBLE);
            thumbnail.setVisibility(View.VISIBLE);
        }
        // 头像
        RotateImageView mainVideoHead = (RotateImageView) convertView.findViewById(R.id.ivMainVideoHead);
        // The avatar listener is added only when headClickable is true and is not removed
        // otherwise, so a recycled view can keep a listener from an earlier binding.
        if(headClickable)
        {
            mainVideoHead.setTag(position);
            mainVideoHead.setOnClickListener(this);
        }
        if(!TextUtils.isEmpty(videoItem.getHead()))
        {
            imageLoader.displayImage(videoItem.getHead(), mainVideoHead);
        }
        else
        {
            mainVideoHead.setImageResource(R.drawable.main_video_head_def);
        }
        // 标题
        mainVideoTitle.setText(videoItem.getTitle());
        // 收藏
        Button favourite = (Button) convertView.findViewById(R.id.btnItemFavourite);
        // The favourite button appears only with actions hidden or in favorite mode, and its icon
        // and label follow isFavorited in favorite mode.
        favourite.setVisibility(actionsHidden || favoriteMode ? View.VISIBLE : View.GONE);
        favourite.setTag(position);
        favourite.setOnClickListener(this);
        if(favoriteMode)
        {
            favourite.setCompoundDrawablesWithIntrinsicBounds(videoItem.isFavorited() ? R.drawable.main_video_already_fav_icon
                    : R.drawable.main_video_fav_icon, 0, 0, 0);
            favourite.setText(videoItem.isFavorited() ? "已收藏" : "收藏");
        }
        // In favorite mode the last counted row gets its own padding; other rows are not given
        // padding here.
        if(position == getCount() - 1 && favoriteMode)
        {
            convertView.setPadding(activity.getResources().getDimensionPixelSize(R.dimen.common_padding), activity
                            .getResources().getDimensionPixelSize(R.dimen.acketplayout),
                    activity.getResources().getDimensionPixelSize(R.dimen.common_padding), activity.getResources()
                            .getDimensionPixelSize(R.dimen.share_push_msg_radius));
        }
        return convertView;
    }

    /**
     * Resets the player, then shows the thumbnail, play button and duration (fading in) in
     * playerParent, the row of the last playVideoInline call. The orientation is then locked to
     * portrait, which also leaves fullscreen.
     */
    protected void restorePlayerView(final TextureViewPlayer player)
    {
        player.reset();
        if(playerParent != null)
        {
            View thumb = playerParent.findViewById(R.id.vvMainVideoThumbnail);
            if(thumb != null)
            {
                thumb.setVisibility(View.VISIBLE);
            }
            View playBtn = playerParent.findViewById(R.id.ivLocalVideoPlayBtn);
            if(playBtn != null)
            {
                playBtn.setVisibility(View.VISIBLE);
            }
            View tvduration = playerParent.findViewById(R.id.tvMainVideoDuration);
            if(tvduration != null)
            {
                tvduration.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.alpha_in));
                tvduration.setVisibility(View.VISIBLE);
            }
            playerParent.invalidate();
        }
        setOrientation(false);
        // Only the active player is forgotten; restoring another player leaves texturePlayer
        // pointing at the current one.
        if(player == texturePlayer)
        {
            texturePlayer = null;
        }
    }

    /**
     * Shares the item directly when it is private, already checked (value 2), in favorite mode, or
     * on a non-local page; otherwise it decides between the save-and-share screen and a waiting
     * dialog.
     */
    private void shareItem(final VideoItem videoItem)
    {
        if(videoItem == null)
        {
            Log.w("VideoListAdapter", "onShareItem videoitem null!");
        }
        else
        {
            // 分享我拍的视频或者分享收藏来的视频
            final int value = videoItem.getCheck();
            if(videoItem.getPlatform() == VideoPlatform.SIMI || value == 2 || favoriteMode || pageInfo != null && (pageInfo.getType() != 0))
            {
                // Favorite mode shares the resolved shot path; other cases share the resolved
                // video path.
                final String paramUrl = favoriteMode ? thumbnailLoader.resolvePath(videoItem.getExistVideoShots())
                        : thumbnailLoader.resolvePath(videoItem.getVideoUrl());
                // Logged-out users get the action saved for replay, and the prompt's button shares
                // right away; any failed share starts a status check.
                if(!UserPrefs.getInstance().isLoggedIn())
                {
                    AppConfig.setActionInfo(new ActionInfo(ActionType.SHARE, videoItem, sourceType));
                    Dialogs.showPromptDialog(activity, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            if(!AppHelper.shareVideoItem(activity, videoItem, paramUrl))
                            {
                                refreshVideoStatus(videoItem);
                            }
                        }
                    });
                }
                else if(!AppHelper.shareVideoItem(activity, videoItem, paramUrl))
                {
                    refreshVideoStatus(videoItem);
                }
            }
            else
            {
                // 我的视频分享时，处理中的状态应该做一些处理
                if(!AppConfig.getInstance().isUploading()
                        && !videoItem.isUploading()
                        && !videoItem.getVideoUrl().equals(
                                AppConfig.getInstance().getUploadingFilePath()))
                {
                    // A failed upload (check value 1) or an item without a valid vid opens the
                    // save-and-share screen with the item; any other case is waiting for review.
                    if(value == 1 || !videoItem.isValidVid())
                    {
                        // 视频上传时发生了错误
                        Intent intent = new Intent();
                        intent.setClass(activity, SaveAndShareActivity.class).putExtra("from", "localvideo")
                                .putExtra("vItem", videoItem);
                        activity.startActivity(intent);
                    }
                    else
                    {
                        Dialogs.showTitledTwoButtonDialog(activity, "温馨提示", "本视频刚刚上传成功,请等待视频审核通过！", "",
                                null, "", null);
                    }
                }
                else
                {
                    Dialogs.showTitledTwoButtonDialog(activity, "温馨提示", "请等待上传完成", "",
                            null, "", null);
                }
            }
        }
    }

    /**
     * When isLandscape is false, the player moves from its row into the activity content view at
     * full size and the window goes fullscreen, keeping the screen on. When it is true, the player
     * goes back into its row with the small margin at child index 0 and fullscreen ends.
     */
    public void togglePlayerView()
    {
        if(texturePlayer == null)
        {
            return;
        }
        if(!isLandscape())
        {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // prepareMove runs before the new layout params and the reparenting, in both
            // directions.
            texturePlayer.prepareMove();
            texturePlayer.setLayoutParams(params);
            ViewGroup contentView = (ViewGroup) AppHelper.findContentView(activity);
            playerParent.removeView(texturePlayer);
            contentView.addView(texturePlayer);
            if(!fullscreen)
            {
                activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                if(AppHelper.isSupported())
                {
                    View decorView = AppHelper.findContentView(activity);
                    decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                }
                fullscreen = true;
            }
        }
        else
        {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            params.setMargins(margin, margin, margin, margin);
            texturePlayer.prepareMove();
            texturePlayer.setLayoutParams(params);
            ViewGroup contentView = (ViewGroup) AppHelper.findContentView(activity);
            contentView.removeView(texturePlayer);
            // The player is re-added only if the row does not already hold a view with the player
            // id, so a repeated call does not add it twice.
            if(playerParent != null && (playerParent.findViewById(R.id.texture_view_player) == null))
            {
                playerParent.addView(texturePlayer, 0);
            }
            exitFullscreen();
        }
    }

    /**
     * Does nothing unless fullscreen is set. The fullscreen flag is cleared 50 ms later through
     * the player's queue, and only when a player exists, while keep-screen-on and the system UI
     * are restored at once.
     */
    private void exitFullscreen()
    {
        if(fullscreen)
        {
            if(texturePlayer != null)
                texturePlayer.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    }
                }, 50L);
            if(AppHelper.isSupported())
            {
                View decorView = AppHelper.findContentView(activity);
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
            fullscreen = false;
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Accepts a tap when at least clickIntervalMs has passed since the last accepted one, or when
     * the clock went backwards: with the last at 10000, a tap at 10400 is dropped and one at 11200
     * accepted. A tap on a player restores it; other views carry their list position as an Integer
     * tag.
     */
    @Override
    public final void onClick(final View v)
    {
        long t2 = System.currentTimeMillis(), dt = t2 - lastClickTime;
        if(dt <= 0 || dt >= clickIntervalMs)
        {
            lastClickTime = t2;
            if(v.getId() == R.id.texture_view_player)
            {
                restorePlayerView(((TextureViewPlayer) v));
            }
            else
            {
                final int position = (Integer) v.getTag();
                final VideoItem videoItem = getVideoItem(position);
                if(videoItem == null)
                {
                    return;
                }
                if(v.getId() == R.id.btnShare || v.getId() == R.id.btnLocalVideoShare)
                {
                    shareItem(videoItem);
                }
                else if(v.getId() == R.id.ivLocalVideoPlayBtn)
                {
                    // Non-local pages open the detail screen; local videos play inline in their
                    // row.
                    if(favoriteMode || pageInfo != null && (pageInfo.getType() != 0))
                    {
                        AppHelper.openVideoDetail(activity, videoItem);
                    }
                    else
                    {
                        boolean autoPlay = false;
                        if(1 == AppHelper.getNetworkType(activity) && favoriteMode)
                        {
                            autoPlay = false;
                            Dialogs.showTwoButtonDialog(activity, "您现在使用的是移动数据网络，播放需要花费流量，是否继续？", "继续",
                                    new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            // 播放视频
                                            playVideoInline(v);
                                        }
                                    }, "取消", null);
                        }
                        else if(2 == AppHelper.getNetworkType(activity) || !favoriteMode)
                        {
                            autoPlay = true;
                        }
                        if(autoPlay)
                        {
                            // 播放视频
                            playVideoInline(v);
                        }
                    }
                }
                else if(v.getId() == R.id.btnDelete)
                {
                    // Local delete stops playback first. A shared item (valid vid with check value
                    // 2) gets a three-way choice when online; offline, it falls back to a
                    // local-only confirmation with a warning that the uploaded copy then cannot be
                    // deleted.
                    if(pageInfo.getType() == 0)
                    {
                        // 本地视频删除
                        stopAllPlayers();
                        boolean alreadyShared = videoItem.isValidVid() && videoItem.getCheck() == 2;
                        int networkType = AppHelper.getNetworkType(activity);
                        String message = alreadyShared ? null : "是否删除该视频？";
                        if(networkType == 0 && alreadyShared)
                        {
                            alreadyShared = false;
                            message = "无网络连接,已上传视频无法删除，您是否删除本地？\n注意：删除本地视频后，将无法删除已上传视频！";
                        }
                        if(alreadyShared)
                        {
                            Dialogs.showListDialog(activity, "删除视频", new CharSequence[]{"仅删除网络视频", "仅删除本地视频", "删除网络和本地视频"},
                                    new ActionSelectedListener(videoItem));
                        }
                        else
                        {
                            Dialogs.showTitledTwoButtonDialog(activity, "我的视频", message,
                                    "是", new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            removeLocalVideo(videoItem);
                                        }
                                    }, "否", null);
                        }
                    }
                    else if(pageInfo.getType() == 1 || pageInfo.getType() == 2)
                    {
                        // 已发表或者收藏的视频删除
                        if(AppHelper.getNetworkType(activity) == 0)
                        {
                            Dialogs.showToast(activity, "", "当前无网络连接！", 0);
                        }
                        else
                        {
                            stopAllPlayers();
                            String message = pageInfo.getType() == 1 ? "是否删除该视频？"
                                    : "是否取消收藏该视频？";
                            String title = pageInfo.getType() == 1 ? "我的视频" : "我的收藏";
                            Dialogs.showTitledTwoButtonDialog(activity, title, message, "是",
                                    new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            deleteVideo(videoItem);
                                        }
                                    }, "否", new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                        }
                                    });
                        }
                    }
                }
                else if(v.getId() == R.id.btnItemZan)
                {
                    // Logged-out likes are saved for replay, and the prompt's button also likes
                    // right away.
                    if(!UserPrefs.getInstance().isLoggedIn())
                    {
                        AppConfig.setActionInfo(new ActionInfo(ActionType.ZAN, videoItem, sourceType));
                        Dialogs.showPromptDialog(activity, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                zanVideo(videoItem);
                            }
                        });
                    }
                    else
                    {
                        zanVideo(videoItem);
                    }
                }
                else if(v.getId() == R.id.btnItemCmt)
                {
                    if(!UserPrefs.getInstance().isLoggedIn())
                    {
                        AppConfig.setActionInfo(new ActionInfo(ActionType.CMT, videoItem, sourceType));
                        Dialogs.showPromptDialog(activity, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // The button's screen position is saved as the pivot for the
                                // comment panel's opening animation.
                                v.getLocationOnScreen(screenLocation);
                                setCommentTarget(videoItem);
                            }
                        });
                    }
                    else
                    {
                        v.getLocationOnScreen(screenLocation);
                        setCommentTarget(videoItem);
                    }
                }
                else if(v.getId() == R.id.tvMainpingtai)
                {
                    // The source label opens the other app by package name when installed, as a
                    // new cleared task; otherwise UpdateService is started with its app item.
                    if(AppUtils.isPackageInstalled(activity, "com.rd.kx"))
                    {
                        Intent vintent = new Intent();
                        vintent = activity.getPackageManager().getLaunchIntentForPackage("com.rd.kx");
                        vintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        activity.startActivity(vintent);
                    }
                    else
                    {
                        Intent intent = new Intent();
                        intent.setClass(activity, UpdateService.class);
                        intent.putExtra("appItem", AppItem.getkxvideo());
                        activity.startService(intent);
                    }
                }
                else if(v.getId() == R.id.btnItemFavourite)
                {
                    if(UserPrefs.getInstance().isLoggedIn())
                    {
                        FavoriteApi.favoriteVideo(activity, videoItem, new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                notifyDataSetChanged();
                            }
                        });
                    }
                    else
                    {
                        // Logged-out favourites are saved for replay; the prompt's button only
                        // shows a toast.
                        AppConfig.setActionInfo(new ActionInfo(ActionType.FAV, videoItem, sourceType));
                        Dialogs.showPromptDialog(activity, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                Dialogs.showToast(activity, "", "登录后，才能收藏", 1000);
                            }
                        });
                    }
                }
                else if(v.getId() == R.id.ivMainVideoHead)
                {
                    // 打开个人主页
                    stopAllPlayers();
                    if(!TextUtils.isEmpty(videoItem.getGuid()))
                    {
                        if(UserPrefs.getInstance().isLoggedIn())
                        {
                            AppUtils.openPersonalPage(activity, videoItem.getGuid());
                        }
                        else
                        {
                            // The saved HEAD action is replayed by handleActionInfo, which opens
                            // the page for a result; the prompt's button itself does nothing.
                            AppConfig.setActionInfo(new ActionInfo(ActionType.HEAD, videoItem, sourceType));
                            Dialogs.showPromptDialog(activity, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                }
                            });
                        }
                    }
                    else
                    {
                        Dialogs.showToast(activity, "", "该用户未注册!", 1000);
                    }
                }
            }
        }
    }

    // 删除本地视频并通知界面
    private void removeLocalVideo(IVideoItemInfo info)
    {
        VideoListHandler.getInstance().deleteVideo(info);
        videoItems.remove(info);
        activity.findViewById(R.id.tvNoVideos).setVisibility(getCount() <= 0 ? View.VISIBLE : View.GONE);
        notifyDataSetChanged();
        broadcastDelete(info.getFid(), false, info.getPlatform(), getCount(), true);
    }

    // 删除已上传的网络视频
    private void deleteUploadedVideo(final VideoItem item, final boolean deleteLocal)
    {
        if(item.isValidVid())
        {
            TaskExecutor.execute(new Runnable()
            {
                @Override
                public void run()
                {
                    VideoApi.deleteUploadedVideo(item, deleteLocal);
                }
            });
        }
    }

    /**
     * Sends the delete broadcast with the page type, vid, flags, platform name and remaining
     * count; pageInfo and platform must be non-null.
     */
    final void broadcastDelete(String vid, boolean onlySelf, VideoPlatform platform, int count, boolean onlydelettelocal)
    {
        Intent intent = new Intent("删除视频的action");
        intent.putExtra("type", pageInfo.getType());
        intent.putExtra("vid", vid);
        intent.putExtra("onlyself", onlySelf);
        intent.putExtra("pingtai", platform.toString());
        intent.putExtra("onlydelettelocal", onlydelettelocal);
        intent.putExtra("count", count);
        activity.sendBroadcast(intent);
    }

    /**
     * Shows a loading dialog and sends the delete in the background, to the published-video
     * endpoint for type 1 and the favourite endpoint otherwise. Results are handled on the UI
     * thread.
     */
    protected final void deleteVideo(final IVideoItemInfo i)
    {
        Dialogs.showLoading(activity, "删除中");
        TaskExecutor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                final String url = pageInfo.getType() == 1 ? "http://api.example/openapi/mutual/delvideo"
                        : "http://api.example/openapi/mutual/delfvideo";
                String userid = UserPrefs.getInstance().getGuid();
                final String response = FavoriteApi.sendFavoriteDelete(url, i.getVid());
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Dialogs.dismissLoading();
                        // A null response and a result other than 1 both show a failure toast; a
                        // parse error only logs, with the loading dialog already dismissed.
                        if(response == null)
                        {
                            Dialogs.showToast(activity, "", pageInfo.getType() == 1 ? "删除已发布视频失败！" : "取消收藏失败！", 0);
                        }
                        else
                        {
                            try
                            {
                                SafeJsonObject jsonObject = new SafeJsonObject(response);
                                int result = jsonObject.getInt("result");
                                // On result 1 the item is removed and the list refreshed; for
                                // published videos the local record is reset, and the broadcast
                                // carries the server's videocount.
                                if(result == 1)
                                {
                                    // 成功，处理界面
                                    videoItems.remove(i);
                                    activity.findViewById(R.id.tvNoVideos).setVisibility(
                                            getCount() <= 0 ? View.VISIBLE : View.GONE);
                                    VideoListAdapter.this.notifyDataSetChanged();
                                    if(pageInfo.getType() == 1)
                                    {
                                        // 更新数据库
                                        VideoListHandler.getInstance().resetVideoInfo(i);
                                    }
                                    broadcastDelete(i.getFid(), true, i.getPlatform(), jsonObject.getInt("videocount"), false);
                                }
                                else
                                {
                                    Dialogs.showToast(activity, "", pageInfo.getType() == 1 ? "删除已发布视频失败！" : "取消收藏失败！", 0);
                                }
                            }
                            catch(JSONException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Needs a network. A like value of 1 means already liked; otherwise the count, flags and row
     * are updated at once, before the server request runs in the background.
     */
    protected final void zanVideo(final IVideoItemInfo videoItem)
    {
        if(AppHelper.getNetworkType(activity) == 0)
        {
            Dialogs.showToast(activity, "", "当前无网络连接！", 0);
        }
        else
        {
            if(videoItem.getlike() == 1)
            {
                Dialogs.showToast(activity, "", "您已经赞过了！", 0);
            }
            else
            {
                videoItem.setZan(videoItem.getZan() + 1);
                videoItem.setisAlreadyZan(true);
                videoItem.setlike(1);
                notifyDataSetChanged();
                // 服务端更新点赞
                TaskExecutor.execute(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        VideoApi.videoPraise(videoItem);
                    }
                });
            }
        }
    }

    /**
     * Opens the comment panel only for a non-null target with an activity present.
     */
    private void setCommentTarget(IVideoItemInfo playItem)
    {
        this.commentTarget = playItem;
        if(this.commentTarget != null && activity != null)
        {
            toggleComments();
        }
    }

    /**
     * The content view's visibility is the panel state: visible means the panel opens, hidden
     * means it closes. Opening stops playback, adds the inflated panel below tvUpload in the
     * content view's parent, and hides the content after the 300 ms scale animation.
     */
    public void toggleComments()
    {
        final View container = AppHelper.findContentView(activity);
        final CommentTotggleBaseActivity callback = activity instanceof CommentTotggleBaseActivity ? (CommentTotggleBaseActivity) activity
                : null;
        if(container.getVisibility() == View.VISIBLE)
        {
            if(callback != null)
            {
                callback.setCommentPanel(this);
            }
            commentsVisible = true;
            stopAllPlayers();
            final RelativeLayout commentArea = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.comment_video,
                    null);
            RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            rl.addRule(RelativeLayout.BELOW, R.id.tvUpload);
            ((ViewGroup) container.getParent()).addView(commentArea, rl);
            if(animationEnabled)
            {
                // The panel grows from 5% to full size around an absolute pivot taken from
                // screenLocation; a button at (600, 900) gives the pivot (630, 880).
                ScaleAnimation scale = new ScaleAnimation(0.05f, 1f, 0.05f, 1f, Animation.ABSOLUTE, screenLocation[0] + 30,
                        Animation.ABSOLUTE, screenLocation[1] - 20);
                scale.setDuration(300);
                commentArea.startAnimation(scale);
                mainHandler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        container.setVisibility(View.GONE);
                    }
                }, 300);
            }
            else
            {
                container.setVisibility(View.GONE);
            }
            final LinearLayout loadingWaiting = (LinearLayout) commentArea.findViewById(R.id.llLoadingWaiting);
            loadingWaiting.setVisibility(View.VISIBLE);
            final LinearLayout tvNoCmts = (LinearLayout) commentArea.findViewById(R.id.llVideoNoCmt);
            tvNoCmts.setVisibility(View.GONE);
            final TextView tvNoCmtHint = (TextView) commentArea.findViewById(R.id.tvNoCmtHint);
            final CmtListViewScroll cmtsList = (CmtListViewScroll) commentArea.findViewById(R.id.lvCmtsList);
            cmtsList.addHeaderAndFooter();
            cmtsList.showHeader();
            cmtsList.setBottomEnabled(true);
            cmtsList.setVisibility(View.GONE);
            ExtButton btnNavigationPrevious = (ExtButton) commentArea.findViewById(R.id.btnNavigationPrevious);
            btnNavigationPrevious.clearCompoundDrawables();
            btnNavigationPrevious.setBackgroundResource(R.drawable.public_title_bar_back);
            btnNavigationPrevious.setOnClickListener(clickListener);
            final Button btnCmt = (Button) commentArea.findViewById(R.id.btnCmt);
            btnCmt.setOnClickListener(clickListener);
            // Sending stays disabled until UserSession reports the target ready; a change message
            // disables it again.
            btnCmt.setEnabled(false);
            UserSession.requestDiscussAuth(new Listener()
            {
                @Override
                public void notifyReady()
                {
                    btnCmt.setEnabled(true);
                }

                @Override
                public void notifyChanged(String extra)
                {
                    AppUtils.showMessage(activity, extra);
                    btnCmt.setEnabled(false);
                }
            }, commentTarget.getFid());
            final ExtButton remainingWord = (ExtButton) commentArea.findViewById(R.id.btnRemove);
            // Starts the counter at the 95-character limit that updateWordCount and sendComment
            // also use.
            remainingWord.setText("95 ");
            remainingWord.setOnClickListener(clickListener);
            final EditText commentInput = (EditText) commentArea.findViewById(R.id.etCmtContent);
            commentInput.addTextChangedListener(new TextWatcher()
            {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                    updateWordCount(commentInput, remainingWord);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {
                }

                @Override
                public void afterTextChanged(Editable s)
                {
                }
            });
            commentArea.findViewById(R.id.btnRefreash).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    cmtsList.setVisibility(View.GONE);
                    tvNoCmts.setVisibility(View.GONE);
                    loadingWaiting.setVisibility(View.VISIBLE);
                    if(commentAdapter != null)
                    {
                        commentAdapter.resetComments();
                    }
                }
            });
            // The comment adapter is built for the target's vid and platform name; its callbacks
            // handle replies, cancelled replies and avatar taps.
            commentAdapter = new CommentListAdapter(activity, commentTarget.getVid(), commentTarget.getPlatform().toString(),
                    new CommentListAdapter.CommentActionListener()
                    {
                        @Override
                        public void onReply(Comment comment)
                        {
                            // Only comments with a non-empty guid set the reply hint and raise the
                            // keyboard after 500 ms, but the comment is selected either way.
                            if(comment.getGuid() != null && !"".equals(comment.getGuid()))
                            {
                                commentInput.setHint("回复 @" + comment.getNickname());
                                commentInput.postDelayed(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        InputMethodManager inputManager = (InputMethodManager) commentInput.getContext()
                                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                                        inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                        commentInput.requestFocus();
                                    }
                                }, 500);
                            }
                            selectedComment = comment;
                        }

                        @Override
                        public void cancel()
                        {
                            selectedComment = null;
                            commentInput.setHint("请勿发布色情、淫秽、政治等违反国家法律规定的内容。");
                        }

                        @Override
                        public void onAvatarClick(int pos)
                        {
                            // Avatar taps open a profile only for comments that exist and have a
                            // guid.
                            Comment comment = commentAdapter.getComment(pos);
                            if(comment != null && comment.getGuid() != null)
                            {
                                AppUtils.openPersonalPage(activity, comment.getGuid());
                            }
                        }
                    });
            commentAdapter.setLoadCallback(new CommentListAdapter.LoadCallback()
            {
                @Override
                public void onError(String extra)
                {
                    loadingWaiting.setVisibility(View.GONE);
                    cmtsList.setVisibility(View.GONE);
                    // This marker string means there are no comments: the refresh button is hidden
                    // and the invite hint shown. Any other error text is shown with the refresh
                    // button.
                    if("无".equals(extra))
                    {
                        commentArea.findViewById(R.id.btnRefreash).setVisibility(View.GONE);
                        tvNoCmtHint.setText(R.string.video_play_hint_immediately_comment);
                        loadingWaiting.setVisibility(View.GONE);
                    }
                    else
                    {
                        tvNoCmtHint.setText(extra);
                        commentArea.findViewById(R.id.btnRefreash).setVisibility(View.VISIBLE);
                    }
                    tvNoCmts.setVisibility(View.VISIBLE);
                }

                @Override
                public void onSuccess()
                {
                    loadingWaiting.setVisibility(View.GONE);
                    tvNoCmts.setVisibility(View.GONE);
                    cmtsList.setVisibility(View.VISIBLE);
                }
            });
            cmtsList.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    commentAdapter.showReplyDialog(position);
                }
            });
            cmtsList.setAdapter(commentAdapter);
            cmtsList.setRefreshListener(new CmtListViewScroll.RefreshListener()
            {
                @Override
                public void onRefresh()
                {
                    // Both refresh and load-more set commentsLoading first, so a second gesture
                    // during a load does nothing.
                    if(!commentsLoading)
                    {
                        commentsLoading = true;
                        commentAdapter.resetComments();
                    }
                }

                @Override
                public void onLoadMore()
                {
                    if(!commentsLoading)
                    {
                        commentsLoading = true;
                        commentAdapter.loadNextPage();
                    }
                }
            });
            commentAdapter.setCommentsListener(new CommentListAdapter.CommentsLoadedListener()
            {
                @Override
                public void onCommentsLoaded(final CommentListAdapter commentListAdapter)
                {
                    // An empty result keeps the loading indicator up instead of the list.
                    if(commentListAdapter.getCount() <= 0)
                    {
                        loadingWaiting.setVisibility(View.VISIBLE);
                        cmtsList.setVisibility(View.GONE);
                    }
                    else
                    {
                        loadingWaiting.setVisibility(View.GONE);
                        cmtsList.setVisibility(View.VISIBLE);
                    }
                    // Load-more stays enabled only for 9 or more comments; with 5 the bottom
                    // loader is turned off.
                    if(commentListAdapter.getCount() >= 9)
                    {
                        cmtsList.showHeader();
                        cmtsList.setBottomEnabled(true);
                    }
                    else
                    {
                        cmtsList.showHeader();
                        cmtsList.setBottomEnabled(false);
                    }
                    commentsLoading = false;
                    cmtsList.finishRefresh();
                    cmtsList.finishLoading();
                }
            });
            commentAdapter.bindScrollView(cmtsList);
            cmtsList.setOnScrollListener(new AbsListView.OnScrollListener()
            {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState)
                {
                    switch(scrollState)
                    {
                        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                            // Reaching the last row while idle with no more pages clears the
                            // loading flag and the footer spinner.
                            if(view.getLastVisiblePosition() == view.getCount() - 1 && !commentAdapter.hasMore)
                            {
                                commentsLoading = false;
                                cmtsList.setFooterLoading(false);
                            }
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
                {
                }
            });
        }
        else
        {
            // Closing shrinks the panel found by id rlCmtLayout, removes it from the parent, hides
            // the keyboard, shows the content again and drops the comment adapter.
            commentsVisible = false;
            ViewGroup parent = (ViewGroup) container.getParent();
            final RelativeLayout commentLayout = (RelativeLayout) parent.findViewById(R.id.rlCmtLayout);
            if(animationEnabled)
            {
                ScaleAnimation scale = new ScaleAnimation(1.0f, 0.05f, 1.0f, 0.05f, Animation.ABSOLUTE, screenLocation[0] + 30,
                        Animation.ABSOLUTE, screenLocation[1] - 20);
                scale.setDuration(300);
                commentLayout.startAnimation(scale);

                mainHandler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        commentLayout.setVisibility(View.GONE);
                    }
                }, 300);
            }
            else
            {
                commentLayout.setVisibility(View.GONE);
            }
            parent.removeView(commentLayout);
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(commentLayout.getWindowToken(), 0);
            container.setVisibility(View.VISIBLE);
            if(callback != null)
            {
                callback.setCommentPanel(this);
            }
            commentAdapter = null;
            System.gc();
        }
    }

    /**
     * Posts the panel's text on commentTarget, as a reply when a comment is selected. After the
     * server takes it, the input is cleared and the list is loaded again.
     */
    private void sendComment(final View commentArea)
    {
        String content = ((EditText) commentArea.findViewById(R.id.etCmtContent)).getText().toString();
        if(TextUtils.isEmpty(content))
        {
            Dialogs.showToast(activity, "温馨提示", "你输入的评论为空!", Toast.LENGTH_SHORT);
            return;
        }
        // Length is measured by StringUtils.countLength against the same 95 limit the counter
        // shows.
        if(StringUtils.countLength(content) > 95)
        {
            Dialogs.showToast(activity, "", "字数超出限制", Toast.LENGTH_SHORT);
            return;
        }
        // The target is captured now, so a reply that arrives after the panel changes target still
        // updates the original item.
        final IVideoItemInfo target = commentTarget;
        CommentApi.postComment(new TextResponseHandler()
        {
            @Override
            public void onSuccess(String response)
            {
                try
                {
                    // Only code 0 counts as success: the item's comment count goes up by one, the
                    // input and reply target are cleared, and the list reloads.
                    if(new SafeJsonObject(response).getInt("code") == 0)
                    {
                        target.setCmtCount(target.getCmtCount() + 1);
                        resetCommentInput(commentArea.findViewById(R.id.btnRemove));
                        selectedComment = null;
                        if(commentAdapter != null)
                        {
                            commentAdapter.resetComments();
                        }
                        notifyDataSetChanged();
                    }
                }
                catch(JSONException e)
                {
                    // A reply that cannot be parsed is reported the same way as a failed request.
                    onFailure(e);
                }
            }

            @Override
            public void onFailure(Throwable error)
            {
                Dialogs.showToast(activity, "温馨提示", "提交评论失败，请重试!", Toast.LENGTH_SHORT);
            }
        }, target.getPlatform(), target.getFid(), content.replace("\n", " "), selectedComment != null ? selectedComment.getId() : "");
    }

    /**
     * The remove button's parent must be a RelativeLayout holding etCmtContent; an already empty
     * input is left alone, including its counter.
     */
    protected static void resetCommentInput(View btnRemove)
    {
        RelativeLayout parent = (RelativeLayout) btnRemove.getParent();
        EditText commentInput = (EditText) parent.findViewById(R.id.etCmtContent);
        if(commentInput.length() > 0)
        {
            ((ExtButton) btnRemove).setText(Integer.toString(95) + " ");
            commentInput.setText("");
        }
    }

    protected static void updateWordCount(EditText input, ExtButton remainBtn)
    {
        // The remaining count can go negative: 20 counted characters show "75 ", 100 show "-5 ".
        int limit = 95 - StringUtils.countLength(input.getText().toString());
        remainBtn.setText(limit + " ");
    }

    /**
     * Maps the three choices of the delete list by index: 0 deletes only the uploaded copy, 1 only
     * the local one, 2 the uploaded copy with deleteLocal true.
     */
    private class ActionSelectedListener implements DialogInterface.OnClickListener
    {
        private VideoItem v;

        public ActionSelectedListener(VideoItem vItem)
        {
            v = vItem;
        }

        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            switch(which)
            {
                case 0:
                    deleteUploadedVideo(v, false);
                    break;
                case 1:
                    removeLocalVideo(v);
                    break;
                case 2:
                    deleteUploadedVideo(v, true);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Stops other players while keeping their entries, then plays the tapped row inside its own
     * container. Without a parent or on devices where AppHelper.isSupported fails, the URL opens
     * in an external player instead.
     */
    private void playVideoInline(View v)
    {
        releasePlayers(false);
        int position = (Integer) v.getTag();
        IVideoItemInfo videoItem = videoItems.get(position);
        ViewGroup parent = (ViewGroup) v.getParent();
        playerParent = parent;
        if(parent != null && AppHelper.isSupported())
        {
            parent.findViewById(R.id.vvMainVideoThumbnail).setVisibility(View.GONE);
            // The duration fades out and is hidden after the fade's own duration, so it does not
            // pop away mid-animation.
            final TextView tvduration = (TextView) parent.findViewById(R.id.tvMainVideoDuration);
            tvduration.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.alpha_out));
            tvduration.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    tvduration.setVisibility(View.GONE);
                }
            }, tvduration.getAnimation().getDuration());
            v.setVisibility(View.GONE);
            // A new player is created and registered for a position only once; later taps on that
            // position reuse it.
            if(players.indexOfKey(position) < 0)
            {
                texturePlayer = new TextureViewPlayer(v.getContext(), null);
                texturePlayer.setId(R.id.texture_view_player);
                players.append(position, texturePlayer);
                texturePlayer.setStateListener(new TextureViewPlayer.BasePlayerListener()
                {
                    // A failed start shows a toast; completion restores the row.
                    @Override
                    public void startFail(TextureViewPlayer player)
                    {
                        Dialogs.showToast(activity, "", "正在使用其他视频，请稍候", 1000);
                    }

                    @Override
                    public void onComplete(TextureViewPlayer player)
                    {
                        restorePlayerView(player);
                    }
                });
            }
            else
            {
                texturePlayer = players.get(position);
            }
            // togglePlayerView places the player in the row or in fullscreen before the source is
            // set and playback starts.
            togglePlayerView();
            texturePlayer.setTag(position);
            // The click listener sends taps on the player back to onClick, which restores it.
            texturePlayer.setOnClickListener(this);
            texturePlayer.setDataSource(videoItem.getVideoUrl());
            texturePlayer.start();
            parent.invalidate();
            parent.requestLayout();
            // 对于非私密视频才进行播放统计
            if(videoItem.getPlatform() != VideoPlatform.SIMI && videoItem.getCheck() == 2)
            {
                VideoApi.incrementPlayCount(videoItem.getVid());
            }
        }
        else
        {
            AppHelper.openMedia(v.getContext(), videoItem.getVideoUrl());
        }
    }

    /**
     * true lets the sensor choose the orientation; false locks portrait and leaves fullscreen.
     */
    private void setOrientation(boolean en)
    {
        if(en)
        {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        else
        {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            exitFullscreen();
        }
    }

    /**
     * Returns true when the configuration reports portrait, whichever of the four display
     * rotations is current, because each rotation value appears in one of the two clauses.
     */
    private boolean isLandscape()
    {
        int orientation = activity.getWindowManager().getDefaultDisplay().getRotation();
        Configuration conf = activity.getResources().getConfiguration();
        return (orientation == Surface.ROTATION_90 || orientation == Surface.ROTATION_270)
                && conf.orientation == Configuration.ORIENTATION_PORTRAIT
                || (orientation == Surface.ROTATION_0 || orientation == Surface.ROTATION_180)
                && conf.orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * True while the comment panel is open, as set by toggleComments.
     */
    public boolean isCommentsVisible()
    {
        return commentsVisible;
    }
}
