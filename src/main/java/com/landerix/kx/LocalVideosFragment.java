/*
 * Shows the user's profile header (avatar, nickname, sex icon, fan and like counts, signature with
 * optional voice clip, badge counts) above a pull-to-refresh grid that holds the local video list.
 * onCreate builds three image loaders and three Page holders. onCreateView wires the header, grid
 * listeners and three broadcast receivers, then selects the videos menu and requests the user
 * center data. Every menu click runs selectMenuButton and then showMenu: the videos entry loads in
 * place through fetchLocalVideos, and the other entries open separate pages. Receivers and
 * onActivityResult feed upload progress, deletions, login changes and avatar crops back into the
 * adapter, the badges and the needUserRefresh flag that onResume consumes.
 */
package com.landerix.kx;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.rd.image.ImageLoader2;
import com.rd.image.ImageOptions;
import com.rd.dialog.AppConfig;
import com.rd.dialog.AppUtils;
import com.rd.dialog.AudioPlayer;
import com.rd.dialog.BitmapHelper;
import com.rd.dialog.Dialogs;
import com.rd.dialog.DownloadUtil;
import com.rd.dialog.FileHelper;
import com.rd.dialog.ImagePicker;
import com.rd.dialog.Logger2;
import com.rd.dialog.StringUtils;
import com.rd.dialog.TaskExecutor;
import com.rd.location.AppFlags;
import com.rd.user.FavoriteApi;
import com.rd.user.UserPrefs;
import com.rd.user.UserSession;
import com.rd.gridview.HeaderGridView;
import com.rd.gridview.PullToRefreshGridView;
import com.rd.lib.ui.ExtButton;
import com.landerix.kx.ui.ExtTextView;
import com.rd.login.UserLogin;
import com.rd.model.IVideoItemInfo;
import com.rd.model.LocalMenu;
import com.rd.model.MyVideoItems;
import com.rd.model.Page;
import com.rd.model.VideoItemInfoLoadListener;
import com.rd.model.VideoPlatform;
import com.rd.net2.HttpUtil;
import com.rd.net2.SafeJsonObject;
import com.rd.net2.TextResponseHandler;
import com.rd.ui.BadgeView;
import com.rd.ui.CircleImageView;
import com.rd.ui.ExtRadioButton;
import com.landerix.kx.device.AppHelper;
import com.landerix.kx.gallery.GalleryImageFetcher;
import com.landerix.kx.adapter.VideoListAdapter;
import com.landerix.kx.model.AppSettings;
import com.landerix.kx.model.VideoItem;
import com.landerix.kx.model.VideoStatusChecker;
import com.landerix.kx.videolist.VideoListHandler;
import com.landerix.kx.videolist.ZanListStore;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalVideosFragment extends Fragment implements View.OnClickListener {
	Context context;
	private View rootView;
	private View headerView;
	private LinearLayout menuLayout;// 菜单组视图
	private ExtButton settingButton;
	ImageView vipImageView; // 用户认证
	private TextView editButton;
	private TextView hintView;
	private TextView fansCountView; // 粉丝
	private TextView addFanView; // add fan

	CircleImageView avatarView; // 头像
	private ExtTextView nickView; // 昵称

	private ExtRadioButton videoRadio; // 我的视频
	ExtRadioButton sharedRadio; // 我的分享
	private ExtRadioButton friendRadio; // 我的好友
	private ExtRadioButton idolRadio; // 我的偶像
	private ExtRadioButton collectRadio;// 我的收藏
	private TextView likeCountView; // 赞
	TextView summaryView; // 签名
	/**
	 * The radio currently drawn with the selected background; selectMenuButton keeps at most one
	 * radio highlighted by resetting this one when another is chosen.
	 */
	private ExtRadioButton selectedMenuButton;
	/**
	 * Decides whether late callbacks still act. Loaders and receivers compare it, usually together
	 * with the adapter page type, before touching the grid.
	 */
	LocalMenu currentMenu; // 本地菜单当前选择的菜单
	/**
	 * Guards loadVideos against overlapping paged requests. showMenu clears it, and so do the
	 * listener's finish and error callbacks.
	 */
	boolean loadingVideos = false;

	protected GalleryImageFetcher thumbnailLoader; // 缩略图加载器
	protected ImageLoader2 idolHeadLoader; // 头像加载器
	protected ImageLoader2 userHeadLoader;
	File cameraFile;
	private LoginStateReceiver loginReceiver;
	private VideoDeleteReceiver deleteReceiver; // 视频信息刷新
	/**
	 * Handles upload broadcasts in a fixed order: a completion prefix first, then a failure text,
	 * then slow-network text, then preparation text, and otherwise the numeric "progressint"
	 * extra.
	 */
	private BroadcastReceiver uploadReceiver = new BroadcastReceiver() { // 视频上传进度监听

		@Override
		public void onReceive(Context context, Intent intent) {
			String progress = intent.getStringExtra("progress");

			if (progress.startsWith("上传完成")) {
				videoAdapter.setUploadProgress(100);
				// The one-second delay keeps the full bar visible before the uploading flag is
				// dropped, the stored percentage is zeroed, the bar is removed and the local list
				// is reloaded from scratch.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						AppConfig.getInstance().setUploading(false);
						uploadProgress = 0;
						videoAdapter.clearUploadingBar();
						fetchLocalVideos(true);
					}
				}, 1000);

			} else if (progress.contains("失败")) {
				// A failure takes the same one-second cleanup and reload as completion, but the
				// bar is never pushed to 100 first.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						AppConfig.getInstance().setUploading(false);
						uploadProgress = 0;
						videoAdapter.clearUploadingBar();
						fetchLocalVideos(true);
					}
				}, 1000);
			} else {
				if (progress.contains("网络慢")) {
					videoAdapter.setStatusText(progress);
				} else if (progress.contains("准备上传")) {
					videoAdapter.setUploadProgress(0);
				} else {
					try {
						int progresstint = intent.getIntExtra("progressint", 0);
						// Only values strictly between 0 and 100 are stored. For example, 0 or 100
						// leave both the bar and uploadProgress unchanged, so the end of an upload
						// is signalled only by the text branch above.
						if (progresstint > 0 && progresstint < 100) {
							uploadProgress = progresstint;
							videoAdapter.setUploadProgress(progresstint);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		}
	};
	/**
	 * Last in-progress percentage. onCreateView reapplies it to a new adapter when AppConfig still
	 * reports an upload, so a recreated view shows the same bar.
	 */
	int uploadProgress; // 上传视频进度
	private Page videosPage; // 本地视频页面
	private Page sharedPage; // 分享页面
	private Page collectPage; // 收藏页面
	PullToRefreshGridView videoGrid;
	TextView emptyView; // 空提示
	VideoListAdapter videoAdapter; // 视频列表数据源适配器

	private int pendingSelection = -1;

	/**
	 * Set by LoginStateReceiver and consumed once in onResume, which then refetches the user
	 * center data and redraws the header.
	 */
	private boolean needUserRefresh = false; // 是否需要刷新用户信息
	/**
	 * Parses the user center reply into the header. A reply with "result" equal to 1 fills every
	 * field. Any other result shows the "data" text as an error hint, and an empty or unparsable
	 * reply shows the default hint resource.
	 */
	private TextResponseHandler userInfoCallback = new TextResponseHandler() { // 获取用户信息回调

		@Override
		public void onStart() {
			hintView.setText("");
		}

		@Override
		public void onFinish() {
			Dialogs.dismissLoading();
		}

		@Override
		public void onSuccess(String response) {
			if (!TextUtils.isEmpty(response)) {
				try {
					SafeJsonObject jsonObject = new SafeJsonObject(response);
					if (1 == jsonObject.getInt("result")) {
						// Every field below comes from data.currentuser. Counts feed the fans
						// text, the like count and the four menu badges.
						JSONObject object = jsonObject.getJSONObject("data")
								.getJSONObject("currentuser");

						userHeadLoader.loadImage(object.getString("avatar"),
								avatarView);
						String str1 = "粉丝 " + object.getInt("fanscount");
						fansCountView.setText(str1);
						String str2 = object.getString("likecount");
						likeCountView.setText(str2);
						likeCountView.setCompoundDrawablesWithIntrinsicBounds(
								R.drawable.header_loved, 0, 0, 0);
						likeCountView.setVisibility(View.VISIBLE);
						fansCountView.setVisibility(View.VISIBLE);
						collectRadio.setBadgeCount(object
								.getInt("favoritecount"));
						friendRadio.setBadgeCount(object.getInt("friendcount"));
						idolRadio.setBadgeCount(object.getInt("idolcount"));
						sharedRadio.setBadgeCount(object.getInt("videocount"));

						// The signature is trimmed, so one made only of spaces also gets the
						// default text.
						String summary = object.getString("summary").trim();
						if (TextUtils.isEmpty(summary))
							summary = "我好像忘记了签名了哟!";
						summaryView.setText(summary);
						summaryView.setVisibility(View.VISIBLE);
						summaryView.postInvalidate();

						setSexIcon(object.getInt("sex"));

						// The flag picks which image key is used, "vipimg" or "vipimg_hd". The
						// download runs off the main thread, and decoding happens on the view's
						// thread after 300 ms. If the file does not decode, the vipimg drawable is
						// used as background. If the download path is empty, the view is left as
						// it was.
						if (AppFlags.enabled) {
							final String vipimg = object
									.getString("vipimg");
							TaskExecutor.execute(new Runnable() {

								@Override
								public void run() {
									final String local = DownloadUtil
											.download(vipimg);
									if (TextUtils.isEmpty(local) == false) {
										vipImageView.postDelayed(
												new Runnable() {

													@Override
													public void run() {
														Bitmap bitmap = BitmapFactory
																.decodeFile(local);
														if (bitmap != null) {
															vipImageView
																	.setImageBitmap(bitmap);
														} else {
															vipImageView
																	.setBackgroundResource(R.drawable.vipimg);
														}
														vipImageView
																.setVisibility(View.VISIBLE);
													}
												}, 300);

									}
								}
							});

						} else {
							final String vipimg = object.getString("vipimg_hd");
							TaskExecutor.execute(new Runnable() {

								@Override
								public void run() {
									final String local = DownloadUtil
											.download(vipimg);
									if (TextUtils.isEmpty(local) == false) {
										vipImageView.postDelayed(
												new Runnable() {

													@Override
													public void run() {
														Bitmap bitmap = BitmapFactory
																.decodeFile(local);
														if (bitmap != null) {
															vipImageView
																	.setImageBitmap(bitmap);
														} else {
															vipImageView
																	.setBackgroundResource(R.drawable.vipimg);
														}
														vipImageView
																.setVisibility(View.VISIBLE);
													}
												}, 300);

									}
								}
							});

						}
						// The clip is downloaded in the background into audioUrl, then the
						// signature view shows or clears the audio icon on its own thread. onClick
						// plays audioUrl when the summary is tapped, so the icon and playback
						// follow the same field.
						final String audiourl = object.getString("audiourl");
						if (!TextUtils.isEmpty(audiourl)) {
							TaskExecutor
									.execute(new Runnable() {

										@Override
										public void run() {
											audioUrl = DownloadUtil
													.download(audiourl);
											summaryView.post(
													new Runnable() {

														@Override
														public void run() {
															if (!TextUtils
																	.isEmpty(audioUrl)) {
																summaryView
																		.setCompoundDrawablesWithIntrinsicBounds(
																				0,
																				0,
																				R.drawable.head_audio,
																				0);
															} else {
																summaryView
																		.setCompoundDrawablesWithIntrinsicBounds(
																				0,
																				0,
																				0,
																				0);
															}
														}

													});
										}
									});
						} else {
							summaryView.setCompoundDrawablesWithIntrinsicBounds(
									0, 0, 0, 0);
						}
						setNickname(object.optString("nickname"));

						final String audiourl2 = object.getString("audiourl");
						if (!TextUtils.isEmpty(audiourl2)) {
							TaskExecutor
									.execute(new Runnable() {

										@Override
										public void run() {
											audioUrl = DownloadUtil
													.download(audiourl2);
											summaryView.post(
													new Runnable() {

														@Override
														public void run() {
															if (!TextUtils
																	.isEmpty(audioUrl)) {
																summaryView
																		.setCompoundDrawablesWithIntrinsicBounds(
																				0,
																				0,
																				R.drawable.head_audio,
																				0);
															} else {
																summaryView
																		.setCompoundDrawablesWithIntrinsicBounds(
																				0,
																				0,
																				0,
																				0);
															}
														}

													});
										}
									});
						} else {
							summaryView.setCompoundDrawablesWithIntrinsicBounds(
									0, 0, 0, 0);
						}
						// Returning here skips the default hint below, which is only for empty or
						// unparsable replies.
						return;
					}

					String error = jsonObject.getString("data");
					if (TextUtils.isEmpty(error))
						error = getString(R.string.getusercenter_data);

					hintView.setText(error);
					hintView.setVisibility(View.VISIBLE);
					return;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Reached when the response is empty or a JSONException was thrown while parsing.
			hintView.setText(R.string.getusercenter_data);
			hintView.setVisibility(View.VISIBLE);
		}

		@Override
		public void onFailure(Throwable error) {

		}

	};
	private BadgeView badgeView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The activity is cached as context and used for the loaders, receiver registration and
		// unregistration, and dialogs for the life of the fragment.
		context = getActivity();
		// thumbnail loader parameters
		ImageOptions.Builder thumbOptions = new ImageOptions.Builder(context,
				"local_video_thumbnails");
		thumbOptions.setMemCachePercent(0.1f);

		// Thumbnails are requested at 512 by 512 * 9 / 16 = 288 pixels, a 16:9 frame.
		thumbnailLoader = new GalleryImageFetcher(context, 512, 512 * 9 / 16);
		thumbnailLoader.setLoadingImage(R.drawable.loading_video);
		thumbnailLoader.addImageCache(context, thumbOptions);

		// idol thumbnail
		ImageOptions.Builder idolHotHeadOpitons = new ImageOptions.Builder(context,
				"http_idol_thumbnail");
		idolHotHeadOpitons.setMemCachePercent(0.1f);

		// Each of the three loaders gets its own named cache, the same 0.1 memory fraction and its
		// own placeholder: 108 px for idol heads and 150 px for the user head.
		idolHeadLoader = new ImageLoader2(context, 108, 108);
		idolHeadLoader.setLoadingImage(R.drawable.main_video_head_def);
		idolHeadLoader.addImageCache(context, idolHotHeadOpitons);

		// user thumbnail
		ImageOptions.Builder userHeadOpitons = new ImageOptions.Builder(context,
				"http_user_thumbnail");
		userHeadOpitons.setMemCachePercent(0.1f);

		userHeadLoader = new ImageLoader2(context, 150, 150);
		userHeadLoader.setLoadingImage(R.drawable.my_video_user_head_def);
		userHeadLoader.addImageCache(context, userHeadOpitons);

		// The type codes 0, 1 and 2 are what showMenu, isVideosMenuSelected and
		// isSharedMenuSelected compare against the adapter's page to tell videos, shared and
		// collect apart.
		videosPage = new Page();
		videosPage.setType(0);
		sharedPage = new Page();
		sharedPage.setType(1);
		collectPage = new Page();
		collectPage.setType(2);

		// init runs only when the handler has no databases yet. releaseAll runs in both branches.
		if (VideoListHandler.getInstance().databases.size() > 0) {
			VideoListHandler.getInstance().releaseAll();
		} else {
			VideoListHandler.getInstance().init(context);
			VideoListHandler.getInstance().releaseAll();
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.activity_local_videos, container,
				false);
		headerView = View.inflate(context, R.layout.local_head, null);

		menuLayout = (LinearLayout) headerView.findViewById(R.id.local_menu);

		// Set here so the menu row is right before refreshUserInfo runs later in this method and
		// applies the same login check.
		if (UserPrefs.getInstance().isLoggedIn()) {
			menuLayout.setVisibility(View.VISIBLE);
		} else {
			menuLayout.setVisibility(View.GONE);
		}

		nickView = (ExtTextView) headerView.findViewById(R.id.local_head_nick);
		nickView.setVisibility(View.INVISIBLE);
		editButton = (TextView) headerView.findViewById(R.id.local_head_edit);
		avatarView = (CircleImageView) headerView
				.findViewById(R.id.local_head_head);
		hintView = (TextView) headerView
				.findViewById(R.id.tvShowUserInfohint);

		likeCountView = (TextView) headerView
				.findViewById(R.id.header_loved);
		addFanView = (TextView) headerView
				.findViewById(R.id.header_add_fan);
		fansCountView = (TextView) headerView
				.findViewById(R.id.header_fans);
		fansCountView.setOnClickListener(this);
		summaryView = (TextView) headerView
				.findViewById(R.id.header_summary);
		summaryView.setOnClickListener(this);
		vipImageView = (ImageView) headerView.findViewById(R.id.stepvip);
		videoRadio = (ExtRadioButton) menuLayout.findViewById(R.id.local_video);
		sharedRadio = (ExtRadioButton) menuLayout
				.findViewById(R.id.local_shared);
		friendRadio = (ExtRadioButton) menuLayout
				.findViewById(R.id.local_friend);
		idolRadio = (ExtRadioButton) menuLayout.findViewById(R.id.local_idol);
		collectRadio = (ExtRadioButton) menuLayout
				.findViewById(R.id.local_collect);

		settingButton = (ExtButton) headerView.findViewById(R.id.local_to_setting);
		// The badge is attached to the settings button and is shown or hidden in onResume.
		badgeView = new BadgeView(getActivity(), settingButton);
		badgeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources()
				.getInteger(2131427331));
		badgeView.resetMargins();
		settingButton.setOnClickListener(this);
		videoRadio.setOnClickListener(this);
		sharedRadio.setOnClickListener(this);
		friendRadio.setOnClickListener(this);
		idolRadio.setOnClickListener(this);
		collectRadio.setOnClickListener(this);
		addFanView.setOnClickListener(this);

		selectMenuButton(selectedMenuButton == null ? videoRadio
				: selectedMenuButton);

		editButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, UserLogin.class);
				intent.putExtra("只登陆，然后退出到返回时的界面登录成功后finish()UserLogin", true);
				startActivity(intent);
			}
		});
		/**
		 * 修改头像
		 */
		avatarView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Changing the avatar is offered only to a logged-in user. Choice 0 opens the
				// gallery and any other choice opens the camera.
				if (UserPrefs.getInstance().isLoggedIn()) {
					Dialogs.showChoiceDialog(context, "", new String[] { "相册",
							"拍照" }, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == 0) {
								ImagePicker.openGallery(getActivity());
							} else {
								// An existing file at the camera path is deleted first, so a
								// missing file means the camera wrote nothing. The File is kept so
								// the camera result can be cropped from this path.
								cameraFile = new File(FileHelper.getCameraFilePath());
								if (cameraFile.exists()) {
									cameraFile.delete();
								}
								ImagePicker.openCamera(getActivity(),
										Uri.fromFile(cameraFile));
							}
						}
					});
				}
			}
		});

		videoGrid = (PullToRefreshGridView) rootView
				.findViewById(R.id.lvMyVideoList);
		videoAdapter = new VideoListAdapter(getActivity(), thumbnailLoader,
				idolHeadLoader);
		videoAdapter.resetFavoriteMode();
		((HeaderGridView) this.videoGrid.i()).addHeaderView(this.headerView);
		videoAdapter.setPage(videosPage, thumbnailLoader);
		((HeaderGridView) this.videoGrid.i())
				.setAdapter(videoAdapter);
		emptyView = (TextView) rootView.findViewById(R.id.tvNoVideos);
		// The first callback runs reloadAfterLogin, which refetches user data and reselects the
		// videos menu. The second callback only shows a toast while the videos menu is current.
		this.videoGrid
				.a(new PullToRefreshBase.com2<HeaderGridView>() {
					@Override
					public void a() {
						reloadAfterLogin();
					}

					@Override
					public void b() {
						videoGrid.o();
						if (currentMenu == LocalMenu.VIDEOS) {
							AppUtils.showToast(context, "全部视频加载完毕!");
						}
					}

				});

		this.videoGrid
				.a(new AbsListView.OnScrollListener() {
					// Keeps the latest scroll state so onScroll can pass it to the adapter as
					// well.
					private int scrollState;

					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						this.scrollState = scrollState;
						// Inline players are updated only for list menus; friend, idol and fans
						// open other pages and leave the grid alone.
						if (currentMenu == LocalMenu.VIDEOS
								|| currentMenu == LocalMenu.SHARED
								|| currentMenu == LocalMenu.COLLECT) {
							if (videoAdapter != null) {
								videoAdapter.updatePlayerOnScroll(
										(AbsListView) videoGrid.i(),
										scrollState);
							}
						}

						// State 2 is AbsListView.SCROLL_STATE_FLING. Thumbnail work pauses while
						// flinging and resumes on any other state.
						if (scrollState == 2) {
							thumbnailLoader.setPauseWork(true);
						} else {
							thumbnailLoader.setPauseWork(false);
						}
					}

					@Override
					public void onScroll(AbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {
						if (currentMenu == LocalMenu.VIDEOS
								|| currentMenu == LocalMenu.SHARED
								|| currentMenu == LocalMenu.COLLECT) {
							if (videoAdapter != null) {
								videoAdapter.updatePlayerOnScroll(
										(AbsListView) videoGrid.i(),
										scrollState);
							}
						}
					}

				});

		// 所有视频、分享、好友默认选项为本地视频
		rootView.findViewById(R.id.tvNoVideos).setVisibility(View.GONE);
		selectMenuButton(videoRadio);
		showMenu(R.id.local_video);

		refreshUserInfo();

		// 视频本删除广播
		if (deleteReceiver != null) {
			context.unregisterReceiver(deleteReceiver);
			context.unregisterReceiver(loginReceiver);
			context.unregisterReceiver(uploadReceiver);
		}
		deleteReceiver = new VideoDeleteReceiver();
		context.registerReceiver(deleteReceiver, new IntentFilter(
				"删除视频的action"));

		// 登录状态变化注册广播
		loginReceiver = new LoginStateReceiver();
		// The action string has the current session state appended, so this receiver only matches
		// broadcasts built with that same suffix.
		context.registerReceiver(loginReceiver, new IntentFilter(
				"登录。注销action" + UserPrefs.getInstance().getSessionState()));
		context.registerReceiver(uploadReceiver, new IntentFilter("uploading"));

		if (AppConfig.getInstance().isUploading())
			videoAdapter.setUploadProgress(uploadProgress);

		return rootView;
	}

	/**
	 * A null argument is allowed (the fans entry passes one). It clears the old highlight and
	 * leaves no radio selected.
	 */
	private void selectMenuButton(ExtRadioButton currentButton) {
		if (currentButton != null)
			currentButton.setSelectedBackground();

		if (selectedMenuButton != null && selectedMenuButton != currentButton) {
			selectedMenuButton.setNormalBackground();
		}
		selectedMenuButton = currentButton;
	}

	private void showMenu(int menuId) {
		loadingVideos = false;
		{
			// Before switching, the adapter's items are copied into a fresh list and stored back
			// into the page of the same type: type 0 into videosPage and type 2 into collectPage.
			// Items of type 1 are not kept.
			Page oldPage = videoAdapter.copyPage();
			ArrayList<IVideoItemInfo> items = new ArrayList<IVideoItemInfo>();
			items.addAll(oldPage.getItems());
			if (oldPage.getType() == 0) {
				videosPage.setItems(items);
			} else if (oldPage.getType() == 2) {
				collectPage.setItems(items);
			}
			videoAdapter.clearItems();
			videoAdapter.notifyDataSetChanged();
		}

		switch (menuId) {
		// Only the videos entry loads inside this grid. It shows the loading dialog, enables
		// pulling from both ends and starts a full local refresh.
		case R.id.local_video:
			currentMenu = LocalMenu.VIDEOS;
			videoGrid.a(videoAdapter);
			videoAdapter.setPage(videosPage, thumbnailLoader);
			emptyView.setText(R.string.load_local);
			emptyView.setVisibility(View.VISIBLE);
			Dialogs.showLoading(context, "加载中...");
			videoGrid
					.a(PullToRefreshBase.Mode.BOTH);
			fetchLocalVideos(true);
			videoAdapter.resetHeadClick();
			break;
		case R.id.local_shared:
			currentMenu = LocalMenu.SHARED;
			emptyView.setVisibility(View.GONE);
			// These entries leave the grid empty and open the user's personal page; the last
			// argument 0 to 3 selects shared, friend, idol or collect.
			AppHelper.openPersonalPageForResult(getActivity(), UserPrefs
					.getInstance().getGuid(), 0);
			break;
		case R.id.local_friend:
			currentMenu = LocalMenu.FRIEND;
			emptyView.setVisibility(View.GONE);
			AppHelper.openPersonalPageForResult(getActivity(), UserPrefs
					.getInstance().getGuid(), 1);
			break;
		case R.id.local_idol:
			currentMenu = LocalMenu.IDOL;
			emptyView.setVisibility(View.GONE);
			AppHelper.openPersonalPageForResult(getActivity(), UserPrefs
					.getInstance().getGuid(), 2);
			break;
		case R.id.local_collect:
			currentMenu = LocalMenu.COLLECT;
			emptyView.setVisibility(View.GONE);
			AppHelper.openPersonalPageForResult(getActivity(), UserPrefs
					.getInstance().getGuid(), 3);
			break;
		case R.id.header_fans:
			currentMenu = LocalMenu.FANS;
			emptyView.setVisibility(View.GONE);
			AppHelper.openFansPage(getActivity(), UserPrefs.getInstance()
					.getGuid());
			break;
		default:
			break;
		}
	}

	private VideoItemInfoLoadListener videoLoadListener;

	// 加载视频列表数据
	private void loadVideos(final boolean refresh) {
		emptyView.setVisibility(View.GONE);
		videoAdapter.stopAllPlayers();

		if (refresh == false) {
			videoGrid.postDelayed(new Runnable() {

				@Override
				public void run() {
					videoGrid.q();
				}
			}, 500);
		} else {
			if (loadingVideos) {
				videoGrid.post(new Runnable() {

					@Override
					public void run() {
						videoGrid.o();
					}
				});
			} else {
				loadingVideos = true;

				// The listener is built once and reused until LoginStateReceiver sets it to null,
				// so a new login gets a fresh item buffer.
				if (videoLoadListener == null) {
					videoLoadListener = new VideoItemInfoLoadListener() {
						// Items arrive one at a time through onGotVideoItem and collect here. They
						// reach the adapter only when a page finishes, or on error during a
						// refresh.
						ArrayList<IVideoItemInfo> pendingItems = new ArrayList<IVideoItemInfo>();

						@Override
						public void onStart() {
							// refresh() runs updateEmptyState. Under the shared menu with a
							// network, that calls loadVideos(true) again, which only posts to the
							// grid because loadingVideos is already true.
							refresh();
							pendingItems.clear();
						}

						@Override
						public void onFinish() {
							// Every callback checks the shared menu first, so results that arrive
							// after the user switched menus never touch the adapter.
							if (isSharedMenuSelected()) {
								loadingVideos = false;
								videoGrid.o();
							}
						}

						@Override
						public void onGetCount(int count) {
							sharedRadio.setBadgeCount(count);
						}

						@Override
						public void onError(String msg, boolean refresh) {
							Dialogs.dismissLoading();
							if (isSharedMenuSelected()) {
								onGetCount(0);
								loadingVideos = false;
								videoGrid.o();

								if (videoAdapter.getCount() <= 0) {
									updateEmptyState(false, true, msg);
									emptyView.setVisibility(View.VISIBLE);
								}

								// On a failed refresh, the adapter is replaced with whatever items
								// were buffered before the error, even if that is none.
								if (refresh) {
									videoAdapter.clearItems();
									if (pendingItems.size() > 0)
										videoAdapter.appendItems(pendingItems);
									videoAdapter.notifyDataSetChanged();
								}
							}
						}

						@Override
						public void onGetPageStart() {
						}

						@Override
						public void onGetPageFinish(boolean refresh) {
							Dialogs.dismissLoading();
							if (isSharedMenuSelected()) {
								loadingVideos = false;
								videoGrid.o();
								// A refresh page replaces the adapter contents. A later page is
								// appended. The buffer is emptied after it is handed over so items
								// are not added twice.
								if (refresh) {
									videoAdapter.clearItems();
								}

								if (pendingItems.size() > 0) {
									videoAdapter.appendItems(pendingItems);
									pendingItems.clear();
								}

								videoAdapter.notifyDataSetChanged();
								if (videoAdapter.getCount() <= 0) {
									emptyView.setVisibility(View.VISIBLE);
								} else {
									emptyView.setVisibility(View.GONE);
								}
							}
						}

						@Override
						public void onGotVideoItem(IVideoItemInfo videoItem) {
							pendingItems.add(videoItem);
						}

					};
				}

				MyVideoItems.getInstance().initlize(context, videoLoadListener,
						UserPrefs.getInstance().getGuid());
				MyVideoItems.getInstance().startGetPageVideos(false);
			}
		}
	}

	/**
	 * Reruns the empty-state logic as a normal refresh; it reloads the current menu when a network
	 * is present.
	 */
	protected final void refresh() {
		updateEmptyState(true, false, null);
	}

	// 网络或加载错误显示统一提示
	protected final void updateEmptyState(boolean noNetwork, boolean error,
			String msg) {
		// Network type 0 or an explicit error shows the message, with a default when msg is empty.
		// Otherwise the grid is shown and the current menu reloads: videos always with a
		// non-refresh fetch, shared only when noNetwork is true, which is then passed as the
		// refresh flag.
		if (AppHelper.getNetworkType(context) == 0
				|| error) {
			if (TextUtils.isEmpty(msg)) {
				msg = "获取数据失败！";
			}
			emptyView.setText(msg);
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
			videoGrid.setVisibility(View.VISIBLE);
			if (isVideosMenuSelected()) {
				fetchLocalVideos(false);
			} else if (noNetwork && isSharedMenuSelected()) {
				loadVideos(noNetwork);
			}
		}
	}

	@Override
	public void onPause() {
		// Stops audio and inline players and halts all three loaders. Only the thumbnail and idol
		// caches are flushed here.
		AudioPlayer.stop();
		videoAdapter.stopAllPlayers();
		thumbnailLoader.setStopLoading(true);
		thumbnailLoader.flushCache();
		idolHeadLoader.setStopLoading(true);
		idolHeadLoader.flushCache();
		userHeadLoader.setStopLoading(true);
		super.onPause();
	}

	@Override
	public void onResume() {
		// The settings badge reads "New" whenever either flag is set. It is checked on each
		// resume, so clearing a flag elsewhere hides it on the next return.
		if (AppConfig.getInstance().isFlagged() || AppSettings.isActive()) {
			badgeView.setText("New");
			badgeView.show();
		} else {
			badgeView.setText("");
			badgeView.hide();
		}

		userHeadLoader.setStopLoading(false);
		thumbnailLoader.setStopLoading(false);
		idolHeadLoader.setStopLoading(false);
		AppSettings.setNewLocalVideo(false);
		// The flag is cleared before the reload, so one login broadcast causes exactly one
		// refresh.
		if (needUserRefresh) {
			needUserRefresh = false;
			if (UserPrefs.getInstance().isLoggedIn())
				UserSession.openUserCenter(getActivity(), userInfoCallback,
						UserPrefs.getInstance().getGuid());
			refreshUserInfo();
		}

		if (videoAdapter != null) {
			// Redraws existing items on resume; an empty adapter is left as is.
			if (videoAdapter.getCount() != 0) {
				videoAdapter.refreshOnMain();

			}
		}

		super.onResume();
	}

	// 更新用户信息
	private void refreshUserInfo() {
		// Shared and collect items are dropped on each user refresh, so they are reloaded for
		// whichever account is now signed in.
		if (collectPage.getItems() != null) {
			collectPage.getItems().clear();
		}
		if (sharedPage.getItems() != null) {
			sharedPage.getItems().clear();
		}

		if (UserPrefs.getInstance().isLoggedIn()) {

			menuLayout.setVisibility(View.VISIBLE);

			vipImageView.setVisibility(View.VISIBLE);
			fansCountView.setVisibility(View.VISIBLE);
			addFanView.setVisibility(View.VISIBLE);
			summaryView.setVisibility(View.VISIBLE);
			likeCountView.setVisibility(View.VISIBLE);
			// The request is sent, and cached name, avatar and sex are shown at once;
			// userInfoCallback overwrites them when the reply arrives.
			UserSession.openUserCenter(getActivity(), userInfoCallback,
					UserPrefs.getInstance().getGuid());

			hintView.setVisibility(View.GONE);

			String pic = UserPrefs.getInstance().getAvstar();
			vipImageView.setVisibility(View.VISIBLE);
			if (TextUtils.isEmpty(pic) == false) {
				userHeadLoader.loadImage(pic, avatarView);
			}
			setNickname(UserPrefs.getInstance().getUserName());
			editButton.setVisibility(View.GONE);

			setSexIcon(UserPrefs.getInstance().getSex());
		} else {
			menuLayout.setVisibility(View.GONE);

			fansCountView.setVisibility(View.GONE);
			addFanView.setVisibility(View.GONE);
			likeCountView.setVisibility(View.GONE);
			summaryView.setVisibility(View.GONE);

			collectRadio.setBadgeCount(0);
			friendRadio.setBadgeCount(0);
			idolRadio.setBadgeCount(0);
			sharedRadio.setBadgeCount(0);
			vipImageView.setVisibility(View.GONE);

			hintView.setText(R.string.local_video_show_no_login_hintinfo);
			hintView.setVisibility(View.VISIBLE);
			avatarView.setImageResource(R.drawable.my_video_user_head_def);
			nickView.setText("未登录");
			nickView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			nickView.setVisibility(View.VISIBLE);
			editButton.setVisibility(View.VISIBLE);
			// When logged out, the grid can only be pulled from the start, and every menu except
			// videos is emptied with the no-login text.
			videoGrid
					.a(PullToRefreshBase.Mode.PULL_FROM_START);
			if (currentMenu != LocalMenu.VIDEOS) {
				videoAdapter.clearItems();
				videoAdapter.notifyDataSetChanged();

				emptyView.setText(R.string.nologindataerror);
				emptyView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onDestroy() {
		// Closes all three caches, cancels HTTP requests tied to the activity, and unregisters the
		// three receivers that onCreateView registered on the cached context.
		thumbnailLoader.closeCache();
		idolHeadLoader.closeCache();
		userHeadLoader.closeCache();
		HttpUtil.cancelRequests(getActivity());
		if (uploadReceiver != null) {
			context.unregisterReceiver(uploadReceiver);
		}
		if (deleteReceiver != null) {
			context.unregisterReceiver(deleteReceiver);
		}
		if (loginReceiver != null) {
			context.unregisterReceiver(loginReceiver);
		}

		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// The adapter switches its player view for the new configuration, and the menu row's
		// parent is laid out again.
		videoAdapter.togglePlayerView();
		menuLayout.getParent().requestLayout();
	}

	/**
	 * Registered once on the VideoStatusChecker singleton the first time local videos are fetched,
	 * then reused.
	 */
	VideoStatusChecker.CheckListener localMenuListener;
	/**
	 * Guards fetchLocalVideos the way loadingVideos guards loadVideos. It is released in
	 * showVideoList's posted runnable or in onFinish when the menu changed.
	 */
	private boolean loadingUserList;
	TaskExecutor.ProgressTask videoLoadTask;

	// 加载本地视频列表
	private void fetchLocalVideos(final boolean refresh) {
		// The adapter is pointed back at videosPage first, so isVideosMenuSelected holds when the
		// results arrive.
		videoAdapter.setPage(videosPage, thumbnailLoader);
		emptyView.setVisibility(View.GONE);
		videoAdapter.stopAllPlayers();

		if (refresh == false) {
			videoGrid.postDelayed(new Runnable() {

				@Override
				public void run() {
					videoGrid.q();
				}
			}, 300);
		} else {
			if (loadingUserList) {
				videoGrid.post(new Runnable() {

					@Override
					public void run() {
						videoGrid.o();
					}
				});
			} else {
				loadingUserList = true;

				if (localMenuListener == null) {
					localMenuListener = new VideoStatusChecker.CheckListener() {

						@Override
						public void onBatchChecked() {
							// Checks arrive in batches; each redraws the grid only while the
							// videos page is showing.
							if (isVideosMenuSelected()) {
								videoAdapter.refreshOnMain();
							}
						}

						@Override
						public void onAllChecked() {
							if (isVideosMenuSelected()) {
								if (videoAdapter.getCount() <= 0) {
									emptyView.setText(R.string.novideocreate);
									emptyView.setVisibility(View.VISIBLE);
								}
								videoGrid.o();
							}
						}

					};

					VideoStatusChecker.getInstance().setListener(
							localMenuListener);
				}

				if (videoLoadTask == null) {
					// Built once and reused. Each run replaces videoItems with a fresh list from
					// VideoListHandler and marks each item liked or not using ZanListStore, off
					// the main thread.
					videoLoadTask = new TaskExecutor.ProgressTask() {
						ArrayList<VideoItem> videoItems;

						@Override
						public void doInBackground() {
							videoItems = VideoListHandler.getInstance()
									.loadVideos(context);

							if (videoItems != null) {
								for (VideoItem item : videoItems) {
									item.setisAlreadyZan(ZanListStore
											.getInstance().isLiked(item));
								}
							}
						}

						@Override
						public void onFinish() {
							// A null result becomes an empty list, so the badge reads 0 and the
							// no-video text appears.
							if (videoItems == null)
								videoItems = new ArrayList<VideoItem>();
							setVideoCount(videoItems.size());
							Dialogs.dismissLoading();
							// If the user left the videos menu meanwhile, the list is not shown
							// and the guard is released here instead of in showVideoList.
							if (isVideosMenuSelected()) {
								showVideoList(videoItems);
								VideoStatusChecker.getInstance().checkVideos(
										context, videoItems);
							} else {
								loadingUserList = false;
							}

							if (videoItems.size() <= 0) {
								emptyView.setText(R.string.novideocreate);
								emptyView.setVisibility(View.VISIBLE);
							}
						}

					};
				}

				TaskExecutor.execute(videoLoadTask);
			}
		}
	}

	// 显示视频列表数据
	protected final void showVideoList(ArrayList<VideoItem> videos) {
		// Clears the grid, then appends a copy widened to IVideoItemInfo. The guard is released in
		// a post after the grid call, so a refresh that arrives before then only gets the short
		// posted path.
		videoAdapter.clearItems();
		videoAdapter.notifyDataSetChanged();
		ArrayList<IVideoItemInfo> items = new ArrayList<IVideoItemInfo>();
		items.addAll(videos);
		videoAdapter.appendItems(items);

		videoGrid.post(new Runnable() {

			@Override
			public void run() {
				videoGrid.o();
				loadingUserList = false;
				if (videoAdapter.getCount() <= 0) {
					emptyView.setText(R.string.novideocreate);
					emptyView.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	private final class LoginStateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Setting the listener to null makes the next loadVideos build a new one. The flag
			// defers the header reload to onResume.
			videoLoadListener = null;
			needUserRefresh = true;
		}
	}

	/**
	 * Sends the user center request only when logged in, then always returns to the videos menu,
	 * which reloads local videos.
	 */
	final void reloadAfterLogin() {
		if (UserPrefs.getInstance().isLoggedIn())
			UserSession.openUserCenter(getActivity(), userInfoCallback,
					UserPrefs.getInstance().getGuid());
		selectMenuButton(videoRadio);
		showMenu(R.id.local_video);
	}

	private void setVideoCount(int count) {
		videoRadio.setBadgeCount(count);
	}

	/**
	 * Both checks must agree. For example, currentMenu VIDEOS while the adapter still holds the
	 * type 2 collect page returns false.
	 */
	private boolean isVideosMenuSelected() {
		return currentMenu == LocalMenu.VIDEOS
				&& videoAdapter.getPageInfo().getType() == 0;
	}

	final boolean isSharedMenuSelected() {
		return (currentMenu == LocalMenu.SHARED && videoAdapter.getPageInfo()
				.getType() == 1);
	}

	public final void selectVideosMenu() {
		selectMenuButton(videoRadio);
		showMenu(R.id.local_video);
	}

	/**
	 * Extras default to type -1, onlyself true and count 0. A server delete updates only type 1
	 * (shared). A local delete edits videosPage. Anything else is treated as a favourite removal.
	 */
	private final class VideoDeleteReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			int type = intent.getIntExtra("type", -1);
			boolean onlyself = intent.getBooleanExtra("onlyself", true);
			int counts = intent.getIntExtra("count", 0);
			final String vid = intent.getStringExtra("vid");
			if (onlyself) {// 从服务器删除
				if (type == 1) {
					sharedRadio.setBadgeCount(counts);
					if (counts == 0) {
						emptyView.setVisibility(View.VISIBLE);
						emptyView.setText("暂未发布任何视频");
					} else {
						// A non-zero count with an empty grid triggers a full reload of the shared
						// list.
						if (videoAdapter.getCount() == 0) {
							loadVideos(true);
						}
					}

				}
				return;
			} else {// 本地删除
				boolean onlydelettelocal = intent.getBooleanExtra(
						"onlydelettelocal", true);
				if (onlydelettelocal) {

					// Only the first item with a matching vid is removed, and the loop breaks at
					// once after removing it. The badge is then set from the adapter count.
					ArrayList<IVideoItemInfo> videoItems = videosPage
							.getItems();
					if (videoItems != null && videoItems.size() != 0) {
						for (IVideoItemInfo videoItem : videoItems) {
							if (videoItem.getVid().equals(vid)) {
								videoItems.remove(videoItem);
								break;
							}
						}
						setVideoCount(videoAdapter.getCount());
					} else if (isVideosMenuSelected()) {
						setVideoCount(videoAdapter.getCount());
					}
					// The empty text depends on the broadcast count, not on the remaining list
					// size.
					if (counts == 0) {
						emptyView.setVisibility(View.VISIBLE);
						emptyView.setText(R.string.novideocreate);
					}
				} else {// 收藏的删除
					final VideoPlatform videoPlatform = VideoPlatform
							.valueBy(intent.getStringExtra("pingtai"));
					// Removes the first matching favourite from collectPage, then sends two
					// requests in the background, one per count.
					ArrayList<IVideoItemInfo> items = collectPage.getItems();
					if (items != null && items.size() != 0) {
						for (IVideoItemInfo videoItem : items) {
							if (videoItem.getVid().equals(vid)) {
								items.remove(videoItem);
								break;
							}
						}
					}

					TaskExecutor.execute(new Runnable() {

						@Override
						public void run() {
							final String userid = UserPrefs.getInstance()
									.getGuid();
							String result = FavoriteApi.sendFavoriteDelete(
									"http://api.example/openapi/user/myvideodel", vid);
							try {
								final SafeJsonObject json = new SafeJsonObject(
										result);
								// This reply counts as success when "result" is 1, and its
								// "videocounts" goes to the shared badge on the UI thread.
								if (1 == json.getInt("result")) {
									getActivity().runOnUiThread(
											new Runnable() {

												@Override
												public void run() {
													try {
														sharedRadio
																.setBadgeCount(json
																		.getInt("videocounts"));
													} catch (JSONException e) {
														e.printStackTrace();
													}
												}
											});

								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
					TaskExecutor.execute(new Runnable() {

						@Override
						public void run() {
							final String userid = UserPrefs.getInstance()
									.getGuid();
							String result = FavoriteApi.sendFavoriteDelete(
									"http://api.example/openapi/upfile/delfavorite", vid);
							try {
								final SafeJsonObject json = new SafeJsonObject(
										result);
								// This reply counts as success when "code" is 0, and its
								// "videocounts" goes to the collect badge.
								if (0 == json.getInt("code")) {
									getActivity().runOnUiThread(
											new Runnable() {

												@Override
												public void run() {
													try {
														collectRadio
																.setBadgeCount(json
																		.getInt("videocounts"));
													} catch (JSONException e) {
														e.printStackTrace();
													}
												}
											});

								} 
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});

				}
			}
		}

	}

	private Bitmap photoBitmap;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Logger2.log("--local-", requestCode + "....." + resultCode);
		// The action is handled only when request code and result code are both 20 and AppConfig
		// holds action info.
		if (requestCode == 20 && resultCode == 20
				&& AppConfig.getActionInfo() != null) {
			videoAdapter.handleActionInfo();
		}

		// 登录之后刷新界面
		if (requestCode == 15 || resultCode == 11) {
			reloadAfterLogin();
		}

		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 2:
				// The picked image path is sent to cropping; an empty path ends the flow with
				// nothing changed.
				String path = ImagePicker.getImagePath(context, data);
				if (!TextUtils.isEmpty(path)) {
					FileHelper.startCrop(getActivity(), path);
				}
				break;
			case 3:
				try {
					// The cropped bitmap is shown at once. Saving and uploading run in the
					// background, and the stored avatar URL is reloaded on the UI thread when the
					// upload succeeds.
					photoBitmap = ImagePicker.getCroppedBitmap(data);
					if (photoBitmap != null) {
						avatarView.setImageBitmap(photoBitmap);
						TaskExecutor.execute(new Runnable() {
							@Override
							public void run() {
								final String avatarPath = FileHelper
										.getAvatarFilePath();
								BitmapHelper.saveBitmap(photoBitmap,
										avatarPath);
								final LocalVideosFragment frgment = LocalVideosFragment.this;
								UserPrefs.getInstance().getUid();
								UserSession.uploadAvatar(avatarPath,
										new UserSession.AvatarCallback() {

											@Override
											public void onSuccess(
													String content) {
												frgment.getActivity()
														.runOnUiThread(
																new Runnable() {

																	@Override
																	public void run() {
																		frgment.userHeadLoader
																				.loadImage(UserPrefs
																						.getInstance()
																						.getAvstar(),
																						frgment.avatarView);
																	}
																});
											}

											@Override
											public void onFailure() {
												AppUtils.showMessage(
														frgment.context,
														"修改头像失败,稍后重试");
											}
										});
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 6:
				// Crops the camera output from the remembered file, or from the default camera
				// path if the field was not set.
				FileHelper.startCrop(getActivity(), cameraFile != null ? cameraFile.getAbsolutePath() : FileHelper.getCameraFilePath());
				break;
			}
		}
	}

	/**
	 * 0 shows the male icon; any other value, including unknown ones, shows the female icon.
	 */
	private void setSexIcon(int sex) {
		nickView.setVisibility(View.VISIBLE);
		if (sex == 0) {
			nickView.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.my_video_userinfo_sex_male, 0, 0, 0);
		} else {
			nickView.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.my_video_userinfo_sex_female, 0, 0, 0);
		}
	}

	private void setNickname(String nickname) {
		nickView.setVisibility(View.VISIBLE);
		nickView.setText(StringUtils.formatNickname(nickname));
	}

	/**
	 * Written by the background download in userInfoCallback and read here when the signature is
	 * tapped; empty means no clip.
	 */
	String audioUrl = null;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_summary:
			if (!TextUtils.isEmpty(audioUrl)) {
				AudioPlayer.play(context, audioUrl);
			}
			break;
		case R.id.header_fans:
			// Fans is not a radio, so no button is passed and the highlight is cleared.
			selectMenuButton(null);
			showMenu(R.id.header_fans);
			break;
		case R.id.header_add_fan:// 添加好友
			AppUtils.openAddFriend(getActivity());
			break;
		case R.id.local_to_setting:
			startActivity(new Intent(getActivity(), SettingActivity.class));
			getActivity().overridePendingTransition(0, 0);
			break;
		case R.id.local_video://视频
			selectMenuButton(videoRadio);
			showMenu(R.id.local_video);
			break;
		case R.id.local_shared://分享
			selectMenuButton(sharedRadio);
			showMenu(R.id.local_shared);
			break;
		case R.id.local_friend://好友
			selectMenuButton(friendRadio);
			showMenu(R.id.local_friend);
			break;
		case R.id.local_idol://偶像
			selectMenuButton(idolRadio);
			showMenu(R.id.local_idol);
			break;
		case R.id.local_collect://收藏
			selectMenuButton(collectRadio);
			showMenu(R.id.local_collect);
			break;
		}
	}
}
