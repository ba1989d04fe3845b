/*
 * Shows one video passed in the launching Intent, plays it in whichever player the play-URL
 * response selects (detailPlayer, sdkPlayer, thirdPartyPlayer or the web view), and hosts a
 * three-page pager of detail, comment and related fragments. Every player reports back to this
 * activity through the same listener callbacks, which drive the progress bar, the overlays and
 * fullscreen. Like, comment and share are gated on login: a pending ActionInfo is stored before
 * the login prompt and replayed in onActivityResult. The fragments publish their views and lists
 * into the host's fields in onActivityCreated, so code that touches detailedView, commentView,
 * relatedView or the lists must tolerate them being unset before that. The shared video item
 * carries counts and like state, is updated in place, and is broadcast back when the user leaves.
 */
package com.landerix.kx;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.rd.image.ImageLoader2;
import com.rd.image.ImageOptions;
import com.rd.callback.Listener;
import com.rd.dialog.ActionType;
import com.rd.dialog.AppConfig;
import com.rd.dialog.AppUtils;
import com.rd.dialog.Dialogs;
import com.rd.dialog.OrientationSensor;
import com.rd.dialog.StringUtils;
import com.rd.dialog.TaskExecutor;
import com.rd.dialog.TimeUtil;
import com.rd.dialog.VideoApi;
import com.rd.friends.CommentListAdapter;
import com.rd.lib.ui.ExtButton;
import com.landerix.kx.ui.ExtTextView;
import com.rd.lib.ui.PreviewFrameLayout;
import com.rd.model.ActionInfo;
import com.rd.model.Comment;
import com.rd.model.IVideoItemInfo;
import com.rd.model.RelevantVideoItems;
import com.rd.model.VideoItems;
import com.rd.net2.SafeJsonObject;
import com.rd.net2.TextResponseHandler;
import com.rd.net2.VideoRequests;
import com.rd.ui.BadgeView;
import com.rd.ui.CmtListViewScroll;
import com.rd.user.CommentApi;
import com.rd.user.FollowApi;
import com.rd.user.UserPrefs;
import com.rd.user.UserSession;
import com.landerix.kx.adapter.VideoRelatedAdapter;
import com.landerix.kx.device.AppHelper;
import com.landerix.kx.device.CommentInputDialog;
import com.landerix.kx.model.AppSettings;
import com.landerix.kx.model.VideoItem;
import com.landerix.kx.player.TextureViewPlayer;
import com.landerix.kx.ui.RelatedListViewScroll;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This activity is registered as the listener of detailPlayer, sdkPlayer and thirdPartyPlayer, and
 * of screenKeeper's orientation events, so the callbacks below serve all three players. Each
 * callback first checks which player is visible.
 */
public class VideoDetailActivity extends BaseActivity implements OrientationSensor.OrientationListener, TextureViewPlayer.PlayerListener {
    protected TextureViewPlayer detailPlayer;
    protected VideoRelatedAdapter relatedAdapter;
    protected CommentListAdapter commentAdapter;
    private View detailedView;
    private View commentView;
    View relatedView;

    protected SeekBar progressBar;
    protected CmtListViewScroll commentList;
    protected RelatedListViewScroll relatedList;
    FollowApi followHelper;
    /**
     * wasPlaying tells onResume whether to restart playback. It is captured from detailPlayer in
     * onPause, set when onPrepared arrives while paused, and set or cleared by thirdPartyPlayer
     * resume and pause.
     */
    private boolean fullscreen, wasPlaying;
    /**
     * Playback position of detailPlayer captured in onPause and seeked back to in onResume.
     */
    private int savedPosition;
    private ViewPager viewPager;
    /**
     * Consecutive load failures counted by retryLoadPlay and reset to 0 by onPrepared.
     */
    private int errorRetryCount;
    protected ImageLoader2 headLoader;
    protected ImageLoader2 thumbnailLoader;
    protected ImageLoader2 shotLoader;

    private BadgeView commentBadge;
    private BadgeView zanBadge;

    protected VideoItem video;
    /**
     * Blocks a second comment post while one is in flight; set in the handler's onStart and
     * cleared in onFinish.
     */
    private boolean submitting = false;
    /**
     * The open comment input dialog, or null; showCommentDialog creates it and its dismiss
     * listener nulls it again.
     */
    private CommentInputDialog shareDialog;
    private OptionPagerAdapter pagerAdapter;
    private WebView webView;
    /**
     * Intrinsic width of the tab indicator drawable; half of it is subtracted so the indicator is
     * centred under a radio button. It stays 0 if the drawable is missing.
     */
    int indicatorWidth;
    RadioButton detailsRadio;
    RadioButton commentRadio;
    RadioButton relationRadio;
    ImageButton zanButton;
    private ImageButton commentButton;
    ImageView optionIndicator;
    ExtButton followButton;
    ExtTextView authorName;
    ImageView authorAvatar;
    RelativeLayout authorBar;
    /**
     * Guards the related list's load-more callback; set in onLoad and cleared in
     * relatedLoadListener.onFinish.
     */
    boolean loadingRelated;
    /**
     * Index of the selected pager tab, read as the start point of the indicator animation before
     * being overwritten.
     */
    int currentTab = 0;
    LetvPlayerController sdkPlayer;
    /**
     * Built at field initialisation with this activity, so it exists before onCreate forwards
     * lifecycle calls to it.
     */
    YoukuPlayerManager thirdPartyPlayer = new YoukuPlayerManager(this);

    private boolean paused;
    private OrientationSensor screenKeeper;

    /**
     * Set in onDestroy so late callbacks from checkCommentAllowed do nothing once the activity is
     * gone.
     */
    private boolean destroyed = false;
    /**
     * Starts empty so the first RelatedFragment setup always fetches related videos; if the
     * fragment is set up again for the same fid, the adapter's existing items are reused instead.
     */
    private String lastFid = "";
    /**
     * Comment being replied to; its id is sent as the reply id by submitComment and is cleared on
     * cancel, on dismiss and when a post finishes.
     */
    private Comment replyTarget;

    /**
     * Passed to CommentListAdapter so that reply and avatar taps in the comment list come back to
     * this activity.
     */
    private CommentListAdapter.CommentActionListener authorDialoglistener = new CommentListAdapter.CommentActionListener() {

        @Override
        public void onReply(Comment comment) {
            // checkCommentAllowed opens the input dialog asynchronously; the hint below is applied
            // only if a dialog is already open at this moment.
            checkCommentAllowed();
            if (shareDialog != null) {
                shareDialog.setHint("回复 @" + comment.getNickname());
                shareDialog.setContent("");
            }
            // Remembered here and read by submitComment when the reply is posted.
            replyTarget = comment;
        }

        @Override
        public void cancel() {
            replyTarget = null;
        }

        @Override
        public void onAvatarClick(int position) {
            Comment comment = commentAdapter.getComment(position);
            // Comments without a guid have no personal page, so the tap is ignored.
            if (comment == null || comment.getGuid() == null) return;
            AppUtils.openPersonalPage(VideoDetailActivity.this, comment.getGuid());
        }

    };

    /**
     * Builds the image loaders and views and wires the players to this activity, then starts
     * loading the play URL according to the network type. It finally posts the tab indicator
     * placement for after layout. The players must be created before loadPlayUrl runs, because its
     * response handler switches their visibility.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_detail);
        thirdPartyPlayer.onCreate();

        // The item must be present in the Intent; the next line already dereferences it.
        video = getIntent().getParcelableExtra("intent_extra_key_video_item");
        // The liked flag is derived from getlike() == 1; refreshCounts uses it to pick the zan
        // icon.
        video.setisAlreadyZan(video.getlike() == 1);
        wasPlaying = false;
        followHelper = new FollowApi(this, followCallback);

        // video shots
        ImageOptions.Builder optionBuilder = new ImageOptions.Builder(this, "http_video_thumbnail");
        optionBuilder.setScale(0.2f);

        // shotLoader is paused and resumed with the activity and told when the related list
        // flings.
        shotLoader = new ImageLoader2(this, 512, 288);
        shotLoader.setLoadingImage(R.drawable.loading_video);
        shotLoader.load(this, optionBuilder);

        // thumbnail
        optionBuilder = new ImageOptions.Builder(this, "http_video_thumbnail");
        optionBuilder.setScale(0.05f);

        // thumbnailLoader is also handed to VideoRelatedAdapter and asked for cached file paths by
        // shareVideo.
        thumbnailLoader = new ImageLoader2(this, 512, 288);
        thumbnailLoader.setLoadingImage(R.drawable.loading_video);
        thumbnailLoader.load(null, optionBuilder);

        // head
        ImageOptions.Builder headOverviewBuilder = new ImageOptions.Builder(this, "http_head_thumbnail");
        headOverviewBuilder.setScale(0.05f);
        // Circular loader used for both the header image and the author avatar.
        headLoader = new ImageLoader2(this, 56, 56);
        headLoader.setCircle();
        headLoader.setLoadingImage(R.drawable.main_video_head_def);
        headLoader.load(null, headOverviewBuilder);

        authorBar = (RelativeLayout) findViewById(R.id.liear_top);
        authorAvatar = (ImageView) findViewById(R.id.video_details_icon);
        authorName = (ExtTextView) findViewById(R.id.video_details_nick);
        followButton = (ExtButton) findViewById(R.id.video_details_setidol);
        // The author page opens only for a logged-in user and an author with a non-empty guid.
        authorAvatar.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(video.getGuid()) && UserPrefs.getInstance().isLoggedIn()) {
                    AppUtils.openPersonalPageForResult(VideoDetailActivity.this, video.getGuid(), -1);
                }
            }
        });
        // Shows or hides the author bar, and fetches follow status when the bar applies.
        refreshAuthor();

        // The follow state is read back from the button label, which updateAuthorHeader and
        // followCallback keep in step; both sides are trimmed so surrounding whitespace does not
        // break the match.
        final String addedText = getString(R.string.addidoled).trim();
        followButton.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String text = followButton.getText().toString().trim();
                if (text.equals(addedText)) {
                    followHelper.toggleFollow(true, video.getGuid());
                } else {
                    followHelper.toggleFollow(false, video.getGuid());
                }

            }
        });

        // Reacts whenever the system UI visibility value is anything other than exactly
        // SYSTEM_UI_FLAG_HIDE_NAVIGATION. It is an equality test, not a bit test, so combined
        // flags also count as "shown".
        if (AppHelper.isSupported()) {
            AppHelper.findContentView(this).setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {

                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    if (visibility != View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) {
                        if (sdkPlayer.isPlayerVisible()) {
                            sdkPlayer.showControls();
                        } else if (thirdPartyPlayer.isVisible()) {
                            YoukuPlayerManager.releaseHook();
                        } else {
                            detailPlayer.hideControls();
                        }
                    }
                }

            });
        }


        detailsRadio = (RadioButton) findViewById(R.id.rbVideoDetails);
        commentRadio = (RadioButton) findViewById(R.id.rbVideoComment);
        relationRadio = (RadioButton) findViewById(R.id.rbVideoRelation);

        // The navigation bar's back button gets a plain back background; the next button is hidden
        // but keeps its space.
        ExtButton btn = (ExtButton) findViewById(R.id.btnNavigationPrevious);
        btn.clearCompoundDrawables();
        btn.setBackgroundResource(R.drawable.public_title_bar_back);
        findViewById(R.id.btnNavigationNext).setVisibility(View.INVISIBLE);

        viewPager = (ViewPager) findViewById(R.id.slVideoOption);
        pagerAdapter = new OptionPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // The pager opens on page 2, the related list, which matches the end tab used by the
        // indicator runnable posted at the end of onCreate.
        viewPager.setCurrentItem(2);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        optionIndicator = (ImageView) findViewById(R.id.ivVideoOptionSpecify);

        // getDrawable can yield null, in which case indicatorWidth stays 0 and the indicator is
        // aligned by its left edge.
        Drawable drawable = getResources().getDrawable(R.drawable.video_option_specify);
        if (drawable != null) {
            indicatorWidth = drawable.getIntrinsicWidth();

        }

        viewPager.setOnPageChangeListener(new OptionPageListener());

        commentButton = (ImageButton) findViewById(R.id.ibVideoPlayComment);

        // Badges overlay the comment and zan buttons; their text and visibility are set only in
        // refreshCounts.
        commentBadge = new BadgeView(this, commentButton);
        commentBadge.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(2131427331));
        commentBadge.setBackgroundResource(R.drawable.video_detail_zan_num);
        commentBadge.setGravity(Gravity.CENTER);

        zanButton = (ImageButton) findViewById(R.id.ibVideoPlayZan);

        zanBadge = new BadgeView(this, zanButton);
        zanBadge.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(2131427331));
        zanBadge.setBackgroundResource(R.drawable.video_detail_zan_num);
        zanBadge.setGravity(Gravity.CENTER);

        webView = (WebView) findViewById(R.id.webView);
        WebSettings setting = webView.getSettings();
        // A single-column layout with a wide viewport and overview mode lays a page out at its own
        // viewport width and then zooms out to fit the view.
        setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        setting.setJavaScriptEnabled(true);
        setting.setJavaScriptCanOpenWindowsAutomatically(true);
        setting.setUseWideViewPort(true);
        setting.setLoadWithOverviewMode(true);
        setting.setDefaultZoom(WebSettings.ZoomDensity.FAR);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        // At 100% load the thumbnail and the loading overlays are hidden, the same overlays that
        // onPrepared hides for the native player.
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    setVisibleAnimated(R.id.ivDetailVideoThumbnail, false, R.anim.alpha_out);
                    setVisible(R.id.rlVideoPlayReadyInfo, false);
                    setVisible(R.id.llVideoBaseInfo, false);
                }
            }
        });

        // A WebView holds one WebViewClient, so this client replaces the one set above.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
            }
        });

        // sdkPlayer receives both the activity and the application context and is initialised
        // before any play URL can select it.
        sdkPlayer = new LetvPlayerController(this, getApplicationContext());
        sdkPlayer.setListener(this);
        sdkPlayer.init();

        detailPlayer = (TextureViewPlayer) findViewById(R.id.tvpDetailVideo);
        detailPlayer.setPlayerListener(this);

        thirdPartyPlayer.setListener(this);
        progressBar = (SeekBar) findViewById(R.id.sbVideoDetailPlayer);
        // Touching the bar pauses playback and releasing it restarts it, so seeks made while
        // dragging happen on a paused player.
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                startPlayback();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                pausePlayback();
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is in milliseconds, because onProgressChanged sets the bar's max to the
                // duration in ms. sdkPlayer takes seconds, so 65400 ms rounds to 65; the other two
                // players take the value unchanged.
                if (fromUser) {
                    if (sdkPlayer.isPlayerVisible()) {
                        sdkPlayer.seekTo((int) Math.round(progress * 0.001));
                    } else if (thirdPartyPlayer.isVisible()) {
                        thirdPartyPlayer.getMediaPlayerDelegate().seekTo(progress);
                    } else {
                        detailPlayer.seekTo(progress);
                    }
                }
            }
        });

        // Both control bars start hidden; onControlsVisibilityChanged and onCompletion show them
        // later.
        setVisibleAnimated(R.id.llVideoDetailPlayerTop, false, 0);
        setVisibleAnimated(R.id.llVideoDetailPlayerBottom, false, 0);

        if (video != null) {
            ImageView headView = (ImageView) findViewById(R.id.ivAuthorHead);
            headLoader.display(video.getHead(), headView);

            // The thumbnail choice runs after layout. It takes the first video shot that is
            // non-empty and starts with "http", and falls back to getThumbnail() when no shot
            // qualifies or the array is null.
            headView.post(new Runnable() {

                @Override
                public void run() {

                    String tmb = video.getThumbnail();

                    String[] shots = video.getVideoShots();

                    if (shots != null) {

                        for (int i = 0; i < shots.length; i++) {

                            String s = shots[i];
                            if (!TextUtils.isEmpty(s)) {
                                String key = s;
                                if (key.startsWith("http")) {
                                    tmb = shots[i];
                                    break;
                                }
                            }

                        }

                    }
                    thumbnailLoader.display(tmb, (ImageView) findViewById(R.id.ivDetailVideoThumbnail));

                }
            });
            setText2(R.id.tvVideoTitleTop, video.getTitle(""));
            setText2(R.id.tvVideoTitle, video.getTitle(""));
            setText2(R.id.tvTitle, video.getTitle(""));
            setText2(R.id.tvVideoTime, video.getFormattime());
            setText2(R.id.tvVideoAuthor, video.getAuthor());
            setText2(R.id.tvVideoPlayTimes, video.getFormattedViewCount());

            // The author avatar and name are filled only for logged-in users, matching the
            // visibility rule in refreshAuthor.
            if (UserPrefs.getInstance().isLoggedIn()) {

                headLoader.display(video.getHead(), authorAvatar);

                authorName.setText(video.getAuthor("秀友"));
            }

            // Network type 0 shows an exit-or-continue dialog. Its continue button only shows the
            // empty-comments placeholder and never loads the video. Type 1 asks before calling
            // loadPlayUrl, and cancel leaves nothing loading. Any other type loads at once.
            if (0 == AppHelper.getNetworkType(this)) {
                Dialogs.showTwoButtonDialog(this, "当前无网络使用情况，无法进行播放，确定退出？", "确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }, "继续", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                setVisible(R.id.rlVideoNoCmt, true);
                                setVisible(R.id.ptrVideoCommentList, false);
                            }
                        });
            } else if (1 == AppHelper.getNetworkType(this)) {
                Dialogs.showTwoButtonDialog(this, "您现在使用的是移动数据网络，播放需要花费流量，是否继续播放？", "继续", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        loadPlayUrl();
                    }
                }, "取消", null);
            } else {
                loadPlayUrl();
            }
        }

        // At this point only the badges and zan icon change, because detailedView is set later by
        // DetailedFragment, which calls refreshCounts again.
        refreshCounts();

        // The receiver registered here is unregistered in onDestroy, which uses the same null
        // test.
        if (pushReceiver != null) {
            IntentFilter itFilter = new IntentFilter();
            itFilter.addAction("com.landerix.kx.push_serve_receiver");
            registerReceiver(pushReceiver, itFilter);
        }
        // screenKeeper is enabled only while something plays (startPlayback, updatePlayerControls)
        // and disabled on pause; its orientation callbacks drive fullscreen.
        screenKeeper = new OrientationSensor(this);
        screenKeeper.setListener(this);

        // Posted so the radio buttons have been laid out and getLeft and getWidth are real. Each
        // target x is the button's left edge plus half its width minus half the indicator width;
        // for example, left 240, width 240 and indicator 60 give 240 + 120 - 30 = 330. With fromId
        // fixed at 2, only the move to the related tab is computed, starting from currentTab's
        // position.
        detailsRadio.post(new Runnable() {

            @Override
            public void run() {
                int fromId = 2;
                int endId = 2;
                boolean shouldAnimate = false;
                int left = (int) (indicatorWidth / 2.0);
                int toXDelta = 0;
                Animation animation = null;
                int viewLeft = detailsRadio.getLeft();
                int xzPadding = (detailsRadio.getWidth() / 2);
                int i = viewLeft + xzPadding;
                int detailPosition = i - left;
                int commentPosition =
                        commentRadio.getLeft() + (commentRadio.getWidth() / 2) - left;
                int relatedPosition =
                        relationRadio.getLeft() + (relationRadio.getWidth() / 2) - left;
                switch (fromId) {
                    case 2:
                        if (currentTab == 0) {
                            animation =
                                    new TranslateAnimation(detailPosition, relatedPosition,
                                            toXDelta, toXDelta);
                        } else if (currentTab == 1) {
                            animation =
                                    new TranslateAnimation(commentPosition, relatedPosition,
                                            toXDelta, toXDelta);
                        } else {
                            animation = null;
                        }
                        break;
                    case 1:
                        if (currentTab == 0) {
                            animation =
                                    new TranslateAnimation(detailPosition, commentPosition,
                                            toXDelta, toXDelta);
                        } else if (currentTab == 2) {
                            animation =
                                    new TranslateAnimation(relatedPosition, commentPosition,
                                            toXDelta, toXDelta);
                        } else {
                            animation = null;
                        }
                        break;
                    case 0:
                        if (currentTab == 1) {
                            animation =
                                    new TranslateAnimation(commentPosition, detailPosition,
                                            toXDelta, toXDelta);
                        } else if (currentTab == 2) {
                            animation =
                                    new TranslateAnimation(relatedPosition, detailPosition,
                                            toXDelta, toXDelta);
                        } else {
                            animation = null;
                        }
                        break;
                    default:
                }

                // selectTab and currentTab are updated only after the start position has been
                // taken from the old currentTab.
                selectTab(endId);
                currentTab = endId;

                animation.setFillAfter(true);
                // shouldAnimate is false here, so the indicator jumps in 10 ms instead of sliding
                // for 300 ms.
                long duration = (shouldAnimate) ? 300L : 10L;
                animation.setDuration(duration);
                optionIndicator.startAnimation(animation);

            }

        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        AppSettings.setPageName("视频详情");

        thirdPartyPlayer.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        thirdPartyPlayer.onStart();
    }

    /**
     * Undoes onPause. The flag and the loaders are reset first, then the comment dialog is
     * restored if the push key is still set, then the visible player resumes. detailPlayer resumes
     * only if it was playing and is then seeked to savedPosition.
     */
    @Override
    protected void onResume() {
        this.destroyed = false;

        thumbnailLoader.setPaused(false);
        headLoader.setPaused(false);
        shotLoader.setPaused(false);

        // The push key is set true when the comment dialog is shown and false on dismiss, so it
        // marks a dialog that was open when the activity left the foreground.
        if (AppSettings.isPushKey() && shareDialog != null) {
            shareDialog.restore();
        }

        if (sdkPlayer.isPlayerVisible()) {
            sdkPlayer.resume();
        } else if (thirdPartyPlayer.isVisible()) {
            thirdPartyPlayer.onResume();
            if (wasPlaying) {
                thirdPartyPlayer.resume();
            }
        } else if (detailPlayer != null && wasPlaying) {
            startPlayback();
            detailPlayer.seekTo(savedPosition);
        }

        // Cleared before super.onResume; onPrepared reads it to decide between starting now and
        // deferring to onResume.
        paused = false;
        super.onResume();
    }

    /**
     * Pauses and cancels all three image loaders, then suspends or pauses only the visible player.
     */
    @Override
    protected void onPause() {
        thumbnailLoader.setPaused(true);
        thumbnailLoader.cancelLoading();

        headLoader.setPaused(true);
        headLoader.cancelLoading();

        shotLoader.setPaused(true);
        shotLoader.cancelLoading();
        if (sdkPlayer.isPlayerVisible()) {
            sdkPlayer.suspend();
        } else if (thirdPartyPlayer.isVisible()) {
            thirdPartyPlayer.pause2();
            thirdPartyPlayer.onPause();
        } else if (detailPlayer != null) {
            // State is captured before pausePlayback, because pausing makes isPlaying false and
            // would lose the resume information.
            wasPlaying = detailPlayer.isPlaying();
            savedPosition = detailPlayer.getCurrentPosition();
            if (wasPlaying) {
                pausePlayback();
            }
        }
        // While this is true, onPrepared sets wasPlaying instead of starting playback.
        paused = true;
        super.onPause();
    }

    @Override
    public void onLowMemory() {
        thirdPartyPlayer.onLowMemory();
        super.onLowMemory();
    }

    /**
     * destroyed is set first so that async callbacks arriving during teardown see it.
     * thumbnailLoader and shotLoader are nulled after release; headLoader is released but kept.
     */
    @Override
    protected void onDestroy() {
        this.destroyed = true;

        if (thumbnailLoader != null) {
            thumbnailLoader.release();
            thumbnailLoader = null;
        }

        if (headLoader != null) {
            headLoader.release();
        }

        if (shotLoader != null) {
            shotLoader.release();
            shotLoader = null;
        }

        if (detailPlayer != null) {
            detailPlayer.release();
        }

        relatedAdapter.clearVideos();

        if (pushReceiver != null) {
            unregisterReceiver(pushReceiver);
        }

        // The listener is detached before the reference is dropped, so no orientation callback
        // reaches this activity afterwards.
        if (screenKeeper != null) {
            screenKeeper.setListener(null);
            screenKeeper = null;
        }

        thirdPartyPlayer.onDestroy();
        webView.destroy();
        sdkPlayer.release();

        super.onDestroy();
    }

    /**
     * In fullscreen, back only leaves fullscreen. Otherwise the possibly updated video item
     * (counts, like state) is broadcast on the main update action before the players are stopped
     * and the activity finishes.
     */
    @Override
    public void onBackPressed() {
        if (fullscreen) {
            exitFullscreen(true);
        } else {
            VideoItem video = this.video;
            Intent i = new Intent();
            i.setAction("com.landerix.kx.my_update_main_receiver");
            i.putExtra("videoItem", video);
            sendBroadcast(i);
            thirdPartyPlayer.onBackPressed();
            sdkPlayer.stop();
            super.onBackPressed();
        }
    }

    @Override
    public boolean onSearchRequested() {
        return thirdPartyPlayer.onSearchRequested();
    }

    /**
     * thirdPartyPlayer always receives configuration changes; sdkPlayer only while it is visible.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        thirdPartyPlayer.onConfigurationChanged(newConfig);

        if (sdkPlayer.isPlayerVisible()) {
            sdkPlayer.onConfigurationChanged(newConfig);
        }
    }

    /**
     * refreshAuthor runs on every result, since the login state may have changed. For request and
     * result 20 the ActionInfo stored by requestComment, requestZan or requestShare before the
     * login prompt is replayed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        refreshAuthor();
        if (requestCode == 20 && resultCode == 20) {
            ActionInfo action = AppConfig.getActionInfo();
            switch (action.getAction()) {
                case CMT:
                    requestComment();
                    break;
                case ZAN:
                    requestZan();
                    break;
                case SHARE:
                    requestShare();
                    break;
                // HEAD opens the page of the guid carried by the stored action's item.
                case HEAD:
                    AppUtils.openPersonalPageForResult(VideoDetailActivity.this, action.getItem()
                            .getGuid(), -1);
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        super.setRequestedOrientation(requestedOrientation);
    }

    /**
     * True if any of the three players reports playing, whichever is visible.
     */
    private boolean isMediaPlaying() {
        return detailPlayer.isPlaying() || thirdPartyPlayer.getMediaPlayerDelegate().isPlaying()
                || sdkPlayer.isPlaying();
    }

    /**
     * Tab buttons set the pager page and check the radio at once; the pager's onPageSelected then
     * animates the indicator and checks it again. Zoom enters fullscreen only while something
     * plays, but leaves it unconditionally.
     */
    @Override
    public void clickView(View v) {
        switch (v.getId()) {
            case R.id.btnNavigationPrevious:
                onBackPressed();
                break;
            case R.id.rbVideoDetails:
                viewPager.setCurrentItem(0);
                selectTab(0);
                break;
            case R.id.rbVideoComment:
                viewPager.setCurrentItem(1);
                selectTab(1);
                break;
            case R.id.rbVideoRelation:
                viewPager.setCurrentItem(2);
                selectTab(2);
                break;
            case R.id.ibVideoPlayZan:
                requestZan();
                break;
            case R.id.BtnVideoImmediatelyComment:
            case R.id.ibVideoPlayComment:
                requestComment();
                break;
            case R.id.ibVideoPlayShare:
                requestShare();
                break;
            case R.id.btnVideoPlayOrPause:
                if (isMediaPlaying()) {
                    pausePlayback();
                } else {
                    startPlayback();
                }
                break;
            case R.id.btnVideoPlayZoom:
                if (!fullscreen) {
                    if (isMediaPlaying())
                        enterFullscreen();
                } else {
                    exitFullscreen(true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Logged-in users share at once. Otherwise SHARE is recorded for replay in onActivityResult
     * and a prompt is shown whose listener calls shareVideo directly.
     */
    private void requestShare() {
        if (!UserPrefs.getInstance().isLoggedIn()) {
            AppConfig.setActionInfo(new ActionInfo(ActionType.SHARE, null, -1));
            Dialogs.showPromptDialog(this, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    shareVideo();
                }

            });
        } else {
            shareVideo();
        }
    }

    /**
     * Same login gate as requestShare, recording ZAN and ending in zanVideo.
     */
    private void requestZan() {
        if (!UserPrefs.getInstance().isLoggedIn()) {
            AppConfig.setActionInfo(new ActionInfo(ActionType.ZAN, null, -1));
            Dialogs.showPromptDialog(this, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    zanVideo();
                }

            });
        } else {
            zanVideo();
        }
    }

    /**
     * Same login gate, recording CMT; both paths go through checkCommentAllowed rather than
     * opening the dialog directly.
     */
    private void requestComment() {
        if (!UserPrefs.getInstance().isLoggedIn()) {
            AppConfig.setActionInfo(new ActionInfo(ActionType.CMT, null, -1));
            Dialogs.showPromptDialog(this, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    checkCommentAllowed();
                }

            });
        } else {
            checkCommentAllowed();
        }
    }

    /**
     * Asks UserSession whether commenting is allowed for this video's fid. A ready answer opens
     * the input dialog and a changed answer shows its message. Both are dropped if the activity
     * was destroyed meanwhile.
     */
    private void checkCommentAllowed() {
        UserSession.requestDiscussAuth(new Listener() {

            @Override
            public void notifyReady() {
                if (destroyed) return;

                showCommentDialog();
            }

            @Override
            public void notifyChanged(String msg) {
                if (destroyed) return;

                AppUtils.showMessage(VideoDetailActivity.this, msg);
            }

        }, video.getFid());
    }

    /**
     * Creates a new dialog on every call. Submit goes to shareDialogCallback and then
     * submitComment. Cancel forgets the reply target. Dismiss clears the dialog reference, the
     * reply target and the push key, which is set true only after show().
     */
    final void showCommentDialog() {
        this.shareDialog = new CommentInputDialog(this, shareDialogCallback, new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                replyTarget = null;
            }
        });
        this.shareDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                shareDialog = null;
                replyTarget = null;
                AppSettings.setPushKey(false);
            }

        });
        this.shareDialog.show();
        AppSettings.setPushKey(true);
    }

    /**
     * Keeps exactly one of the three radios checked; positions outside 0 to 2 change nothing.
     */
    private void selectTab(int position) {
        switch (position) {
            case 0:
                detailsRadio.setChecked(true);
                commentRadio.setChecked(false);
                relationRadio.setChecked(false);
                break;
            case 1:
                detailsRadio.setChecked(false);
                commentRadio.setChecked(true);
                relationRadio.setChecked(false);
                break;
            case 2:
                detailsRadio.setChecked(false);
                commentRadio.setChecked(false);
                relationRadio.setChecked(true);
                break;
            default:
                break;
        }
    }

    /**
     * Shows either the placeholder or the list, depending on whether the adapter has items, and
     * sets the placeholder text to the "no related video" string. relatedView is set by
     * RelatedFragment.
     */
    final void refreshRelatedList() {
        setVisibilityOf(relatedView,
                R.id.rlVideoNoRelated, relatedAdapter.getCount() <= 0);
        setVisibilityOf(relatedView,
                R.id.ptrRelatedVideoList, relatedAdapter.getCount() > 0);
        setTextOf(relatedView,
                R.id.tvVideoNoRelated,
                getResources().getText(R.string.video_play_no_related_video)
                        .toString());
    }

    /**
     * Inflates the detail page and, once the activity exists, hands its view to the host so
     * refreshCounts can fill the detail texts.
     */
    @SuppressLint("ValidFragment")
    public static final class DetailedFragment extends Fragment {
        private VideoDetailActivity host;
        private View view;

        public DetailedFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            host = (VideoDetailActivity) getActivity();
            view = inflater.inflate(R.layout.video_play_option_detailed, null);
            return view;

        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            host.detailedView = view;
            host.refreshCounts();
        }
    }

    /**
     * Wires the related list to the host and, unless the current fid was already loaded, starts
     * the page fetch of the RelevantVideoItems singleton. Its results arrive through
     * host.relatedLoadListener.
     */
    @SuppressLint("ValidFragment")
    public static final class RelatedFragment extends Fragment {
        private VideoDetailActivity host;
        private View view;

        public RelatedFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            host = (VideoDetailActivity) getActivity();
            view = inflater.inflate(R.layout.video_play_option_related, null);
            return view;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            host.relatedList =
                    (RelatedListViewScroll) view.findViewById(R.id.ptrRelatedVideoList);
            host.relatedList.addBottomFooter();
            host.relatedList.setFooterEnabled(true);
            host.relatedList.hideHeaderContent();
            // The adapter survives fragment recreation, so existing items are kept when the fid is
            // unchanged.
            if (host.relatedAdapter == null) {
                host.relatedAdapter =
                        new VideoRelatedAdapter(getActivity(), host.thumbnailLoader);
            }
            host.relatedList.setAdapter(host.relatedAdapter);
            host.relatedView = view;

            host.relatedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {
                    // Taps on the footer or past the end are ignored; playRelatedVideo replaces
                    // this screen.
                    if (host.relatedAdapter == null || position >= host.relatedAdapter.getCount())
                        return;
                    host.relatedList.setBottomLoading(true);
                    host.playRelatedVideo(host.relatedAdapter.getVideoInfo(position));
                }
            });

            host.relatedList.setLoadListener(new RelatedListViewScroll.OnLoadListener() {
                @Override
                public void onLoad() {
                    // One page request at a time; nextPage reports whether another page exists,
                    // and the footer spinner shows only then.
                    if (host.loadingRelated)
                        return;
                    host.loadingRelated = true;
                    boolean more = RelevantVideoItems.getInstance().nextPage();
                    host.relatedList.setBottomLoading(more);
                    host.relatedAdapter.notifyDataSetChanged();
                }
            });

            host.relatedList.setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // Images in shotLoader are marked as scrolling only during a fling and
                    // released in any other scroll state.
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                        host.shotLoader.setScrolling(true);
                    } else {
                        host.shotLoader.setScrolling(false);
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem,
                                     int visibleItemCount, int totalItemCount) {
                }
            });

            String videoFid = host.video.getFid();
            // Registers this host and its listener with the singleton every time, so its callbacks
            // reach the current activity.
            RelevantVideoItems.getInstance().initlize(host,
                    host.relatedLoadListener);

            // An unchanged fid reuses the adapter's items; a new one jumps to the top and fetches
            // again.
            if (!host.lastFid.equals(videoFid)) {
                host.relatedList.setSelectionAfterHeaderView();
                RelevantVideoItems.getInstance().startGetPageVideos(host.video);
            } else {
                host.refreshRelatedList();
                host.relatedAdapter.notifyDataSetChanged();
            }
            host.lastFid = videoFid;
        }
    }

    /**
     * Builds the comment list. The adapter loads pages by fid and platform, and loadingMore
     * serialises refreshes and page loads until onCommentsLoaded reports back.
     */
    @SuppressLint("ValidFragment")
    public static final class CommentFragment extends Fragment {
        private VideoDetailActivity host;
        private View view;
        private boolean loadingMore;

        public CommentFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            host = (VideoDetailActivity) getActivity();
            view = inflater.inflate(R.layout.video_play_option_comment, null);

            // Set in onCreateView, before onActivityCreated configures the list.
            host.commentList =
                    (CmtListViewScroll) view.findViewById(R.id.ptrVideoCommentList);

            return view;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            host.commentView = view;
            host.commentList.addHeaderAndFooter();
            host.commentList.showHeader();
            host.commentList.setBottomEnabled(true);

            // A new adapter is built on each fragment setup, so earlier comments are reloaded
            // rather than kept.
            host.commentAdapter =
                    new CommentListAdapter(getActivity(), host.video.getFid(),
                            host.video.getPlatform().toString(), host.authorDialoglistener);
            host.commentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {
                    Comment comment = host.commentAdapter.getComment(position);
                    // The reply dialog opens only for comments with a non-empty guid.
                    if (comment != null && comment.getGuid() != null
                            && !comment.getGuid().equals("")) {
                        host.commentAdapter.showReplyDialog(position);
                    }
                }
            });
            host.commentList.setAdapter(host.commentAdapter);

            host.commentList.setRefreshListener(new CmtListViewScroll.RefreshListener() {

                @Override
                public void onRefresh() {
                    if (loadingMore)
                        return;

                    host.commentList.setFooterLoading(true);
                    loadingMore = true;
                    // A refresh clears the adapter's comments and redraws; the reload result comes
                    // back through onCommentsLoaded.
                    host.commentAdapter.resetComments();
                    host.commentAdapter.notifyDataSetChanged();
                }

                @Override
                public void onLoadMore() {
                    if (loadingMore)
                        return;

                    loadingMore = true;
                    host.commentAdapter.loadNextPage();
                }

            });

            host.commentAdapter
                    .setCommentsListener(new CommentListAdapter.CommentsLoadedListener() {

                        @Override
                        public void onCommentsLoaded(CommentListAdapter adapter) {
                            setVisibilityOf(host.commentView,
                                    R.id.rlVideoNoCmt,
                                    adapter.getCount() <= 0);
                            setVisibilityOf(host.commentView,
                                    R.id.ptrVideoCommentList, adapter.getCount() > 0);
                            // Bottom loading stays enabled only once at least 9 comments are
                            // loaded; with 8 or fewer, loading more is switched off.
                            if (adapter.getCount() >= 9) {
                                host.commentList.showHeader();
                                host.commentList.setBottomEnabled(true);
                            } else {
                                host.commentList.showHeader();
                                host.commentList.setBottomEnabled(false);
                            }

                            // Clearing the flag here lets the next refresh or load-more run.
                            loadingMore = false;
                            host.commentList.finishRefresh();
                            host.commentList.finishLoading();

                        }
                    });
            host.commentAdapter.bindScrollView(host.commentList);

            host.commentList.setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView p1, int p2) {
                    switch (p2) {
                        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                            // When scrolling stops on the last row and the adapter reports no more
                            // pages, the flag and footer spinner are cleared without a request.
                            if (p1.getLastVisiblePosition() == (p1.getCount() - 1)) {
                                if (!host.commentAdapter.hasMore) {
                                    loadingMore = false;
                                    host.commentList.setFooterLoading(false);
                                }
                            }
                            break;
                        default:
                    }
                }

                @Override
                public void onScroll(AbsListView p1, int p2, int p3, int p4) {
                }
            });
        }

    }

    /**
     * Opens a new detail screen for the item and finishes this one, but only when the fids differ
     * by != as written.
     */
    protected final void playRelatedVideo(IVideoItemInfo videoItem) {
        if (video != null && video.getFid() != videoItem.getFid()) {
            AppHelper.openVideoDetail(this, (VideoItem) videoItem);
            finish();
        }
    }

    /**
     * Creates the three fragments eagerly: index 0 details, 1 comments and 2 related. getCount is
     * fixed at 3 to match, and the index order must agree with selectTab and the radio buttons.
     */
    private final class OptionPagerAdapter extends FragmentPagerAdapter {

        private ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();

        /**
         * 初始化所有的Fragment
         */
        public OptionPagerAdapter(FragmentManager fm) {
            super(fm);

            fragmentList.add(new DetailedFragment());
            fragmentList.add(new CommentFragment());
            fragmentList.add(new RelatedFragment());

        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return 3;
        }

    }

    private final class OptionPageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        /**
         * Slides the indicator from currentTab's centred x to the selected tab's, using the same
         * formula as the runnable in onCreate. For example, going from tab 0 at x 90 to tab 1 at x
         * 330 translates from 90 to 330 in 300 ms.
         */
        @Override
        public void onPageSelected(int arg0) {
            Animation animation = null;
            int fromId = arg0;
            int endId = arg0;
            boolean shouldAnimate = true;
            int left = (int) (indicatorWidth / 2.0);
            int detailPosition = detailsRadio.getLeft() + (detailsRadio.getWidth() / 2) - left;
            int commentPosition = commentRadio.getLeft() + (commentRadio.getWidth() / 2) - left;
            int relatedPosition = relationRadio.getLeft() + (relationRadio.getWidth() / 2) - left;
            switch (endId) {
                case 0:
                    if (currentTab == 1) {
                        animation = new TranslateAnimation(commentPosition, detailPosition, 0, 0);
                    } else if (currentTab == 2) {
                        animation = new TranslateAnimation(relatedPosition, detailPosition, 0, 0);
                    } else {
                        animation = null;
                    }
                    break;
                case 1:

                    if (currentTab == 0) {
                        animation = new TranslateAnimation(detailPosition, commentPosition, 0, 0);
                    } else if (currentTab == 2) {
                        animation = new TranslateAnimation(relatedPosition, commentPosition, 0, 0);
                    } else {
                        animation = null;
                    }
                    break;
                case 2:
                    if (currentTab == 0) {
                        animation = new TranslateAnimation(detailPosition, relatedPosition, 0, 0);
                    } else if (currentTab == 1) {
                        animation = new TranslateAnimation(commentPosition, relatedPosition, 0, 0);
                    } else {
                        animation = null;
                    }
                    break;
                default:

            }

            selectTab(endId);
            currentTab = endId;

            animation.setFillAfter(true);// 动画终止时停留在最后一帧，不然会回到没有执行前的状态
            long duration = shouldAnimate ? 300 : 10;
            animation.setDuration(duration);// 动画持续时间，毫秒
            optionIndicator.startAnimation(animation);
        }
    }

    /**
     * Validates the text, then posts the comment once at a time. Empty input and a weighted length
     * above 95 are rejected with a toast, and newlines are flattened to spaces before sending.
     */
    protected final void submitComment(final EditText editText) {
        String content = editText.getText().toString();

        if (TextUtils.isEmpty(content)) {

            Dialogs.showToast(VideoDetailActivity.this, "温馨提示", "你输入的评论为空!",
                    Toast.LENGTH_SHORT);

            return;
        }

        long weightedLen = StringUtils.weightedLength(content);

        if (weightedLen > 95L) {
            Dialogs.showToast(VideoDetailActivity.this, "", "字数超出限制", Toast.LENGTH_SHORT);
            return;
        }

        content = content.replace("\n", " ");
        // An empty reply id marks a top-level comment.
        String replyID = (this.replyTarget != null) ? replyTarget.getId() : "";
        if (!submitting) {

            TextResponseHandler handler = new TextResponseHandler() {

                @Override
                public void onStart() {
                    submitting = true;

                }

                @Override
                public void onSuccess(String response) {
                    try {
                        SafeJsonObject json = new SafeJsonObject(response);

                        // On code 0 the local count is incremented and the comment list is
                        // reloaded. An optional "data" string is toasted, and the badges and
                        // detail texts are refreshed.
                        if (json.getInt("code") == 0) {
                            video.setCmtCount(video.getCmtCount() + 1);
                            commentAdapter.resetComments();
                            commentAdapter.notifyDataSetChanged();
                            if (json.has("data") && !TextUtils.isEmpty(json.getString("data"))) {
                                Dialogs.showToastDefault(VideoDetailActivity.this, "", json.getString("data"));
                            }

                            if (video.getCmtCount() > 0) {
                                if (relatedList != null) {
                                    commentList.setVisibility(View.VISIBLE);
                                }
                                if (commentView != null) {
                                    commentView.findViewById(R.id.rlVideoNoCmt).setVisibility(View.GONE);
                                }
                            } else {
                                if (relatedList != null) {
                                    commentList.setVisibility(View.GONE);
                                }
                                if (commentView != null) {
                                    commentView.findViewById(R.id.rlVideoNoCmt).setVisibility(View.VISIBLE);
                                }
                            }

                            refreshCounts();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A malformed response is reported the same way as a network failure.
                        onFailure(e, e.getMessage());
                    }

                }

                @Override
                public void onFailure(Throwable t, String message) {
                    Dialogs.showToast(VideoDetailActivity.this, "温馨提示",
                            "提交评论失败，请重试!", Toast.LENGTH_SHORT);

                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Runs after success or failure, so the next submit is allowed and the next
                    // comment is top-level unless a reply is chosen again.
                    submitting = false;
                    replyTarget = null;
                }
            };

            CommentApi.postComment(handler, video.getPlatform(), video.getFid(), content, replyID);

        }

    }

    private CommentInputDialog.SubmitListener shareDialogCallback = new CommentInputDialog.SubmitListener() {

        @Override
        public void onSubmit(EditText editText) {

            submitComment(editText);

        }

    };

    /**
     * Badges show a number only when it is above 0 and are hidden otherwise. The zan icon follows
     * the liked flag, and the detail texts are written only once DetailedFragment has set
     * detailedView.
     */
    protected final void refreshCounts() {
        if (video.getCmtCount() > 0) {
            commentBadge.setText(video.getCmtCount() + "");
            commentBadge.show();
        } else {
            commentBadge.hide();
        }

        if (video.getZan() > 0) {
            zanBadge.setText(video.getZan() + "");
            zanBadge.show();
        } else {
            zanBadge.hide();
        }

        zanButton.setImageResource(video.getisAlreadyZan() ? R.drawable.video_play_already_zan
                : R.drawable.video_play_zan_selector);

        if (detailedView != null) {
            setTextOf(detailedView, R.id.tvVideoPlayDetailedTitle, video.getTitle(""));
            setTextOf(detailedView,
                    R.id.tvVideoPlayDetailedPlayTime, video.getDurationFormated());
            setTextOf(detailedView, R.id.tvVideoPlayDetailedUploadTime, "上传时间：" + video.getFormattime());
            setTextOf(detailedView,
                    R.id.tvVideoPlayDetailedType,
                    "类型："
                            + (TextUtils.isEmpty(video.getVideoTypes()) ? "未指定" : video
                            .getVideoTypes()));
            setTextOf(detailedView, R.id.tvVideoPlayDetailedAuthor, "作者：" + video.getAuthor());
            setTextOf(detailedView,
                    R.id.tvVideoPlayDetailedPlayNum, "播放量：" + video.getFormattedViewCount());
            setTextOf(detailedView,
                    R.id.tvVideoPlayDetailedCommentNum,
                    "评论量：" + video.getCmtCount());
            setTextOf(detailedView, R.id.tvVideoPlayDetailedZan, "赞：" + video.getZan());
        }

    }

    /**
     * Pauses only the visible player, sets the play button icon and turns screenKeeper off. For
     * thirdPartyPlayer wasPlaying is also cleared, so onResume won't restart it.
     */
    protected final void pausePlayback() {
        if (sdkPlayer.isPlayerVisible()) {
            sdkPlayer.pause();
        } else if (thirdPartyPlayer.isVisible()) {
            thirdPartyPlayer.pause2();
            wasPlaying = false;
        } else if (detailPlayer.isPlaying()) {
            detailPlayer.pause();
        }
        setImageResource2(R.id.btnVideoPlayOrPause, R.drawable.video_detail_player_start);
        screenKeeper.disable();
    }

    /**
     * Starts only the visible player. For detailPlayer the thumbnail and loading overlays are
     * shown first if it isn't prepared yet; onPrepared hides them later. updatePlayerControls then
     * enables screenKeeper or leaves fullscreen.
     */
    protected final void startPlayback() {
        if (sdkPlayer.isPlayerVisible()) {
            sdkPlayer.start();
            screenKeeper.enable();
        } else if (thirdPartyPlayer.isVisible()) {
            thirdPartyPlayer.resume();
            wasPlaying = true;
            screenKeeper.enable();
        } else {
            if (!detailPlayer.isPrepared()) {
                setVisibleAnimated(R.id.ivDetailVideoThumbnail, true, 0);
                setVisibleAnimated(R.id.rlVideoPlayReadyInfo, true, 0);
                setVisibleAnimated(R.id.llVideoBaseInfo, true, 0);

            }

            detailPlayer.start();
            if (detailPlayer.isPlaying()) {
                setVisibleAnimated(R.id.ivDetailVideoThumbnail, false,
                        R.anim.alpha_out);
            }
            updatePlayerControls();
        }

        setImageResource2(R.id.btnVideoPlayOrPause, R.drawable.video_detail_player_pause);
    }

    /**
     * Non-forced calls come from the orientation sensor and are ignored for portrait videos, so an
     * upright device keeps a portrait video fullscreen. Forced calls always restore the normal
     * layout, the 16:9 frame and portrait orientation.
     */
    @SuppressLint("NewApi")
    private void exitFullscreen(boolean force) {
        if (!fullscreen) return;

        if (!force && detailPlayer.isPortraitVideo()) return;

        setVisibleAnimated(R.id.rlVideo, true, 0);
        findViewById(R.id.llVideoDetailActivity).setBackgroundResource(2131099649);

        setVisibleAnimated(R.id.llVideoDetailPlayerTop, false, 0);

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (AppHelper.isSupported()) {
            AppHelper.findContentView(VideoDetailActivity.this).setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_VISIBLE);
        }
        setVisibleAnimated(R.id.incPublicTitleBar, true, 0);

        setImageResource2(R.id.btnVideoPlayZoom, R.drawable.video_detail_player_zoom_big);
        fullscreen = false;
        ((PreviewFrameLayout) findViewById(R.id.rflVideoDetailPlayer))
                .setAspectRatio(16 / 9.0);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    }

    /**
     * Ignored if already fullscreen or already landscape. External players and landscape native
     * videos rotate to sensor landscape, while a portrait native video stays in portrait and gets
     * a 9:16 frame.
     */
    @SuppressLint("NewApi")
    private void enterFullscreen() {
        if (fullscreen || getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
            return;

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setVisibleAnimated(R.id.rlVideo, false, 0);
        findViewById(R.id.llVideoDetailActivity).setBackgroundDrawable(null);
        findViewById(R.id.llVideoDetailActivity).setBackgroundColor(Color.BLACK);
        setVisibleAnimated(R.id.incPublicTitleBar, false, 0);
        setImageResource2(R.id.btnVideoPlayZoom, R.drawable.video_detail_player_zoom_small);

        View layout = findViewById(R.id.llVideoDetailPlayerBottom);

        // The top bar is shown in fullscreen only if the bottom controls are currently visible, so
        // the two bars appear together.
        if (layout.getVisibility() == View.VISIBLE) {
            setVisibleAnimated(R.id.llVideoDetailPlayerTop, true, R.anim.alpha_in);
        } else {
            setVisibleAnimated(R.id.llVideoDetailPlayerTop, false, 0);
        }

        if (AppHelper.isSupported()) {
            AppHelper.findContentView(VideoDetailActivity.this).setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }

        fullscreen = true;

        if (sdkPlayer.isPlayerVisible() || thirdPartyPlayer.isVisible() || !detailPlayer.isPortraitVideo()) {
            runOnUiThread(landscapeRunnable);
        } else {
            ((PreviewFrameLayout) findViewById(R.id.rflVideoDetailPlayer)).setAspectRatio(9.0 / 16);

        }

    }

    /**
     * Used by enterFullscreen to request sensor landscape through runOnUiThread.
     */
    private Runnable landscapeRunnable = new Runnable() {

        @Override
        public void run() {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        }
    };

    @Override
    protected final String getPageName() {
        return "视频详情";
    }

    /**
     * With a player, the thumbnail fades out 300 ms after prepare instead of at once. Playback
     * starts now unless the activity is paused, in which case wasPlaying makes onResume start it.
     * The play count is reported and the retry counter reset.
     */
    @Override
    public final void onPrepared(TextureViewPlayer pl) {
        if (pl != null) {
            pl.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setVisibleAnimated(R.id.ivDetailVideoThumbnail, false, R.anim.alpha_out);
                }
            }, 300);
        } else {
            setVisibleAnimated(R.id.ivDetailVideoThumbnail, false, R.anim.alpha_out);
        }

        setVisibleAnimated(R.id.rlVideoPlayReadyInfo, false, R.anim.alpha_out);
        setVisibleAnimated(R.id.llVideoBaseInfo, false, R.anim.alpha_out);

        if (isMediaPlaying()) {
            setImageResource2(R.id.btnVideoPlayOrPause, R.drawable.video_detail_player_pause);
        }

        if (!paused) {
            startPlayback();
        } else {
            wasPlaying = true;
        }

        VideoApi.incrementPlayCount(video.getFid());
        errorRetryCount = 0;
    }

    /**
     * Whenever nothing plays, screenKeeper is disabled and fullscreen is left by force, so
     * completion or a stop always returns to the normal layout.
     */
    private void updatePlayerControls() {
        if (isMediaPlaying()) {
            screenKeeper.enable();
        } else {
            screenKeeper.disable();
            exitFullscreen(true);
        }
    }

    /**
     * Resets the bar and time to zero and shows the bottom controls and thumbnail with the play
     * icon, ready for a replay.
     */
    @Override
    public final void onCompletion() {
        updatePlayerControls();
        setVisibleAnimated(R.id.ivDetailVideoThumbnail, false, 0);
        setImageResource2(R.id.btnVideoPlayOrPause, R.drawable.video_detail_player_start);
        progressBar.setProgress(0);
        setText2(R.id.tvVideoPlayTime, "00:00");
        setVisibleAnimated(R.id.llVideoDetailPlayerTop, false, 0);
        setVisibleAnimated(R.id.llVideoDetailPlayerBottom, true, R.anim.alpha_in);
        setVisibleAnimated(R.id.ivDetailVideoThumbnail, true, R.anim.alpha_in);
        setImageResource2(R.id.btnVideoPlayOrPause, R.drawable.video_detail_player_start);

    }

    /**
     * Every player error triggers a reload; returning true reports the error as handled.
     */
    @Override
    public final boolean onError(int arg1, int arg2) {
        retryLoadPlay();
        return true;
    }

    /**
     * The check happens before the increment: calls with counts 0, 1, 2 and 3 reload, giving four
     * retries, and the fifth call (count 4) shows the cannot-play dialog.
     */
    protected final void retryLoadPlay() {
        if (errorRetryCount++ > 3) {
            Dialogs.showTitledTwoButtonDialog(this, "预览视频", "无法播放该视频!", "", null, "", null);
        } else {
            loadPlayUrl();
        }
    }

    /**
     * Already liked (like == 1) only shows a toast. Otherwise the count is incremented on the UI
     * thread before the task runs, and the button stays disabled until onFinish refreshes the
     * badges.
     */
    protected final void zanVideo() {
        video.setisAlreadyZan(video.getlike() == 1);

        if (video.getlike() == 1) {
            Dialogs.showToast(VideoDetailActivity.this, "", "您已经赞过了！", Toast.LENGTH_SHORT);
        } else {
            video.setZan(video.getZan() + 1);

            TaskExecutor.execute(new TaskExecutor.ProgressTask() {

                @Override
                public void onStart() {
                    zanButton.setEnabled(false);
                    super.onStart();
                }

                @Override
                public void doInBackground() {
                    video.getPlatform();
                    VideoRequests.likeVideo(VideoDetailActivity.this, video.getFid());
                    video.setlike(1);
                    video.setisAlreadyZan(true);
                }

                @Override
                public void onFinish() {
                    zanButton.setEnabled(true);
                    refreshCounts();
                }
            });
        }
    }

    /**
     * Prefers the cached file of an existing video shot and falls back to the cached path for the
     * video URL; an empty result from both is still passed on.
     */
    protected final void shareVideo() {
        if (this.video != null) {
            String existImage = thumbnailLoader.getCachedPath(video.getExistVideoShots());
            String filePath = TextUtils.isEmpty(existImage)
                    ? thumbnailLoader.getCachedPath(video.getVideoUrl()) : existImage;

            AppHelper.shareVideoItem(this, video, filePath);
            com.umeng.aux.aux_2.b(this, "视频详情-分享");
        }
    }

    /**
     * Only exact readings of 0, 90, 180 and 270 degrees act. Upright asks for a non-forced exit,
     * and sideways enters fullscreen only while something plays.
     */
    @Override
    public final void onOrientationChanged(int degrees) {
        switch (degrees) {
            case 0:
            case 180:
                exitFullscreen(false);
                break;
            case 90:
            case 270:
                if (isMediaPlaying()) {
                    enterFullscreen();
                }
                break;
            default:
                break;
        }

    }

    /**
     * Only sdkPlayer's loading state toggles the overlays; for the other players this callback
     * changes nothing.
     */
    @Override
    public final void onLoadingChanged(boolean isLoading) {
        if (isLoading) {
            if (sdkPlayer.isPlayerVisible()) {
                setVisibleAnimated(R.id.rlVideoPlayReadyInfo, true, R.anim.alpha_out);
                setVisibleAnimated(R.id.llVideoBaseInfo, false, R.anim.alpha_out);
            }
        } else {
            if (sdkPlayer.isPlayerVisible()) {
                setVisibleAnimated(R.id.ivDetailVideoThumbnail, false, R.anim.alpha_out);
                setVisibleAnimated(R.id.rlVideoPlayReadyInfo, false, R.anim.alpha_out);
                setVisibleAnimated(R.id.llVideoBaseInfo, false, R.anim.alpha_out);
            }
        }

    }

    /**
     * The bottom bar follows the controls. The top bar appears only in fullscreen, and navigation
     * is hidden again there each time the controls change.
     */
    @SuppressLint("NewApi")
    @Override
    public final void onControlsVisibilityChanged(boolean visible) {
        setVisibleAnimated(R.id.llVideoDetailPlayerBottom,
                visible, visible ? R.anim.alpha_in : R.anim.alpha_out);
        boolean showTop = visible && fullscreen;
        if (fullscreen) {
            setVisibleAnimated(R.id.llVideoDetailPlayerTop, showTop,
                    showTop ? R.anim.alpha_in : R.anim.alpha_out);
        } else {
            setVisibleAnimated(R.id.llVideoDetailPlayerTop, false, 0);
        }

        if (fullscreen && AppHelper.isSupported()) {
            AppHelper.findContentView(VideoDetailActivity.this).setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        }
    }

    @Override
    public final void onPlayStateChanged() {
        updatePlayerControls();
    }

    /**
     * Works in milliseconds. sdkPlayer reports seconds, so they are scaled by 1000; the other
     * players use the larger of their own duration and the item's. With a duration of 120000 and a
     * time of 30000, the remaining label gets -90000 and the bar has max 120000 and progress
     * 30000.
     */
    @Override
    public final void onProgressChanged(TextureViewPlayer pl, int timeMs) {
        int duration = 0;

        setText2(R.id.tvVideoPlayTime, TimeUtil.formatDuration(timeMs));
        if (sdkPlayer.isPlayerVisible()) {
            duration = sdkPlayer.getDurationSeconds() * 1000;
        } else if (thirdPartyPlayer.isVisible()) {
            duration = (int) Math.max(thirdPartyPlayer.getMediaPlayerDelegate().getDuration(), video.getDuration());
        } else if (pl != null) {
            duration = (int) Math.max(pl.getDuration(), video.getDuration());
        }

        setText2(R.id.tvVideoPlayRemainTime, TimeUtil.formatDuration(-(duration - timeMs)));
        progressBar.setMax(duration);
        progressBar.setProgress(timeMs);

    }

    /**
     * Fetches the play URLs for the fid; an empty fid fetches nothing. Each key of the "data"
     * object picks a player by its suffix and hides the others, so with several keys the last one
     * iterated decides what is shown.
     */
    protected final void loadPlayUrl() {
        final String id = video.getFid();

        if (!TextUtils.isEmpty(id)) {

            VideoRequests.fetchPlayUrl(id, new TextResponseHandler() {

                @Override
                public void onSuccess(String response) {
                    // An empty body ends here without a retry, unlike onFailure.
                    if (TextUtils.isEmpty(response)) {
                        return;
                    }

                    try {
                        JSONObject jsonObject = new SafeJsonObject(response).getJSONObject("data");

                        Iterator<?> keys = jsonObject.keys();

                        while (keys.hasNext()) {
                            String key = keys.next().toString();

                            if (key.endsWith("iqiyi")) {

                                sdkPlayer.setPlayerVisibility(View.GONE);

                                thirdPartyPlayer.setVisibility(View.GONE);
                                detailPlayer.setVisibility(View.VISIBLE);
                                webView.setVisibility(View.GONE);
                                if (jsonObject.has(key)) {
                                    String iqiyiUrl = jsonObject.getString(key);
                                    detailPlayer.playUrl(iqiyiUrl);
                                }

                            } else if (key.endsWith("youku")) {

                                sdkPlayer.setPlayerVisibility(View.GONE);

                                thirdPartyPlayer.setVisibility(View.VISIBLE);
                                detailPlayer.setVisibility(View.GONE);
                                webView.setVisibility(View.GONE);

                                String youkuplayUrl = jsonObject.getString(key);
                                String str = "";
                                // The id is the text after "vid=" up to the next '&' or the end;
                                // "x?vid=ab12&t=1" yields "ab12". If "vid=" is absent, indexOf
                                // gives -1 and reading starts at index 3.
                                int fromIndex = youkuplayUrl.indexOf("vid=") + 4;
                                for (int i = fromIndex, k = youkuplayUrl.length(); i < k; i++) {

                                    if (youkuplayUrl.charAt(i) == '&') break;
                                    str += youkuplayUrl.charAt(i);

                                }
                                thirdPartyPlayer.playVideo(str);


                            } else if (key.endsWith("letv")) {

                                sdkPlayer.setPlayerVisibility(View.VISIBLE);

                                thirdPartyPlayer.setVisibility(View.GONE);
                                detailPlayer.setVisibility(View.GONE);
                                webView.setVisibility(View.GONE);

                                String letvUrl = jsonObject.getString(key);

                                String uu = "";
                                // uu and vu are cut out the same way, each up to the next '&';
                                // sdkPlayer needs both.
                                int uuIndex = letvUrl.indexOf("uu=") + 3;
                                for (int i = uuIndex, k = letvUrl.length(); i < k; i++) {

                                    if (letvUrl.charAt(i) == '&') break;
                                    uu += letvUrl.charAt(i);

                                }

                                String vu = "";
                                int vuIndex = letvUrl.indexOf("vu=") + 3;
                                for (int i = vuIndex, k = letvUrl.length(); i < k; i++) {

                                    if (letvUrl.charAt(i) == '&') break;
                                    vu += letvUrl.charAt(i);

                                }

                                sdkPlayer.playVideo(uu, vu);

                            } else {// other sources are shown in the web view

                                // Keys without a recognised suffix load their URL in the web view,
                                // whose progress callback hides the overlays.
                                sdkPlayer.setPlayerVisibility(View.GONE);

                                thirdPartyPlayer.setVisibility(View.GONE);
                                detailPlayer.setVisibility(View.GONE);
                                webView.setVisibility(View.VISIBLE);

                                String otherUrl = jsonObject.getString(key);
                                webView.loadUrl(otherUrl);

                            }

                        }


                    } catch (JSONException e) {

                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    // A failed fetch goes through the same bounded retry as a player error.
                    retryLoadPlay();
                }

            });

        }

    }

    /**
     * A successful result updates the button label and background, which the click handler reads
     * back; a failure shows the server message and leaves the button unchanged.
     */
    FollowApi.FollowCallback followCallback = new FollowApi.FollowCallback() {

        @Override
        public void onUnfollowResult(boolean success, String message) {
            if (success) {
                followButton.setText(R.string.setidol);
                followButton.setBackgroundResource(R.drawable.video_details_add_idol);
            } else {
                AppUtils.showMessage(VideoDetailActivity.this, message);
            }
        }

        @Override
        public void onFollowResult(boolean success, String message) {
            if (success) {
                followButton.setText(R.string.addidoled);
                followButton.setBackgroundResource(R.drawable.addidoled);
            } else {
                AppUtils.showMessage(VideoDetailActivity.this, message);
            }
        }

    };

    /**
     * The bar is shown only for a logged-in user viewing someone else's video. It is filled at
     * once from the item as not followed, then overwritten when the server returns result 1 with
     * avatar, decoded nickname, sex and follow status.
     */
    private void refreshAuthor() {
        if (UserPrefs.getInstance().isLoggedIn() && !TextUtils.isEmpty(video.getGuid())
                && !video.getGuid().equals(UserPrefs.getInstance().getGuid())) {

            authorBar.requestLayout();
            authorBar.setVisibility(View.VISIBLE);

            updateAuthorHeader(video.getHead(), video.getAuthor(), 0, 0);
            UserSession.getIdolStatus(new TextResponseHandler() {

                @Override
                public void onSuccess(String response) {
                    if (!TextUtils.isEmpty(response)) {
                        SafeJsonObject json;
                        try {
                            json = new SafeJsonObject(response);
                            int result = json.getInt("result");
                            if (1 == result) {
                                JSONObject data = json.getJSONObject("data");
                                if (data != null) {
                                    updateAuthorHeader(data.getString("avatar"),
                                            StringUtils.decodeText(data.getString("nickname")),
                                            data.getInt("sex"),
                                            data.getInt("status"));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
            }, video.getGuid());
        } else {
            authorBar.setVisibility(View.GONE);
        }
    }

    // followStatus: 0 = not following the author
    final void updateAuthorHeader(final String avartar, String name, int sexType, int followStatus) {
        // Any non-zero status shows the followed label and background.
        if (followStatus == 0) {
            followButton.setText(R.string.setidol);
            followButton.setBackgroundResource(R.drawable.video_details_add_idol);
        } else {
            followButton.setText(R.string.addidoled);
            followButton.setBackgroundResource(R.drawable.addidoled);

        }

        // The avatar is loaded after a 500 ms delay rather than at once.
        authorAvatar.postDelayed(new Runnable() {

            @Override
            public void run() {
                headLoader.display(avartar, authorAvatar);

            }

        }, 500);

        authorName.setText(name);
        // sexType 0 gets the male icon and every other value the female one.
        if (sexType == 0) {
            authorName.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.my_video_userinfo_sex_male, 0);
        } else {
            authorName.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.my_video_userinfo_sex_female, 0);
        }

    }

    /**
     * A push broadcast carrying a video item replaces this screen with that video through
     * playRelatedVideo.
     */
    private BroadcastReceiver pushReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if ("com.landerix.kx.push_serve_receiver".equals(action)) {
                VideoItem pushVideo = intent.getParcelableExtra("intent_extra_key_video_item");
                if (pushVideo != null) {
                    playRelatedVideo(pushVideo);
                }
            }
        }
    };

    /**
     * Receives the related-video pages requested by RelatedFragment. The adapter and list come
     * from that fragment, so these callbacks expect it to have been set up.
     */
    private VideoItems.VideoItemLoadListener relatedLoadListener = new VideoItems.VideoItemLoadListener() {

        @Override
        public void onStart() {
            // A new fetch clears the old items and shows the placeholder with the loading text.
            relatedAdapter.clearVideos();
            relatedAdapter.notifyDataSetChanged();
            setVisibilityOf(relatedView,
                    R.id.rlVideoNoRelated, relatedAdapter.getCount() <= 0);
            setVisibilityOf(relatedView,
                    R.id.ptrRelatedVideoList, relatedAdapter.getCount() > 0);
            setTextOf(relatedView,
                    R.id.tvVideoNoRelated,
                    getResources().getText(R.string.video_play_load_related_video)
                            .toString());
        }

        @Override
        public void onGotVideoItem(IVideoItemInfo videoItem) {
            // Null items and the video currently shown are not added to the related list.
            if (videoItem != null && video.getFid() != videoItem.getFid())
                relatedAdapter.addVideo((VideoItem) videoItem);
        }

        @Override
        public void onGetPageStart() {

        }

        @Override
        public void onGetPageFinish(boolean gotNextPage) {
            // The footer is enabled only when at least one related video was added.
            relatedList.setFooterEnabled(relatedAdapter.getCount() > 0);
            refreshRelatedList();
            relatedAdapter.notifyDataSetChanged();
            onFinish();
        }

        @Override
        public void onFinish() {
            // Clears the load guard so the next onLoad can request a page; also reached on error.
            loadingRelated = false;
            relatedList.finishHeaderLoading();
            relatedList.finishFooterLoading();
        }


        @Override
        public void onError(boolean gotNextPage) {
            onFinish();
        }
    };
}
