/*
 * Plays one video in an embedded player and wraps it in a three-page pager (details, comments,
 * related videos), an author bar with a follow button, and like, comment and share buttons with
 * count badges. The current item arrives in the launch intent, a later intent or a push broadcast,
 * and videoItem and vid are the state every section reads. onVideoItemChanged swaps that state and
 * refreshes badges, related videos and playback. Playback starts only after the player base class
 * reports initialization. Like, comment and share check login first; when logged out they store a
 * pending action that onActivityResult replays.
 */
package com.landerix.kx;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Matrix;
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.image.cache.ImageCache;
import com.image.cache.ThumbnailLoader;
import com.rd.service.CommentSender;
import com.rd.service.FollowManager;
import com.rd.account.LoginManager;
import com.rd.service.VideoService;
import com.rd.dialog.AppConfig;
import com.rd.dialog.ActionType;
import com.rd.dialog.Dialogs;
import com.rd.util.LogUtil;
import com.rd.dialog.AppUtils;
import com.rd.dialog.VideoApi;
import com.rd.dialog.StringUtils;
import com.rd.dialog.TaskExecutor;
import com.rd.dialog.OrientationSensor;
import com.rd.adapters.CommentAdapter;
import com.rd.callback.CommentCheckCallback;
import com.rd.model.ActionInfo;
import com.rd.model.Comment;
import com.rd.model.IVideoItemInfo;
import com.rd.model.RelevantVideoItems;
import com.rd.model.VideoItems;
import com.rd.model.VideoPlatform;
import com.rd.net.Api;
import com.rd.ui.BadgeView;
import com.rd.ui.CmtListViewScroll;
import com.rd.lib.ui.ExtButton;
import com.landerix.kx.ui.ExtTextView;
import com.landerix.kx.device.CommentInputDialog;
import com.landerix.kx.device.AppHelper;
import com.landerix.kx.manager.LikeManager;
import com.landerix.kx.http.HttpCallback;
import com.landerix.kx.http.JsonResult;
import com.landerix.kx.adapters.RelatedVideoAdapter;
import com.landerix.kx.model.KeywordStore;
import com.landerix.kx.model.VideoItem;
import com.landerix.kx.ui.BlurImageView;
import com.landerix.kx.ui.RelatedListViewScroll;
import com.youku.player.base.YoukuBasePlayerActivity;
import com.youku.player.base.YoukuPlayer;
import com.youku.player.base.YoukuPlayerView;
import com.youku.player.plugin.PluginSimplePlayer;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that owns the player and all surrounding panels. It also receives orientation readings,
 * which switch between fullscreen landscape and the portrait layout.
 */
public class YouKuVideoPlayActivity extends YoukuBasePlayerActivity implements
		OrientationSensor.OrientationListener {
	/**
	 * True between enterFullscreen and exitFullscreen. While true, the back key only leaves
	 * fullscreen instead of closing the screen.
	 */
	private boolean fullscreen;
	private YoukuPlayerView playerView;
	private ViewPager optionPager;
	private BlurImageView thumbnailView;
	private RelativeLayout loadingLayout;
	private ImageView optionIndicator;
	private View commentView, relatedView, detailsView;
	private RadioButton detailsRadio, commentRadio, relatedRadio;
	/**
	 * Intrinsic width of the tab indicator drawable, used to centre it under a tab. It stays 0 if
	 * the drawable cannot be loaded.
	 */
	private int indicatorWidth;
	private CommentInputDialog commentDialog;
	/**
	 * Set by the comment send callback's onStart and cleared in onFinish, so a second submit while
	 * one request is in flight is ignored.
	 */
	private boolean commenting = false;
	/**
	 * Three loaders with different target sizes and cache settings: video thumbnails, circular
	 * author heads, and related-list thumbnails.
	 */
	private ThumbnailLoader videoThumbLoader, headLoader, relatedThumbLoader;
	/**
	 * The item currently shown. Most methods dereference it without a null check, so it must be
	 * set by handleIntent before any view setup.
	 */
	VideoItem videoItem;
	private String vid;
	ImageButton zanButton;
	private BadgeView commentBadge, zanBadge;
	private ImageButton commentButton;
	ImageView authorIcon;
	ExtTextView authorNick;
	ExtButton followButton;
	private OptionsPagerAdapter optionsAdapter;
	/**
	 * tabWidth is the screen width divided by the page count. currentTab is the index the
	 * indicator last moved to; it starts at 0 even though the pager opens on page 2, which is what
	 * makes the first moveIndicator(2) animate.
	 */
	private int tabWidth = 0, currentTab = 0;
	private CommentAdapter commentAdapter;
	private RelatedVideoAdapter relatedAdapter;
	/**
	 * Guards the related list's load-more callback. It is set before nextPage and cleared by the
	 * loader's onFinish.
	 */
	private boolean loadingRelated;
	private RelatedListViewScroll relatedList;
	private CmtListViewScroll commentList;
	private YoukuPlayer player;
	private OrientationSensor orientationSensor;
	RelativeLayout authorLayout;
	private ExtButton backButton, nextButton;
	/**
	 * Id whose related videos were last requested. -1 means none, so the next loadRelatedVideos
	 * always fetches.
	 */
	private long lastRelatedId = -1;
	/**
	 * Comment being replied to, or null for a top-level comment. It is cleared when the input
	 * dialog is cancelled or dismissed and when a send finishes.
	 */
	private Comment replyTarget;
	FollowManager followManager;
	/**
	 * The follow button's label doubles as the follow state that the click handler reads. These
	 * callbacks therefore update both the text and the background on success, and show the server
	 * message on failure.
	 */
	FollowManager.Callback followListener = new FollowManager.Callback() {
		@Override
		public void onUnfollowResult(boolean succeed,
				String errorMsg) {
			if (succeed) {
				followButton
						.setText(R.string.setidol);
				followButton
						.setBackgroundResource(R.drawable.video_details_add_idol);
			} else {
				AppUtils.showMessage(YouKuVideoPlayActivity.this, errorMsg);
			}
		}

		@Override
		public void onFollowResult(boolean succeed, int guid,
				String errorMsg) {
			if (succeed) {
				followButton.setText(R.string.addidoled);
				followButton
						.setBackgroundResource(R.drawable.addidoled);
			} else {
				AppUtils.showMessage(YouKuVideoPlayActivity.this, errorMsg);
			}
		}
	};

	/**
	 * Setup order matters: the item is read from the intent first, because the author bar, title
	 * and badges all read videoItem during creation.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_youku_video_player);
		// 绑定关注服务
		followManager = new FollowManager(this, followListener);
		// Must run before loadAuthorInfo and the title setText below, both of which dereference
		// videoItem.
		handleIntent(getIntent());

		// The related loader keeps a larger share (0.20) of the video thumbnail cache than the
		// main thumbnail loader (0.05), and only it gets this activity as its config context. Both
		// use the same cache name.
		ImageCache.ImageConfigBuilder config = new ImageCache.ImageConfigBuilder(
				this, "http_video_thumbnail");
		config.setCacheRatio(0.20f);// 图片大缓存
		relatedThumbLoader = new ThumbnailLoader(this, 512, 288);
		relatedThumbLoader.setPlaceholder(R.drawable.loading_video);
		relatedThumbLoader.setImageConfig(this, config);
		ImageCache.ImageConfigBuilder vconfig = new ImageCache.ImageConfigBuilder(
				this, "http_video_thumbnail");
		vconfig.setCacheRatio(0.05f);
		videoThumbLoader = new ThumbnailLoader(this, 512, 288);
		videoThumbLoader.setPlaceholder(R.drawable.loading_video);
		videoThumbLoader.setImageConfig(null, vconfig);

		ImageCache.ImageConfigBuilder hconfig = new ImageCache.ImageConfigBuilder(
				this, "http_head_thumbnail");
		hconfig.setCacheRatio(0.05f);
		// Author heads are decoded at 56x56 and drawn circular, with a default head as
		// placeholder.
		headLoader = new ThumbnailLoader(this, 56, 56);
		headLoader.setCircular();
		headLoader.setPlaceholder(R.drawable.main_video_head_def);
		headLoader.setImageConfig(null, hconfig);
		authorLayout = (RelativeLayout) findViewById(R.id.liear_top);
		authorIcon = (ImageView) findViewById(R.id.video_details_icon);
		authorNick = (ExtTextView) findViewById(R.id.video_details_nick);
		followButton = (ExtButton) findViewById(R.id.video_details_setidol);
		loadAuthorInfo();
		authorIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Opens the author's page only when the item has an author guid and the user is
				// logged in. Otherwise the tap does nothing.
				if (!TextUtils.isEmpty(videoItem.getGuid())) {
					LoginManager.initialize();
					if (LoginManager.isLoggedIn()) {
						AppUtils.openPersonalPageForResult(YouKuVideoPlayActivity.this,
								videoItem.getGuid(), -1);
					}
				}
			}
		});
		// The trimmed "followed" label is captured once. A click passes true to changeFollow when
		// the button currently shows this label, and false otherwise.
		final String addedText = this.getString(R.string.addidoled).trim();
		followButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = followButton.getText().toString().trim();
				if (text.equals(addedText)) {
					followManager.changeFollow(true, videoItem.getGuid());
				} else {
					followManager.changeFollow(false, videoItem.getGuid());
				}
			}
		});
		loadingLayout = (RelativeLayout) findViewById(R.id.include_youku_video_play_load);
		setText(R.id.tvTitle, videoItem.getTitle(""));
		thumbnailView = (BlurImageView) findViewById(R.id.biv_video_thumbnail_image_view);
		playerView = (YoukuPlayerView) findViewById(R.id.youku_video_player_view);
		playerView.initialize(this);
		detailsRadio = (RadioButton) findViewById(R.id.rb_Video_Details);
		commentRadio = (RadioButton) findViewById(R.id.rb_Video_Comment);
		relatedRadio = (RadioButton) findViewById(R.id.rb_Video_Relation);
		backButton = (ExtButton) findViewById(R.id.btnNavigationPrevious);
		backButton.clearCompoundDrawables();
		backButton.setBackgroundResource(R.drawable.public_title_bar_back);
		nextButton = (ExtButton) findViewById(R.id.btnNavigationNext);
		nextButton.setVisibility(View.INVISIBLE);
		optionPager = (ViewPager) findViewById(R.id.sl_Video_Option);
		optionsAdapter = new OptionsPagerAdapter(getSupportFragmentManager());
		optionPager.setAdapter(optionsAdapter);
		// The pager opens on the related page, index 2.
		optionPager.setCurrentItem(2);
		DisplayMetrics metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		optionIndicator = (ImageView) findViewById(R.id.iv_Video_Option_Specify);
		// With COUNT 3 on a 1080px-wide screen, tabWidth is 360.
		tabWidth = metrics.widthPixels / OptionsPagerAdapter.COUNT;
		Drawable drawable = getResources().getDrawable(
				R.drawable.video_option_specify);
		if (drawable != null) {
			indicatorWidth = drawable.getIntrinsicWidth();
		}
		// Pre-positions the indicator image one tab to the right. moveIndicator(2) then animates
		// it and checks the related radio button.
		Matrix matrix = new Matrix();
		matrix.postTranslate(tabWidth, 0); // 初始化视图 3角在2Tab下
		optionIndicator.setImageMatrix(matrix);
		moveIndicator(2);
		optionPager.setOnPageChangeListener(new PageChangeListener());
		commentButton = (ImageButton) findViewById(R.id.ib_Video_Play_Comment);
		commentBadge = new BadgeView(this, commentButton);
		commentBadge.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				getResources().getInteger(com.youku.player.ui.R.integer.badgesize));
		commentBadge.setBackgroundResource(R.drawable.video_detail_zan_num);
		commentBadge.setGravity(Gravity.CENTER);

		zanButton = (ImageButton) findViewById(R.id.ib_Video_Play_Zan);
		zanBadge = new BadgeView(this, zanButton);
		zanBadge.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources()
				.getInteger(com.youku.player.ui.R.integer.badgesize));
		zanBadge.setBackgroundResource(R.drawable.video_detail_zan_num);
		zanBadge.setGravity(Gravity.CENTER);

		// At this point the details page does not exist yet, so only the two badges and the like
		// icon are updated.
		refreshVideoCounts();
		// Registered for the whole activity lifetime and unregistered in onDestroy.
		if (pushReceiver != null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.landerix.kx.push_serve_receiver");
			registerReceiver(pushReceiver, filter);
		}
		orientationSensor = new OrientationSensor(this);
		orientationSensor.setListener(this);
	}

	/**
	 * Fills the author bar. isfollowed 0 shows the "follow" label, any other value shows
	 * "followed". gender 0 picks the male icon, any other value the female icon.
	 */
	final void updateAuthor(String head, String nick, int gender, int isfollowed) {
		if (isfollowed == 0) {
			followButton
					.setText(R.string.setidol);
			followButton
					.setBackgroundResource(R.drawable.video_details_add_idol);
		} else {
			followButton.setText(R.string.addidoled);
			followButton
					.setBackgroundResource(R.drawable.addidoled);
		}
		headLoader.load(head, authorIcon);
		authorNick.setText(nick);
		if (gender == 0) {
			authorNick.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.my_video_userinfo_sex_male, 0);
		} else {
			authorNick.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.my_video_userinfo_sex_female, 0);
		}
	}

	/**
	 * Shows the author bar only when the user is logged in, the item has an author guid, and that
	 * guid is not the user's own. Every other case falls through to hide it.
	 */
	private void loadAuthorInfo() {
		LoginManager.initialize();
		if (LoginManager.isLoggedIn() && !TextUtils.isEmpty(videoItem.getGuid())) {
			String guid = videoItem.getGuid();
			LoginManager.initialize();
			if (!guid.equals(LoginManager.getUserGuid())) {
				authorLayout.requestLayout();
				authorLayout.setVisibility(View.VISIBLE);
				// Fills the bar immediately from the item with "not followed" and "male" defaults,
				// so it is not empty while the server request runs.
				updateAuthor(videoItem.getHead(), videoItem.getAuthor(), 0, 0);
				VideoService.loadAuthor(new HttpCallback() {
					@Override
					public void onSuccess(String content) {
						if (!TextUtils.isEmpty(content)) {
							try {
								JsonResult json = new JsonResult(content);
								// Only a result of 1 with a data object overwrites the defaults.
								// Any other result, or a JSON error, leaves the placeholder values
								// in place.
								if (1 == json.getInt("result")) {
									JSONObject data = json
											.getJSONObject("data");
									if (data != null) {
										updateAuthor(data.getString("avatar"),
												data.getString("nickname"),
												data.getInt("sex"),
												data.getInt("status"));
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}, videoItem.getGuid());
				// Returning here keeps the bar visible. Falling through would hide it again.
				return;
			}
		}
		authorLayout.setVisibility(View.GONE);
	}

	/**
	 * Replaces videoItem and vid from the new intent. It does not restart playback or refresh the
	 * views itself.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		handleIntent(intent);
		super.onNewIntent(intent);
	}

	/**
	 * Reads the item from the intent and restores its liked flag from LikeManager's local record,
	 * since the parcel alone does not decide it.
	 */
	private void handleIntent(Intent intent) {
		if (intent != null) {
			videoItem = intent.getParcelableExtra("intent_extra_key_video_item");
			videoItem.setisAlreadyZan(LikeManager.getInstance().isLiked(
					videoItem));
			if (videoItem != null) {
				vid = videoItem.getVid();
			}
		}
	}

	@Override
	public void setPadHorizontalLayout() {
	}

	/**
	 * The player reference is null until this callback fires, so playVideo must not be called
	 * before it.
	 */
	@Override
	public void onInitializationSuccess(YoukuPlayer player) {
		addPlugins(); // 添加所需的plugin
		this.player = player;
		playVideo();
	}

	private void playVideo() {
		// An empty vid shows a "video does not exist" toast and starts nothing.
		if (TextUtils.isEmpty(vid)) {
			Toast.makeText(this, "视频不存在...", Toast.LENGTH_LONG).show();
			return;
		}
		loadVideoInfo();
		player.playVideo(vid);
	}

	/**
	 * 全屏监听事件
	 */
	@Override
	public void onFullscreenListener() {
		enterFullscreen();
	}

	/**
	 * 小屏幕监听事件
	 */
	@Override
	public void onSmallscreenListener() {
		exitFullscreen();
	}

	/**
	 * Shows the loading overlay and fills the header fields. A broadcast with flag 1 later hides
	 * the overlay.
	 */
	private void loadVideoInfo() {
		setViewVisibility(R.id.include_youku_video_play_load, true);
		ImageView head = (ImageView) findViewById(R.id.iv_Author_Head);
		headLoader.load(videoItem.getHead(), head);
		String thumbnail = videoItem.getThumbnail();
		String[] videoShots = videoItem.getVideoShots();
		if (videoShots != null) {
			for (int i = 0; i < videoShots.length; i++) {
				String s = videoShots[i];
				if (!TextUtils.isEmpty(s) && s.startsWith("http")) {
					thumbnail = videoShots[i];
					break;
				}
			}
		}
		videoThumbLoader.load(thumbnail, thumbnailView);
		setText(R.id.tv_Video_Title, videoItem.getTitle(""));
		setText(R.id.tv_Video_Time, videoItem.getFormattime());
		setText(R.id.tv_Video_Author, videoItem.getAuthor());
		setText(R.id.tv_Video_Play_Times, videoItem.getFormattedViewCount());
		// Related videos are reloaded here only once the related page has created its list. Before
		// that, the fragment triggers its own first load.
		if (relatedList != null) {
			loadRelatedVideos(videoItem.getId());
		}
		// Hands the loader and chosen thumbnail to the player plugin so it can show the same
		// image.
		PluginSimplePlayer.setVideoThumbnailArgs(videoThumbLoader, thumbnail);
	}

	@Override
	protected void onStart() {
		KeywordStore.trackPage("视频详情");
		super.onStart();
	}

	/**
	 * Reloads the author bar after any returning activity, because the login state may have
	 * changed.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.log("登录回调" + "detailsok", requestCode + "............."
				+ resultCode);
		loadAuthorInfo();
		// Request and result codes of 20 replay the action stored by shareVideo, zanVideo or
		// commentVideo before login. HEAD opens the page of the author stored in that action.
		if (requestCode == 20
				&& resultCode == 20) {
			ActionInfo action = AppConfig.getActionInfo();
			switch (action.getAction()) {
			case SHARE:
				shareVideo();
				break;
			case CMT:
				commentVideo();
				break;
			case ZAN:
				zanVideo();
				break;
			case HEAD:
				AppUtils.openPersonalPageForResult(this, action.getItem().getGuid(), -1);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Flag 1 hides the loading overlay if it is still visible. Flag 2 refills the header. A
	 * missing flag reads as 0 and is ignored.
	 */
	private BroadcastReceiver videoThumbnailReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			int flag = intent.getIntExtra("video_thumbnail_show_flag", 0);
			switch (flag) {
			case 1:
				if (loadingLayout.getVisibility() == View.VISIBLE) {
					setViewVisibility(R.id.include_youku_video_play_load, false);
				}
				break;
			case 2:
				loadVideoInfo();
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		// The thumbnail receiver is registered here and unregistered in onDestroy.
		if (videoThumbnailReceiver != null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("video_thumbnail_boradcast_receiver_action");
			registerReceiver(videoThumbnailReceiver, filter);
		}
		// Resumes the loaders that onPause paused and cancelled.
		videoThumbLoader.setPaused(false);
		headLoader.setPaused(false);
		relatedThumbLoader.setPaused(false);
		// Restores the comment input dialog when the app-wide commenting flag is still set, since
		// the dialog may have been open when the screen was paused.
		if (KeywordStore.isCommenting() && commentDialog != null) {
			commentDialog.resume();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Pausing and cancelling stops pending image loads while the screen is not visible.
		videoThumbLoader.setPaused(true);
		videoThumbLoader.cancel();
		headLoader.setPaused(true);
		headLoader.cancel();
		relatedThumbLoader.setPaused(true);
		relatedThumbLoader.cancel();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (videoThumbLoader != null) {
			videoThumbLoader.release();
			videoThumbLoader = null;
		}
		if (headLoader != null) {
			headLoader.release();
		}
		if (relatedThumbLoader != null) {
			relatedThumbLoader.release();
			relatedThumbLoader = null;
		}
		// RelatedVideoAdapter keeps its items in a static list, so it is cleared and dropped here
		// rather than left for the next screen.
		if (RelatedVideoAdapter.items != null) {
			RelatedVideoAdapter.items.clear();
		}
		lastRelatedId = -1;
		RelatedVideoAdapter.items = null;
		if (pushReceiver != null) {
			unregisterReceiver(pushReceiver);
		}
		if (orientationSensor != null) {
			orientationSensor.setListener(null);
			orientationSensor = null;
		}
		if (videoThumbnailReceiver != null) {
			unregisterReceiver(videoThumbnailReceiver);
		}
		super.onDestroy();
	}

	/**
	 * In fullscreen, back only returns to the small player. Otherwise the current item, with its
	 * updated counts and liked flag, is broadcast before the screen closes.
	 */
	@Override
	public void onBackPressed() {
		if (fullscreen) {
			exitFullscreen();
		} else {
			VideoItem item = this.videoItem;
			Intent intent = new Intent();
			intent.setAction("com.landerix.kx.my_update_main_receiver");
			intent.putExtra("videoItem", item);
			sendBroadcast(intent);
			super.onBackPressed();
		}
	}

	/**
	 * Click dispatcher for the layout's views. The tab cases set the pager page and check the
	 * radio immediately; the pager's listener then moves the indicator.
	 */
	@Override
	public void clickView(View v) {
		switch (v.getId()) {
		case R.id.btnNavigationPrevious:
			onBackPressed();
			break;
		case R.id.rb_Video_Details:
			optionPager.setCurrentItem(0);
			selectTab(0);
			break;
		case R.id.rb_Video_Comment:
			optionPager.setCurrentItem(1);
			selectTab(1);
			break;
		case R.id.rb_Video_Relation:
			optionPager.setCurrentItem(2);
			selectTab(2);
			break;
		case R.id.ib_Video_Play_Zan:
			zanVideo();
			break;
		case R.id.ib_Video_Play_Comment:
			commentVideo();
			break;
		case R.id.ib_Video_Play_Share:
			shareVideo();
			break;
		}
	}

	/**
	 * When logged out, the pending SHARE action is stored before the prompt, so a login that
	 * returns through onActivityResult can replay it. The prompt's click listener calls doShare
	 * directly.
	 */
	private void shareVideo() {
		LoginManager.initialize();
		if (!LoginManager.isLoggedIn()) {
			AppConfig.setActionInfo(new ActionInfo(ActionType.SHARE, null, -1));
			Dialogs.showPromptDialog(YouKuVideoPlayActivity.this,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							doShare();
						}
					});
		} else {
			doShare();
		}
	}

	/**
	 * Same login pattern as shareVideo, storing ZAN and ending in doZan.
	 */
	private void zanVideo() {
		LoginManager.initialize();
		if (!LoginManager.isLoggedIn()) {
			AppConfig.setActionInfo(new ActionInfo(ActionType.ZAN, null, -1));
			Dialogs.showPromptDialog(YouKuVideoPlayActivity.this,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							doZan();
						}
					});
		} else {
			doZan();
		}
	}

	/**
	 * Same login pattern, storing CMT and ending in the server check before the input dialog
	 * opens.
	 */
	private void commentVideo() {
		LoginManager.initialize();
		if (!LoginManager.isLoggedIn()) {
			AppConfig.setActionInfo(new ActionInfo(ActionType.CMT, null, -1));
			Dialogs.showPromptDialog(YouKuVideoPlayActivity.this,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							checkCommentAndOpen();
						}
					});
		} else {
			checkCommentAndOpen();
		}
	}

	/**
	 * Asks the server whether this vid may be commented on. The dialog opens only from onAllowed;
	 * onDenied shows the server message.
	 */
	private void checkCommentAndOpen() {
		VideoService.checkCommentAllowed(new CommentCheckCallback() {
			@Override
			public void onAllowed() {
				openCommentDialog();
			}

			@Override
			public void onDenied(String message) {
				AppUtils.showMessage(YouKuVideoPlayActivity.this, message);
			}
		}, videoItem.getVid());
	}

	/**
	 * Creates a fresh input dialog each time. Cancel drops the reply target, and dismiss also
	 * clears the dialog reference and the app-wide commenting flag that onResume reads.
	 */
	final void openCommentDialog() {
		commentDialog = new CommentInputDialog(YouKuVideoPlayActivity.this,
				commentSubmitListener, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						replyTarget = null;
					}
				});
		commentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				commentDialog = null;
				replyTarget = null;
				KeywordStore.setCommenting(false);
			}
		});
		commentDialog.show();
		// Set after show so that onResume can restore the dialog if the screen is paused while it
		// is open.
		KeywordStore.setCommenting(true);
	}

	/**
	 * Checks exactly one of the three radios. Positions outside 0 to 2 change nothing.
	 */
	private void selectTab(int position) {
		switch (position) {
		case 0:
			detailsRadio.setChecked(true);
			commentRadio.setChecked(false);
			relatedRadio.setChecked(false);
			break;
		case 1:
			detailsRadio.setChecked(false);
			commentRadio.setChecked(true);
			relatedRadio.setChecked(false);
			break;
		case 2:
			detailsRadio.setChecked(false);
			commentRadio.setChecked(false);
			relatedRadio.setChecked(true);
			break;
		}
	}

	/**
	 * Computes each tab's indicator x as the indicator centred in its tab. With tabWidth 360 and
	 * indicatorWidth 40: offset = 160, one = 520, two = 880. Moving from tab 0 to tab 2 animates
	 * 160 to 880.
	 */
	private void moveIndicator(int position) {
		int offset = (int) ((tabWidth - indicatorWidth) / 2.0);
		int one = offset + tabWidth;
		int two = offset + tabWidth * 2;
		Animation animation = null;
		switch (position) {
		case 0:
			if (currentTab == 1) {
				animation = new TranslateAnimation(one, offset, 0, 0);
			} else if (currentTab == 2) {
				animation = new TranslateAnimation(two, offset, 0, 0);
			}
			break;
		case 1:
			if (currentTab == 0) {
				animation = new TranslateAnimation(offset, one, 0, 0);
			} else if (currentTab == 2) {
				animation = new TranslateAnimation(two, one, 0, 0);
			}
			break;
		case 2:
			if (currentTab == 0) {
				animation = new TranslateAnimation(offset, two, 0, 0);
			} else if (currentTab == 1) {
				animation = new TranslateAnimation(one, two, 0, 0);
			}
			break;
		}
		// currentTab must be updated after choosing the animation, because the next call reads it
		// as the start position.
		selectTab(position);
		currentTab = position;
		// fillAfter keeps the indicator at the end position once the 300 ms animation ends.
		animation.setFillAfter(true);
		animation.setDuration(300);
		optionIndicator.startAnimation(animation);
	}

	/**
	 * Re-registers the listener on the shared related-video loader on every call, then fetches
	 * only when the item id differs from the last one requested. For the same id, it just redraws
	 * the items already held.
	 */
	private void loadRelatedVideos(final long itemId) {
		RelevantVideoItems.getInstance().initlize(this, new VideoItems.VideoItemLoadListener() {
			@Override
			public void onStart() {
				// Clears the static item list, shows the empty view, and sets its text to the
				// "loading related videos" message until the page finishes.
				RelatedVideoAdapter.clearItems();
				relatedAdapter.notifyDataSetChanged();
				setViewVisibility(relatedView, R.id.rlVideoNoRelated,
						relatedAdapter.getCount() <= 0);
				setViewVisibility(relatedView, R.id.ptrRelatedVideoList,
						relatedAdapter.getCount() > 0);
				setText(relatedView, R.id.tvVideoNoRelated,
						getResources()
								.getText(R.string.video_play_load_related_video)
								.toString());
			}

			@Override
			public void onGotVideoItem(IVideoItemInfo item) {
				// Skips the video currently playing, compared by id.
				if (item != null && videoItem.getId() != item.getId()) {
					RelatedVideoAdapter.addItem((VideoItem) item);
				}
			}

			@Override
			public void onGetPageStart() {
			}

			@Override
			public void onGetPageFinish(boolean result) {
				// The load-more footer is enabled only when at least one related item exists.
				relatedList.setFooterEnabled(relatedAdapter.getCount() > 0);
				refreshRelatedState();
				relatedAdapter.notifyDataSetChanged();
				onFinish();
			}

			@Override
			public void onFinish() {
				loadingRelated = false;
				relatedList.finishHeaderLoading();
				relatedList.finishFooterLoading();
			}

			@Override
			public void onError(boolean error) {
				onFinish();
			}
		});
		// A new id scrolls back to the top and requests the first page. The loader's callbacks
		// above fill the list.
		if (lastRelatedId != itemId) {
			relatedList.setSelectionAfterHeaderView();
			RelevantVideoItems.getInstance().startGetPageVideos(videoItem);
		} else {
			refreshRelatedState();
			relatedAdapter.notifyDataSetChanged();
		}
		lastRelatedId = itemId;
	}

	/**
	 * Shows the list or the empty view by item count, and switches the empty text to "no related
	 * videos".
	 */
	private void refreshRelatedState() {
		setViewVisibility(relatedView, R.id.rlVideoNoRelated,
				relatedAdapter.getCount() <= 0);
		setViewVisibility(relatedView, R.id.ptrRelatedVideoList,
				relatedAdapter.getCount() > 0);
		setText(relatedView, R.id.tvVideoNoRelated, getResources()
				.getText(R.string.video_play_no_related_video).toString());
	}

	/**
	 * Keeps the indicator and radios in step when the user swipes between pages.
	 */
	private final class PageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			moveIndicator(position);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	/**
	 * Holds the three pages in the order details, comments, related, so pager indices match the
	 * tab indices used in clickView and moveIndicator.
	 */
	private final class OptionsPagerAdapter extends FragmentPagerAdapter {
		private static final int COUNT = 3;
		private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

		public OptionsPagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
			fragments.add(new OptionPage(new DetailsFragment()));
			fragments.add(new OptionPage(new CommentFragment()));
			fragments.add(new OptionPage(new RelatedFragment()));
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = fragments.get(position);
			// Sets the "position" argument once, so an OptionPage recreated by the framework can
			// find its page again through this adapter.
			if (fragment.getArguments() == null) {
				Bundle args = new Bundle();
				args.putInt("position", position);
				fragment.setArguments(args);
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return COUNT;
		}
	}

	/**
	 * The fragment the pager adds for each option page: the fragment manager takes only public
	 * static fragment classes, so the pages (inner classes of this screen) are shown through it.
	 */
	public static final class OptionPage extends Fragment {
		/**
		 * The wrapped page. It is null when the framework recreates this fragment through the
		 * no-argument constructor.
		 */
		private Fragment page;

		public OptionPage() {
		}

		OptionPage(Fragment page) {
			this.page = page;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// Recovers the wrapped page from the activity's current adapter, using the position
			// stored in getItem.
			if (page == null) {
				page = ((OptionPage) ((YouKuVideoPlayActivity) getActivity()).optionsAdapter.fragments
						.get(getArguments().getInt("position"))).page;
			}
			return page.onCreateView(inflater, container, savedInstanceState);
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// Forwards the call so the wrapped page can finish wiring its views into the activity.
			page.onActivityCreated(savedInstanceState);
		}
	}

	/**
	 * Sets the activity's relatedList, relatedAdapter and relatedView fields. Other methods
	 * null-check relatedList to learn whether this page exists yet.
	 */
	@SuppressLint("ValidFragment")
	private final class RelatedFragment extends Fragment {
		private View rootView;

		public RelatedFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			rootView = inflater.inflate(R.layout.video_play_option_related,
					null);
			return rootView;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			relatedList = (RelatedListViewScroll) rootView
					.findViewById(R.id.ptrRelatedVideoList);
			relatedList.addBottomFooter();
			relatedList.setFooterEnabled(true);
			relatedList.hideHeaderContent();

			relatedAdapter = new RelatedVideoAdapter(YouKuVideoPlayActivity.this,
					videoThumbLoader);
			relatedList.setAdapter(relatedAdapter);
			relatedView = rootView;

			relatedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapter, View arg1,
						int position, long arg3) {
					// The position check keeps footer rows from being treated as items.
					if (relatedAdapter != null
							&& position < relatedAdapter.getCount()) {
						// Shows the footer spinner, then switches the whole screen to the tapped
						// item.
						relatedList.setBottomLoading(true);
						onVideoItemChanged(RelatedVideoAdapter
								.getVideoItem(position));
					}
				}
			});

			relatedList
					.setLoadListener(new RelatedListViewScroll.OnLoadListener() {
						@Override
						public void onLoad() {
							// Only one page request runs at a time. nextPage's return value turns
							// the footer spinner on or off.
							if (!loadingRelated) {
								loadingRelated = true;
								relatedList.setBottomLoading(RelevantVideoItems.getInstance()
										.nextPage());
								relatedAdapter.notifyDataSetChanged();
							}
						}
					});

			relatedList.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
					// Flinging tells the related thumbnail loader that the list is scrolling; any
					// other state clears it.
					if (scrollState == SCROLL_STATE_FLING) {
						relatedThumbLoader.setScrolling(true);
					} else {
						relatedThumbLoader.setScrolling(false);
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
				}
			});

			// First load of related videos, since loadVideoInfo skips them while relatedList is
			// null.
			loadRelatedVideos(videoItem.getId());
		}
	}

	/**
	 * Sets the activity's commentList, commentAdapter and commentView fields. Its loaded flag is
	 * true while a refresh or next-page request is outstanding.
	 */
	@SuppressLint("ValidFragment")
	private final class CommentFragment extends Fragment {
		private View rootView;
		private boolean loaded;

		public CommentFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			rootView = inflater.inflate(R.layout.video_play_option_comment,
					null);
			commentList = (CmtListViewScroll) rootView
					.findViewById(R.id.ptrVideoCommentList);
			return rootView;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			commentView = rootView;
			commentList.addHeaderAndFooter();
			commentList.showHeader();
			commentList.setBottomEnabled(true);
			commentAdapter = new CommentAdapter(YouKuVideoPlayActivity.this, videoItem,
					new CommentAdapter.Listener() {

						@Override
						public void cancel() {
							replyTarget = null;
						}

						@Override
						public void onReply(final Comment item) {
							// Runs the permission check. The hint and empty text are applied only
							// if a dialog already exists at this point; replyTarget is set either
							// way, so the next submit goes out as a reply.
							checkCommentAndOpen();
							if (commentDialog != null) {
								commentDialog.setHint("回复 @"
										+ item.getNickname());
								commentDialog.setInputText("");
							}
							replyTarget = item;
						}

						@Override
						public void onAuthorClick(final int position) {
							Comment item = commentAdapter.getComment(position);
							if (item != null && item.getGuid() != null) {
								AppUtils.openPersonalPage(
										YouKuVideoPlayActivity.this,
										item.getGuid());
							}
						}
					});

			commentList
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							Comment item = commentAdapter
									.getComment(position);
							// Tapping a comment with no author guid removes that row from the
							// adapter.
							if (item != null && item.getGuid() == null) {
								commentAdapter.removeComment(position);
							}
						}
					});
			commentList.setAdapter(commentAdapter);
			commentList.setRefreshListener(new CmtListViewScroll.RefreshListener() {
				@Override
				public void onRefresh() {//刷新
					// Ignored while a request is outstanding. loaded is reset in onDataChanged.
					if (!loaded) {
						commentList.setFooterLoading(true);
						loaded = true;
						commentAdapter.refresh();
						commentAdapter.notifyDataSetChanged();
					}
				}

				@Override
				public void onLoadMore() {//加载更多
					if (!loaded) {
						loaded = true;
						commentAdapter.loadNextPage();
					}
				}
			});
			commentAdapter
					.setDataChangedListener(new CommentAdapter.OnDataChangedListener() {
						@Override
						public void onDataChanged(CommentAdapter adapter) {
							setViewVisibility(commentView, R.id.rlVideoNoCmt,
									adapter.getCount() <= 0);
							setViewVisibility(commentView,
									R.id.ptrVideoCommentList,
									adapter.getCount() > 0);
							// With 9 or more comments, bottom loading stays enabled; with fewer,
							// load-more is switched off and only the header remains.
							if (adapter.getCount() >= 9) {
								commentList.showHeader();
								commentList.setBottomEnabled(true);
							} else {
								commentList.showHeader();
								commentList.setBottomEnabled(false);
							}
							// Clearing loaded here re-enables refresh and load-more once the
							// adapter reports new data.
							loaded = false;
							commentList.finishRefresh();
							commentList.finishLoading();
						}
					});
			commentAdapter.bindTo(commentList);
			commentList
					.setOnScrollListener(new AbsListView.OnScrollListener() {
						@Override
						public void onScrollStateChanged(AbsListView view,
								int scrollState) {
							switch (scrollState) {
							// When scrolling stops on the last row and the adapter is not loading,
							// loaded is cleared and the footer spinner is turned off.
							case SCROLL_STATE_IDLE:
								// 已经停住了
								if (view.getLastVisiblePosition() == view
										.getCount() - 1) {
									// 加载更多功能的代码
									if (!commentAdapter.loading) {
										loaded = false;
										commentList.setFooterLoading(false);
									}
								}
								break;
							}
						}

						@Override
						public void onScroll(AbsListView view,
								int firstVisibleItem, int visibleItemCount,
								int totalItemCount) {
						}
					});
		}
	}

	/**
	 * Publishes its root view as detailsView, then fills the detail texts through
	 * refreshVideoCounts.
	 */
	@SuppressLint("ValidFragment")
	private final class DetailsFragment extends Fragment {
		private View rootView;

		public DetailsFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			rootView = inflater.inflate(R.layout.video_play_option_detailed,
					null);
			return rootView;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			detailsView = rootView;
			refreshVideoCounts();
		}
	}

	/**
	 * Switches the screen to the item carried in a matching push broadcast. Broadcasts without an
	 * item are ignored.
	 */
	private BroadcastReceiver pushReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent intent) {
			if ("com.landerix.kx.push_serve_receiver".equals(intent.getAction())) {
				VideoItem item = intent
						.getParcelableExtra("intent_extra_key_video_item");
				if (item != null) {
					onVideoItemChanged(item);
				}
			}
		}
	};

	private CommentInputDialog.Callback commentSubmitListener = new CommentInputDialog.Callback() {
		@Override
		public void onSubmit(EditText editText) {
			YouKuVideoPlayActivity.this.submitComment(editText);
		}
	};

	/**
	 * Rejects empty input, and input whose weighted length exceeds 95. Otherwise it replaces
	 * newlines with spaces and sends the comment, with replyId set only when replying.
	 */
	protected final void submitComment(final EditText editText) {
		String value = editText.getText().toString();
		if (TextUtils.isEmpty(value)) {
			Dialogs.showToast(this, "温馨提示", "你输入的评论为空!", 0);
		} else if (StringUtils.weightedLength(value) > 95) {
			Dialogs.showToast(this, "", "字数超出限制", 0);
		} else {
			value = value.replace("\n", " ");
			final String comment = value;
			// A send already in flight makes this submit a no-op, with no message.
			if (!commenting) {
				String replyId = "";
				if (replyTarget != null) {
					replyTarget.getGuid();
					replyId = replyTarget.getId();
				} else {
					videoItem.getGuid();
				}
				CommentSender.send(new HttpCallback() {
					@Override
					public void onStart() {
						commenting = true;
					}

					@Override
					public void onSuccess(String content) {
						try {
							JsonResult json = new JsonResult(content);
							int result = json.getInt("result");
							// Result 1 counts the new comment locally, reloads the adapter, shows
							// the server's data text only when the response has no "value" key,
							// then updates the empty view and badges.
							if (1 == result) {
								videoItem.setCmtCount(videoItem.getCmtCount() + 1);
								commentAdapter.refresh();
								commentAdapter.notifyDataSetChanged();
								if (json.has("data")
										&& !json.has("value")) {
									Dialogs.showToastDefault(
											YouKuVideoPlayActivity.this, "",
											json.getString("data"));
								}
								if (videoItem.getCmtCount() > 0) {
									if (relatedList != null) {
										commentList.setVisibility(View.VISIBLE);
									}
									if (commentView != null) {
										commentView.findViewById(
												R.id.rlVideoNoCmt).setVisibility(
												View.GONE);
									}
								} else {
									if (relatedList != null) {
										commentList.setVisibility(View.GONE);
									}
									if (commentView != null) {
										commentView.findViewById(
												R.id.rlVideoNoCmt).setVisibility(
												View.VISIBLE);
									}
								}
								refreshVideoCounts();
							} else if (result == 0) {
								AppUtils.showMessage(
										YouKuVideoPlayActivity.this,
										json.getString("data"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// A response that cannot be parsed is reported through the same retry
							// toast as a network failure.
							onFailure(e, e.getMessage());
						}
					}

					@Override
					public void onFailure(Throwable cause, String content) {
						Dialogs.showToast(YouKuVideoPlayActivity.this,
								"温馨提示", "提交评论失败，请重试!", 0);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// Runs after success or failure, so the next submit is allowed and starts
						// as a top-level comment.
						commenting = false;
						replyTarget = null;
					}
				}, videoItem.getPlatform(), videoItem.getVid(), comment,
						replyId);
			}
		}
	}

	/**
	 * Badges are hidden at zero. The like icon reflects the local liked flag. Detail texts are
	 * written only once the details page has created its view.
	 */
	protected final void refreshVideoCounts() {
		if (videoItem.getCmtCount() > 0) {
			commentBadge.setText(videoItem.getCmtCount() + "");
			commentBadge.show();
		} else {
			commentBadge.hide();
		}
		if (videoItem.getZan() > 0) {
			zanBadge.setText(videoItem.getZan() + "");
			zanBadge.show();
		} else {
			zanBadge.hide();
		}
		zanButton
				.setImageResource(videoItem.getisAlreadyZan() ? R.drawable.video_play_already_zan
						: R.drawable.video_play_zan_selector);
		if (detailsView != null) {
			setText(detailsView, R.id.tvVideoPlayDetailedTitle,
					videoItem.getTitle(""));
			setText(detailsView, R.id.tvVideoPlayDetailedPlayTime,
					videoItem.getDurationFormated());
			setText(detailsView, R.id.tvVideoPlayDetailedUploadTime, "上传时间："
					+ videoItem.getFormattime());
			setText(
					detailsView,
					R.id.tvVideoPlayDetailedType,
					"类型："
							+ (TextUtils.isEmpty(videoItem.getVideoTypes()) ? "未指定"
									: videoItem.getVideoTypes()));
			setText(detailsView, R.id.tvVideoPlayDetailedAuthor,
					"作者：" + videoItem.getAuthor());
			setText(detailsView, R.id.tvVideoPlayDetailedPlayNum, "播放量："
					+ videoItem.getFormattedViewCount());
			setText(detailsView, R.id.tvVideoPlayDetailedCommentNum, "评论量："
					+ videoItem.getCmtCount());
			setText(detailsView, R.id.tvVideoPlayDetailedZan, "赞："
					+ videoItem.getZan());
		}
	}

	@Override
	protected void onPlayerRealStart() {
		// Reports a play for this vid each time the player actually starts, before the base class
		// handles the event.
		VideoApi.incrementPlayCount(videoItem.getVid());
		super.onPlayerRealStart();
	}

	/**
	 * Undoes enterFullscreen: shows the info area and title bar, restores the background, clears
	 * the keep-screen-on and fullscreen flags, and forces portrait.
	 */
	@SuppressLint("NewApi")
	private void exitFullscreen() {
		setViewVisibility(R.id.rl_Video, true);
		findViewById(R.id.include_Public_Title_Bar).setVisibility(View.VISIBLE);
		findViewById(R.id.ll_youku_video_player_activity)
				.setBackgroundResource(com.youku.player.ui.R.color.main_bg_color);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// System UI visibility is changed only when AppHelper reports support.
		if (AppHelper.isSupported()) {
			AppHelper.findContentView(this).setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_VISIBLE);
		}
		fullscreen = false;
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@SuppressLint("NewApi")
	private void enterFullscreen() {
		// Returns early when already fullscreen or already locked to sensor landscape, so repeated
		// orientation readings do not redo the switch.
		if (fullscreen || getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
			return;
		}
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setViewVisibility(R.id.rl_Video, false);
		findViewById(R.id.ll_youku_video_player_activity).setBackgroundDrawable(
				null);
		findViewById(R.id.ll_youku_video_player_activity)
				.setBackgroundColor(Color.BLACK);
		findViewById(R.id.include_Public_Title_Bar).setVisibility(View.GONE);
		if (AppHelper.isSupported()) {
			AppHelper.findContentView(this).setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}
		fullscreen = true;
		// The orientation change goes through runOnUiThread after the layout changes above.
		runOnUiThread(landscapeRunnable);
	}

	private Runnable landscapeRunnable = new Runnable() {
		@Override
		public void run() {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
	};

	/**
	 * The local like record blocks a second like. The count is raised before the request, and the
	 * button is disabled until onFinish refreshes the badge and icon.
	 */
	protected final void doZan() {
		if (LikeManager.getInstance().isLiked(videoItem)) {
			Dialogs.showToast(YouKuVideoPlayActivity.this, "", "您已经赞过了！", 0);
		} else {
			videoItem.setZan(videoItem.getZan() + 1);
			TaskExecutor.execute(new TaskExecutor.ProgressTask() {
				@Override
				public void onStart() {
					zanButton.setEnabled(false);
					super.onStart();
				}

				@Override
				public void doInBackground() {
					Api.likeVideo(YouKuVideoPlayActivity.this,
							videoItem.getPlatform(), videoItem.getVid(), true);
					// Runs after the request call and marks the item liked both on the item and in
					// LikeManager. The log only records whether the local store accepted it.
					videoItem.setisAlreadyZan(true);
					if (LikeManager.getInstance().addLike(videoItem)) {
						LogUtil.log("addIntoZanList", "success!!");
					} else {
						LogUtil.log("addIntoZanList", "failed!!");
					}
				}

				@Override
				public void onFinish() {
					zanButton.setEnabled(true);
					refreshVideoCounts();
				}
			});
		}
	}

	protected final void doShare() {
		if (videoItem != null) {
			// Prefers the cached file of an existing video shot, and falls back to the cached file
			// for the video URL when that is empty.
			String path = videoThumbLoader.getCachedPath(videoItem
					.getExistVideoShots());
			if (TextUtils.isEmpty(path)) {
				path = videoThumbLoader.getCachedPath(videoItem.getVideoUrl());
			}
			AppHelper.shareVideoItem(this, videoItem, path);
			com.umeng.aux.aux_2.b(YouKuVideoPlayActivity.this, "视频详情-分享");
		}
	}

	/**
	 * Does nothing for an item with the same id. Otherwise it swaps the item, restores its liked
	 * flag, repoints comments, badges, related videos and the title, then plays in place or hands
	 * off.
	 */
	protected final void onVideoItemChanged(IVideoItemInfo item) {
		if (videoItem != null && videoItem.getId() != item.getId()) {
			videoItem = (VideoItem) item;
			videoItem.setisAlreadyZan(LikeManager.getInstance().isLiked(
					videoItem));
			commentAdapter.setVideoItem(item);
			refreshVideoCounts();
			if (relatedList != null) {
				loadRelatedVideos(videoItem.getId());
			}
			setText(R.id.tvTitle, videoItem.getTitle(""));
			// Only YOUKU-platform items play in this player. Any other platform opens its URL
			// externally and closes this screen.
			if (VideoPlatform.YOUKU == videoItem.getPlatform()) {
				vid = videoItem.getVid();
				playVideo();
			} else {
				AppHelper.openMedia(this, videoItem.getVideoUrl());
				finish();
			}
		}
	}

	@Override
	public final void onOrientationChanged(int orientation) {
		// 0 and 180 return to the portrait layout, and 90 and 270 enter fullscreen. Other values
		// change nothing.
		switch (orientation) {
		case 0:
		case 180:
			exitFullscreen();
			break;
		case 90:
		case 270:
			enterFullscreen();
			break;
		}
	}
}
