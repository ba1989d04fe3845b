/*
 * Runs the app's main screen: a bottom bar of four tabs (dynamic, find, message, local) and a
 * capture button, with each tab swapping a fragment into one container. onCreate prepares storage
 * folders and the video database, measures free space, registers a media-mount receiver and opens
 * the find tab. Tab switches go through tabClickListener or showHomeTab, which call resetTabIcons,
 * then select and show, then highlightTab, so the old tab is dimmed before tabSelected moves. The
 * local and message badges are fed by a background update check, a listener set in onStart and
 * count broadcasts that are registered only between onResume and onPause. A second back press
 * within 2.5 seconds releases shared resources and exits.
 */
package com.landerix.kx;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.rd.dialog.AppConfig;
import com.rd.dialog.Dialogs;
import com.rd.dialog.StoragePaths;
import com.rd.dialog.StorageUtil;
import com.rd.dialog.StorageUtils;
import com.rd.dialog.TaskExecutor;
import com.rd.dialog.AppUtils;
import com.rd.model.AppItem;
import com.rd.net2.HttpUtil;
import com.landerix.kx.ui.StatusView;
import com.rd.ui.BadgeView;
import com.rd.user.PushCounter;
import com.rd.user.UserPrefs;
import com.landerix.kx.device.AppHelper;
import com.landerix.kx.model.AppSettings;
import com.landerix.kx.model.VideoItem;
import com.landerix.kx.update.UpdateChecker;
import com.landerix.kx.videolist.VideoListHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MainActivity extends CommentTotggleBaseActivity {
	private TextView dynamicTextView, menuFindTextView, messageTextView,
			localTextView, captureImageView;
	/**
	 * Set once in onCreate and true only when more than 200 MB is free; the capture button checks
	 * it before opening CreateActivity.
	 */
	private boolean hasStorageSpace;// 是否有足够的存储空间
	private BadgeView messageBadge;// 未读消息数量提示
	/**
	 * Index 0 is dynamic, 1 find, 2 message and 3 local, and selectTab leaves at most one entry
	 * true. Find starts out true, so the first click in onCreate dims find and then highlights it
	 * again.
	 */
	private boolean[] tabSelected = new boolean[] { false, true, false, false };
	/**
	 * Holds every fragment that showFragment has added, in order; showFragment detaches all of
	 * them before it attaches the next one.
	 */
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;
	/**
	 * The fragment shown last, compared by reference to skip repeat switches and to decide how a
	 * back press is handled.
	 */
	private Fragment currentFragment;
	private MenuDynamicFragment dynamicFragment;
	private MenuFindFragment findFragment;
	private LocalVideosFragment localVideosFragment;
	private KXNewMessageFragment messageFragment;
	private Resources resources;
	private BadgeHandler handler;
	/**
	 * Written on the TaskExecutor thread in onStart; the main thread learns the result through the
	 * handler message rather than by reading this field.
	 */
	private boolean updateAvailable;
	/**
	 * Uptime in milliseconds of the last back press that only showed the exit toast.
	 */
	private long lastBackPressTime;
	BadgeView localBadge;
	/** 更新包下载进度条 **/
	private ProgressBar downloadProgressBar;

	private ClearCountReceiver clearCountReceiver;
	private PushCountReceiver pushCountReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("MainActivity", "onCreate");
		ShareSDK.initSDK(this);
		// Storage paths are set up only once per process; later creations of this activity reuse
		// them.
		if (!StorageUtil.isInitialized()) {
			StoragePaths.init(getApplicationContext());
			File rootFolder = new File(StorageUtil.getRootPath());
			StorageUtil.ensureDir(rootFolder);
		}
		// Both branches end with releaseAll; init runs only when the handler has no databases yet.
		if (VideoListHandler.getInstance().databases.size() > 0) {
			VideoListHandler.getInstance().releaseAll();
		} else {
			VideoListHandler.getInstance().init(this);
			VideoListHandler.getInstance().releaseAll();
		}
		setContentView(R.layout.activity_kx_main_layout);
		// *********************** 判断sd卡是否有足够的存储空间 ************************//
		String path = StoragePaths.getDefaultPath();
		if (TextUtils.isEmpty(path)) {
			path = Environment.getExternalStorageDirectory().getPath();
		}
		// Free space is counted in MB, and the cast to long comes before the multiply so the
		// product cannot overflow int. For example, 4096-byte blocks × 100000 available =
		// 409600000 bytes → 390 MB. If the path can't be written, the size stays 0 and capture is
		// blocked.
		long sdAvailSize = 0;
		File file = new File(path);
		if (file.canWrite()) {
			StatFs statFs = new StatFs(path);
			sdAvailSize = (long) statFs.getBlockSize()
					* statFs.getAvailableBlocks() / 1024L / 1024L;
		}
		// The test is strictly greater, so exactly 200 MB counts as not enough.
		this.hasStorageSpace = sdAvailSize > 200L;

		IntentFilter intentFilters = new IntentFilter(
				Intent.ACTION_MEDIA_MOUNTED);
		intentFilters.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
		intentFilters.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		intentFilters.addAction(Intent.ACTION_MEDIA_REMOVED);
		intentFilters.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		intentFilters.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		// Media broadcasts carry file: URIs, and without this data scheme the filter would match
		// none of them.
		intentFilters.addDataScheme("file");
		registerReceiver(storageReceiver, intentFilters);
		// *****************************************************************//
		resources = getResources();
		fragmentManager = getSupportFragmentManager();

		dynamicTextView = (TextView) findViewById(R.id.tv_public_bottom_dynamic_text);
		dynamicTextView.setOnClickListener(tabClickListener);
		dynamicFragment = new MenuDynamicFragment();

		findFragment = new MenuFindFragment();
		localVideosFragment = new LocalVideosFragment();

		localTextView = (TextView) findViewById(R.id.tv_public_bottom_local_text);
		localTextView.setOnClickListener(tabClickListener);
		localBadge = new BadgeView(this, localTextView);
		localBadge.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources()
				.getInteger(2131427331));
		localBadge.resetMargins();

		fragmentTransaction = fragmentManager.beginTransaction();
		captureImageView = (TextView) findViewById(R.id.iv_public_bottom_video_capture_image);
		captureImageView.setOnClickListener(tabClickListener);

		menuFindTextView = (TextView) findViewById(R.id.tv_public_bottom_menu_find);
		menuFindTextView.setOnClickListener(tabClickListener);

		messageTextView = (TextView) findViewById(R.id.tv_public_bottom_message_text);
		messageTextView.setOnClickListener(tabClickListener);
		messageBadge = new BadgeView(this, messageTextView);
		messageBadge.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources()
				.getInteger(2131427331));
		messageBadge.resetMargins();
		messageFragment = new KXNewMessageFragment();

		// 默认切换到发现
		tabClickListener.onClick(menuFindTextView);

		handler = new BadgeHandler();
		// A leftover uploading flag is cleared only when the last run did not crash; after a crash
		// it stays set for this launch, and then the crash flag is reset.
		if (!AppConfig.getInstance().isCrashHappened()
				&& AppConfig.getInstance().isUploading()) {
			AppConfig.getInstance().setUploading(false);
		}
		// 重置发生异常退出标志
		AppConfig.getInstance().setCrashHappened(false);
		// Only one warning is shown, and an unmounted card takes priority over low space.
		if (!StorageUtils.isExternalStorageMounted()) {
			Dialogs.showToast(this, "快秀", "存储卡已卸载！", Toast.LENGTH_LONG);
		} else if (!hasStorageSpace) {
			Dialogs.showToast(this, "快秀", "存储卡空间不足，无法制作视频！",
					Toast.LENGTH_LONG);
		}
		// 判断是否需要推荐应用。
		if (AppSettings.getRecommendApk() == 2
				&& !AppUtils.isPackageInstalled(this, "com.rd.kx")) {
			// 弹出推荐安装应用
			Dialogs.showConfirmDialog(this, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Button 1 starts a download of the first entry that AppItem.loadAllApps fills
					// in; any other button only dismisses the loading dialog.
					switch (which) {
					case 1:// 下载
						ArrayList<AppItem> items = new ArrayList<AppItem>();
						AppItem.loadAllApps(items);
						SettingActivity.startDownload(MainActivity.this,
								items.get(0));
						break;

					default:
						Dialogs.dismissLoading();
						break;
					}

				}
			});
			// The prompt needs the setting to be exactly 2, so moving it to 10 means the dialog
			// shows only once.
			AppSettings.setRecommendApk(10);
		}

		clearCountReceiver = new ClearCountReceiver();
		pushCountReceiver = new PushCountReceiver();

		// ******************************接收外部跳转过来的请求
		int requestcode = getIntent().getIntExtra(
				"点击通知栏。进入主界面", -1);
		// A launch whose extra equals 1 opens the message tab; with the default of -1, find stays
		// selected.
		if (1 == requestcode) {
			showHomeTab();
		}
		// ****************************************
	}

	/**
	 * Both receivers only recompute the message badge. They are registered in onResume and
	 * unregistered in onPause, so they refresh it only while the screen is in the foreground.
	 */
	private final class ClearCountReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			refreshBadge();
		}

	}

	private final class PushCountReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			refreshBadge();
		}

	}

	/**
	 * An index outside 0..3 clears every flag, and getSelectedTab then returns -1.
	 */
	private void selectTab(int index) {
		for (int i = 0; i < tabSelected.length; i++) {
			if (i == index) {
				tabSelected[i] = true;
			} else {
				tabSelected[i] = false;
			}
		}
	}

	/**
	 * Returns the first selected index, or -1 when none is set, which both icon switches treat as
	 * a no-op.
	 */
	private int getSelectedTab() {
		int index = -1;
		for (int i = 0; i < tabSelected.length; i++) {
			if (tabSelected[i]) {
				index = i;
				break;
			}
		}

		return index;
	}

	/**
	 * Applies the pressed icon and highlight colour to the tab held in tabSelected. The capture
	 * button never changes the selection, so after it is tapped the previously selected tab is
	 * highlighted again.
	 */
	private void highlightTab() {
		switch (getSelectedTab()) {
		case 0:
			dynamicTextView.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.public_bottom_dynamic_p, 0, 0);
			dynamicTextView.setTextColor(resources.getColor(2131099657));
			break;
		case 2:
			messageTextView.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.public_bottom_message_p, 0, 0);
			messageTextView.setTextColor(resources.getColor(2131099657));
			break;
		case 1:
			menuFindTextView.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.menu_find_p, 0, 0);
			menuFindTextView.setTextColor(resources.getColor(2131099657));
			break;
		case 3:
			localTextView.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.public_bottom_local_p, 0, 0);
			localTextView.setTextColor(resources.getColor(2131099657));
			break;
		}
	}

	/**
	 * Gives the selected tab its normal icon and colour. It must run before selectTab moves the
	 * index, or the old tab would keep its pressed look.
	 */
	private void resetTabIcons() {
		switch (getSelectedTab()) {
		case 0:
			dynamicTextView.setCompoundDrawablesWithIntrinsicBounds(null,
					resources.getDrawable(R.drawable.public_bottom_dynamic_n),
					null, null);
			dynamicTextView
					.setTextColor(resources.getColor(2131099879));
			break;
		case 2:
			messageTextView.setCompoundDrawablesWithIntrinsicBounds(null,
					resources.getDrawable(R.drawable.public_bottom_message_n),
					null, null);
			messageTextView
					.setTextColor(resources.getColor(2131099879));
			break;
		case 1:
			menuFindTextView.setCompoundDrawablesWithIntrinsicBounds(null,
					resources.getDrawable(R.drawable.menu_find_n), null, null);
			menuFindTextView
					.setTextColor(resources.getColor(2131099879));
			break;
		case 3:
			localTextView.setCompoundDrawablesWithIntrinsicBounds(null,
					resources.getDrawable(R.drawable.public_bottom_local_n),
					null, null);
			localTextView
					.setTextColor(resources.getColor(2131099879));
			break;
		}
	}

	/**
	 * <div>Description: 显示Fragment</div>
	 * 
	 * @param fragment
	 */
	private synchronized void showFragment(Fragment fragment) {
		// Fragments are tagged with the string of their hashCode. On the first show a fragment is
		// added and recorded in fragments; later shows attach the instance the manager already
		// holds. Detaching the others keeps them in the manager. commitAllowingStateLoss lets a
		// switch go through after state has been saved, and executePendingTransactions applies it
		// before the method returns, so currentFragment and the container agree.
		if (fragment != currentFragment) {
			fragmentTransaction = fragmentManager.beginTransaction();
			for (Fragment fragmentItem : fragments) {
				if (!fragmentItem.isDetached()) {
					fragmentTransaction.detach(fragmentItem);
				}
			}
			Fragment fragmentT = fragmentManager.findFragmentByTag(String
					.valueOf(fragment.hashCode()));
			if (fragmentT == null) {
				fragmentTransaction.add(R.id.main_ui_container_framelayout,
						fragment, String.valueOf(fragment.hashCode()));
				fragments.add(fragment);
			} else {
				fragmentTransaction.attach(fragmentT);
			}
			currentFragment = fragment;
			fragmentTransaction.commitAllowingStateLoss();
			fragmentManager.executePendingTransactions();
		}
	}

	private View.OnClickListener tabClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Runs while tabSelected still names the old tab, so that tab is the one dimmed.
			resetTabIcons();
			switch (v.getId()) {
			/**
			 * 拍摄，
			 */
			case R.id.iv_public_bottom_video_capture_image:
				// 切换到拍摄制作菜单选择界面
				if (!StorageUtils.isExternalStorageMounted()) {
					Dialogs.showToast(MainActivity.this, "快秀", "存储卡已卸载！",
							Toast.LENGTH_LONG);
					break;
				}
				if (!hasStorageSpace) {
					Dialogs.showToast(MainActivity.this, "快秀",
							"存储卡空间不足，无法制作视频！", Toast.LENGTH_LONG);
					break;
				}

				// While an upload is flagged, a notice dialog takes the place of the capture
				// screen.
				if (AppConfig.getInstance().isUploading()) {
					Dialogs.showTitledTwoButtonDialog(MainActivity.this,
							"温馨提示", "正在上传视频...\n请等待视频上传完成后制作", "", null, "", null);
				} else {
					Intent intent = new Intent();
					intent.setClass(MainActivity.this, CreateActivity.class);
					MainActivity.this.startActivity(intent);
					overridePendingTransition(R.anim.share_slide_up_in,
							R.anim.alpha_out);
				}
				break;
			/**
			 * 动态，
			 */
			case R.id.tv_public_bottom_dynamic_text:
				showFragment(dynamicFragment);
				selectTab(0);
				break;
			/**
			 * 发现，
			 */
			case R.id.tv_public_bottom_menu_find:
				showFragment(findFragment);
				selectTab(1);
				break;
			/**
			 * 消息，
			 */
			case R.id.tv_public_bottom_message_text:
				showMessageTab();
				break;
			/**
			 * 本地，
			 */
			case R.id.tv_public_bottom_local_text:
				selectTab(3);
				showFragment(localVideosFragment);
				// 没有更新就清除小红点
				if (!AppConfig.getInstance().isFlagged()
						&& !AppSettings.isActive()) {
					// The badge is cleared only when neither the update flag nor the active flag
					// is set; otherwise the "New" badge stays.
					localBadge.setText("");
					localBadge.hide();
				}
				break;

			default:
				break;
			}
			highlightTab();
		}
	};

	// 存储卡广播接收
	private BroadcastReceiver storageReceiver = new BroadcastReceiver() {
		// Set after a sync succeeds, so later mount broadcasts to this receiver do nothing.
		boolean synced = false;

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Only a MOUNTED broadcast does anything, and only while at most one storage path is
			// known. If a fresh init finds a second path, the directories are prepared, the video
			// database is opened again and synced is set.
			if (StoragePaths.getStoragePaths().size() <= 1) {
				if (!synced) {
					if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
						// SD卡挂载中...
						if (StoragePaths.getStoragePaths().size() <= 1) {
							StoragePaths.init(context);

							if (StoragePaths.getStoragePaths().size() > 1) {
								// 同步数据到外部存储器卡上
								Dialogs.showToast(context, "", "正在同步数据,请稍后...",
										Toast.LENGTH_SHORT);
								/* 初始化存储目录 */
								if (!StorageUtil.isInitialized()) {
									StorageUtil.prepareStorage(context, 1);
								}
								VideoListHandler.getInstance().init(context);
								VideoListHandler.getInstance().releaseAll();
								Dialogs.showToast(context, "", "数据同步已完成！",
										Toast.LENGTH_SHORT);
								synced = true;
							}

						}
					}
				}
			}

		}
	};

	@Override
	protected void onStart() {
		// The check runs on a TaskExecutor thread and posts what 0 (newer version) or 1 (none) to
		// handler, so the badge is changed on the main thread. The AppConfig flag is set first so
		// that onResume and the local tab can see it later.
		if (AppConfig.getInstance().checkDailyUpdate()) {// 检查更新
			TaskExecutor.execute(new Runnable() {

				@Override
				public void run() {
					Map<String, String> map = new UpdateChecker(MainActivity.this)
							.check();
					if (map.get("requestState").equals("ok")) {
						updateAvailable = UpdateChecker.isNewerVersion(
								map.get("serverVersion"),
								map.get("localVersion"));
					} else {
						updateAvailable = false;
					}
					if (updateAvailable) {// 有新的版本
						AppConfig.getInstance().setFlagged();
						handler.sendMessage(handler.obtainMessage(0));
					} else {
						handler.sendMessage(handler.obtainMessage(1));
					}
				}
			});
		}

		// push唤醒
		VideoItem item = (VideoItem) getIntent().getParcelableExtra(
				"intent_extra_key_video_item");
		// The video opens only while the push flag is set, and clearing the flag first stops a
		// later onStart with the same intent from opening it again.
		if (null != item) {
			if (AppSettings.isPushServe()) {
				AppSettings.clearPushServe();
				AppHelper.openVideoDetail(this, item);
			}
		}

		// 判断反馈，如果有新的反馈，就显示New
		feedback = new com.umeng.fb.aux_2(this);
		feedbackHelper = feedback.a();
		try {
			feedback = new com.umeng.fb.aux_2(this);
			feedbackHelper = feedback.a();
			// A listener is installed only when none is pending. Both callbacks reset the field,
			// so the next onStart can register a fresh one.
			if (feedbackListener == null) {
				feedbackListener = new com.umeng.fb.AUx.com2.nul() {

					@Override
					public void a(List<com.umeng.fb.AUx.com4> arg0) {
						feedbackListener = null;
						// A non-empty list marks the active flag and shows "New" on the local
						// badge after 1.5 s.
						if (arg0 != null && arg0.size() > 0) {

							// 稍微延迟一下再显示
							new Handler().postDelayed(new Runnable() {

								@Override
								public void run() {
									AppSettings.setActive(true);
									localBadge.setText("New");
									localBadge.show();
								}
							}, 1500);
						}

					}

					@Override
					public void a() {
						feedbackListener = null;
					}
				};

				feedbackHelper.a(feedbackListener);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onStart();
	}

	/**
	 * Created in onCreate on the main thread, so messages are handled there. what 0 always shows
	 * NEW; what 1 shows it only if the active flag is set and hides it otherwise.
	 */
	@SuppressLint("HandlerLeak")
	private final class BadgeHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:// 有更新
				localBadge.setText("NEW");
				localBadge.show();
				break;
			case 1:// 无更新
				if (AppSettings.isActive()) {
					localBadge.setText("NEW");
					localBadge.show();
				} else {
					localBadge.setText("");
					localBadge.hide();
				}
				break;
			default:
				break;
			}
		}

	}

	@Override
	protected void onResume() {
		// Paired with the unregisters in onPause; both receivers are registered again each time
		// the screen resumes.
		registerReceiver(clearCountReceiver, new IntentFilter("点击msg中选项,清除对应的count"));
		registerReceiver(pushCountReceiver, new IntentFilter("tuisongcountreceiver"));
		refreshBadge();
		// Follows the same two flags as the local tab click, so the badge is right after returning
		// from another screen.
		if (!AppConfig.getInstance().isFlagged() && !AppSettings.isActive()) {
			localBadge.setText("");
			localBadge.hide();
		} else {
			localBadge.setText("New");
			localBadge.show();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		unregisterReceiver(clearCountReceiver);
		unregisterReceiver(pushCountReceiver);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// unregisterStorageReceiver nulls the field, so after a back-press exit has already
		// unregistered it, this call does nothing.
		unregisterStorageReceiver();
	}

	@Override
	protected final String getPageName() {
		return "快秀首页";
	}

	private void unregisterStorageReceiver() {
		if (storageReceiver != null) {
			unregisterReceiver(storageReceiver);
			storageReceiver = null;
		}
	}

	/**
	 * better do it in the UI thread
	 **/
	public final void showDownloadProgress(int begin, int max) {
		// The bar is looked up once and cached; hideDownloadProgress shares the same lazy lookup.
		if (downloadProgressBar == null)
			downloadProgressBar = (ProgressBar) findViewById(R.id.pb_Apk_Download);
		downloadProgressBar.setVisibility(View.VISIBLE);
		downloadProgressBar.setMax(max);
		downloadProgressBar.setProgress(begin);
	}

	/** The older home page, when this screen hosts one. */
	public final KXNewHomeFragment getHomeFragment() {
		// Returns the first KXNewHomeFragment the manager holds, or null when there is none.
		for (Fragment fragment : getSupportFragmentManager().getFragments()) {
			if (fragment instanceof KXNewHomeFragment) {
				return (KXNewHomeFragment) fragment;
			}
		}
		return null;
	}

	public final StatusView getStatusView() {
		return (StatusView) findViewById(R.id.main_status_view);
	}

	public final void hideDownloadProgress() {
		if (downloadProgressBar == null)
			downloadProgressBar = (ProgressBar) findViewById(R.id.pb_Apk_Download);
		// Resets to 0 out of 100 before hiding, so a later show starts clean.
		downloadProgressBar.setMax(100);
		downloadProgressBar.setProgress(0);
		downloadProgressBar.setVisibility(View.GONE);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// 判断是否要跳转到本地
		if (intent.getBooleanExtra("goto_local", false)) {
			// 如果当前就是显示本地项目的，请刷新列表
			if (tabSelected[3]) {
				// When local is already selected, only its list is refreshed; otherwise the click
				// listener runs so the icons and the fragment switch together.
				localVideosFragment.selectVideosMenu();

			} else {
				tabClickListener.onClick(localTextView);
			}
		} else if (1 == intent.getIntExtra(
				"点击通知栏。进入主界面", -1)) {
			showHomeTab();

		} else {
			// Any other new intent is taken as a video-detail request, with whatever the extra
			// holds.
			AppHelper.openVideoDetail(
					this,
					(VideoItem) intent
							.getParcelableExtra("intent_extra_key_video_item"));
		}
		super.onNewIntent(intent);
	}

	/**
	 * Opens the message tab using the same reset, select and highlight order as the click
	 * listener.
	 */
	private void showHomeTab() {
		resetTabIcons();
		showMessageTab();
		highlightTab();
	}

	private void showMessageTab() {
		selectTab(2);
		showFragment(messageFragment);
	}

	/** 返回键退出 **/
	@Override
	public void onBackPressed() {
		// 判断评论面板是否已处理返回键
		if (!dismissCommentPanel()) {
			// Set when the dynamic or find fragment reports it can go back; the press is then
			// taken, and this method does nothing more.
			boolean ret = false;
			if (null != currentFragment) {
				if (currentFragment == dynamicFragment) {// 动态
					if (dynamicFragment.canGoBack()) {// 可以返回上一步
						ret = true;
					}
				} else if (currentFragment == findFragment) {// 发现
					if (findFragment.canGoBack()) {// 可以返回上一步
						ret = true;
					}
				}
			}
			// 当前不可以返回上一步，才执行
			if (!ret) {
				// The first press stores the time and shows a toast. With presses at 1000 ms and
				// 3000 ms, the gap of 2000 is under 2500, so the app exits; at 1000 and 4000 the
				// second press only stores the new time.
				if (SystemClock.uptimeMillis() - lastBackPressTime < 2500L) {
					// 退出快秀
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Already on the UI thread, so this runs before super.onBackPressed.
							// It unregisters the receiver, records the page name, shuts down the
							// HTTP clients, clears temp, closes the database and then calls
							// exitApp.
							unregisterStorageReceiver();

							// 退出
							AppSettings.setPageName("退出");

							// 关闭http客户端
							HttpUtil.shutdownClients();
							// 清除临时文件下面的文件
							StorageUtil.clearFolder("temp");
							// 关闭数据库
							VideoListHandler.getInstance().close();
							AppEntry.exitApp(getApplicationContext(), false);
							// 这里只是通知垃圾收集器，不一定能够回收
							System.gc();
						}
					});
					super.onBackPressed();

				} else {
					lastBackPressTime = SystemClock.uptimeMillis();
					Toast.makeText(this, "再次返回，退出快秀",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	private void refreshBadge() {
		// 此处设置badge
		if (UserPrefs.getInstance().isLoggedIn()) {
			// Adds the discuss, fans and like counts and shows them up to 9. For example, 3 + 5 +
			// 4 = 12 shows "9+". The badge is hidden when the total is zero or the user is not
			// logged in.
			int cnt = PushCounter.getInstance().getDiscussCount()
					+ PushCounter.getInstance().getFansCount()
					+ PushCounter.getInstance().getLikeCount();
			if (cnt > 0) {
				final String str = String.valueOf(cnt);
				messageBadge.setText(cnt > 9 ? "9+" : str);
				messageBadge.show();
			} else {
				messageBadge.hide();
			}
		} else {
			messageBadge.hide();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are passed on only to the local or find fragment, depending on the selected tab;
		// for other tabs only super sees them.
		if (tabSelected[3]) {
			localVideosFragment.onActivityResult(requestCode, resultCode, data);
		} else if (tabSelected[1]) {
			findFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	// 友盟三方--->
	private com.umeng.fb.aux_2 feedback;
	/**
	 * Set from feedback.a() in onStart and used there to register feedbackListener.
	 */
	private com.umeng.fb.AUx.com2 feedbackHelper;
	com.umeng.fb.AUx.com2.nul feedbackListener;

	// <----友盟三方
}
