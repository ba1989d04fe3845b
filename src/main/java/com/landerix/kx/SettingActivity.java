/*
 * Builds the settings screen from a main scroll of menu rows and a ViewFlipper content area. The
 * about and app-recommendation pages are swapped into that content area, and back navigation
 * returns to the main scroll before the activity finishes. onCreate wires every row, and several
 * rows open their screen only when UserPrefs reports a logged-in user, otherwise showing a prompt.
 * onResume refreshes the feedback-reply marker and the login caption each time the screen returns.
 * The version row hands an update check to TaskExecutor, which can set the AppConfig flag and
 * re-render the version caption. onStart invalidates the app list so its rows rebind.
 */
package com.landerix.kx;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.sharesdk.framework.ShareSDK;

import com.rd.activity.AddFriendActivity;
import com.rd.activity.PushSetting;
import com.rd.activity.XgManageActivity;
import com.rd.activity.YinSiActivity;
import com.rd.dialog.AppConfig;
import com.rd.dialog.AppUtils;
import com.rd.dialog.StringUtils;
import com.rd.dialog.TaskExecutor;
import com.rd.lib.ui.ExtButton;
import com.rd.login.UserDetailsActivity;
import com.rd.login.UserLogin;
import com.rd.model.AppItem;
import com.rd.model.VideoPlatform;
import com.rd.user.UserPrefs;
import com.landerix.kx.device.AppHelper;
import com.landerix.kx.device.UpdateNotifier;
import com.landerix.kx.model.AppSettings;
import com.landerix.kx.ui.HorizontalListView;
import com.landerix.kx.update.UpdateChecker;
import com.landerix.kx.update.UpdateService;

import java.util.ArrayList;
import java.util.Map;

public class SettingActivity extends BaseActivity {
	private ViewFlipper contentFlipper;
	private View mainScroll, contentLayout;

	private UpdateChecker updateChecker;
	private UpdateNotifier updateNotifier;

	/**
	 * Filled from the last successful update check and passed again when a later check fails, so
	 * they stay null until a check succeeds.
	 */
	private String serverVersion, downloadUrl;
	private RelativeLayout feedbackLayout, versionCheckLayout, aboutLayout,
			appsLayout;

	private TextView versionInfoText, titleText, loginText;
	private Button welcomeButton;
	private ExtButton nextButton, previousButton;
	private AppListAdapter appAdapter;

	private ArrayList<AppItem> apps;
	private ListView appsList;

	/**
	 * 0 stands for the settings page and 4 for the app recommendation page; getPageName gives only
	 * 4 its own name.
	 */
	private int currentPage = 0;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		updateChecker = new UpdateChecker(this);
		setContentView(R.layout.activity_setting);

		 contentLayout = findViewById(R.id.content_layout);
		 mainScroll = findViewById(R.id.scrollview);

		// Each item is keyed by its platform's ordinal; onSelected maps the reported position back
		// to a platform through VideoPlatform.valueOf and stores it.
		platformList = (HorizontalListView) findViewById(R.id.lvVideoPlatform);
		platformList.setItemLayout(R.layout.video_platform_list_item);
		platformList.addItem(VideoPlatform.IQIYI.ordinal(), R.drawable.iqiyi_icon, "");
		platformList.addItem(VideoPlatform.YOUKU.ordinal(), R.drawable.youku_icon, "");
		platformList.addItem(VideoPlatform.ALIOSS.ordinal(), R.drawable.rd_icon, "");

		platformList.setListener(new HorizontalListView.OnSelectListener() {
			
			@Override
			public boolean interceptSelect(boolean selected) {
				
				return false;
			}
			
			@Override
			public void onSelected(final int position, boolean selected) {
				// Deselection events are ignored; only a newly selected platform is saved to
				// AppSettings and logged with the item's caption.
				if(selected){
					AppSettings.setVideoPlatform(VideoPlatform.valueOf(position));
					recordEventWithLabel("选择视频平台",platformList.getSelectedCaption());
				}
			}
		});
		// Highlights the platform stored in AppSettings so the list opens on the current choice.
		platformList.selectPosition(AppSettings.getVideoPlatform().ordinal());
		
		platformList.selectPosition(AppSettings.getVideoPlatform().ordinal());
		loginText = (TextView) findViewById(R.id.setting_name);
		findViewById(R.id.tvUpload).setVisibility(View.GONE);
		ShareSDK.initSDK(this);

		// The recommended apps are loaded once into this list, which the adapter below reads
		// directly.
		apps = new ArrayList<AppItem>();
		AppItem.loadAllApps(apps);

		appAdapter = new AppListAdapter();
		appsList = (ListView) findViewById(R.id.lvAppsList);
		appsList.setAdapter(appAdapter);

		titleText = (TextView) findViewById(R.id.tvTitle);
		titleText.setText("设置");

		contentFlipper = (ViewFlipper) findViewById(R.id.vfContainer);

		feedbackLayout = (RelativeLayout) findViewById(R.id.llFeedback);
		feedbackLayout.setOnClickListener(menuClickListener);

		versionCheckLayout = (RelativeLayout) findViewById(R.id.llVerCheck);
		versionCheckLayout.setOnClickListener(menuClickListener);

		aboutLayout = (RelativeLayout) findViewById(R.id.llAbout);
		aboutLayout.setOnClickListener(menuClickListener);
		
		findViewById(R.id.lblacklist).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				// The blacklist, privacy, push-reminder and invite-friend rows share this gate:
				// without a logged-in user they show a prompt instead of opening their screen.
				if (UserPrefs.getInstance().isLoggedIn()) {
					Intent intent = new Intent(SettingActivity.this,
							KxBlackListActivity.class);
					startActivity(intent);
				} else {
					AppUtils.showMessage(SettingActivity.this, "亲,请登录后再查看黑名单");
					
				}

			}
		});

		appsLayout = (RelativeLayout) findViewById(R.id.llApps);
		appsLayout.setOnClickListener(menuClickListener);

		// Must be assigned before refreshVersionInfo runs, since that method writes straight into
		// this view.
		versionInfoText = (TextView) findViewById(R.id.tvVersionInfo);

		// setting activity有版本管理
		refreshVersionInfo();

		welcomeButton = (Button) findViewById(R.id.btnShowWelcomePage);
		welcomeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openUrl("http://v.youku.com/v_show/id_XNzc1MTQzNTUy.html");
			}
		});

		nextButton = (ExtButton) findViewById(R.id.btnNavigationNext);
		nextButton.setVisibility(View.INVISIBLE);

		previousButton = (ExtButton) findViewById(R.id.btnNavigationPrevious);
		previousButton.clearCompoundDrawables();
		previousButton.setBackgroundResource(R.drawable.public_title_bar_back);
		previousButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();

			}
		});
		findViewById(R.id.tvOfficalWebsite).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens whatever address the row itself displays, so the layout text
						// decides the target; openUrl adds the scheme if the text lacks it.
						TextView textView = (TextView) v;
						openUrl(textView.getText().toString());
					}
				});

		findViewById(R.id.tvOfficalSinaWeibo).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						openUrl("http://weibo.com/u/1000000000");
					}
				});

		((TextView) findViewById(R.id.tvVersion)).setText(String
				.format("V" + AppHelper.getVersionName(this)));
		// Created here and used only by checkVersionUpdate to report its outcome as a status code.
		updateNotifier = new UpdateNotifier(this);

		findViewById(R.id.llogin).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// 判断是否登陆
				final String uid = UserPrefs.getInstance().getUid();
				// A non-empty uid means a session exists, so the profile screen opens with the uid
				// and login type 5 and this activity finishes. Otherwise the login screen starts
				// with request code 1001 and this activity stays below it.
				if (!TextUtils.isEmpty(uid)) {
					Intent intent = new Intent(SettingActivity.this,
							UserDetailsActivity.class);
					intent.putExtra("uid", uid);
					intent.putExtra("登录类型", 5);
					startActivity(intent);
					finish();
				} else {
					Intent intent = new Intent(SettingActivity.this,
							UserLogin.class);
					intent.putExtra(
							"只登陆，然后退出到返回时的界面登录成功后finish()UserLogin",true);
					startActivityForResult(intent, 1001);
				}
			}
		});
		findViewById(R.id.lyinsi).setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				if (UserPrefs.getInstance().isLoggedIn()) {
					Intent intent = new Intent(SettingActivity.this,
							YinSiActivity.class);
					startActivity(intent);
				} else {
					AppUtils.showMessage(SettingActivity.this, "亲,请登录后再查看隐私设置");
				}
			}
		});
		findViewById(R.id.lxg).setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				if (UserPrefs.getInstance().isLoggedIn()) {
					Intent intent = new Intent(SettingActivity.this,
							XgManageActivity.class);
					startActivity(intent);
				} else {
					AppUtils.showMessage(SettingActivity.this, "亲,请登录后再查看推送提醒");
				}
			}
		});

		findViewById(R.id.latfriend).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if (UserPrefs.getInstance().isLoggedIn()) { 
					Intent intent = new Intent(SettingActivity.this, AddFriendActivity.class);
					intent.putExtra("从设置邀请好友", true);
					startActivity(intent);
				} else {
					AppUtils.showMessage(SettingActivity.this,"亲,请登录后再邀请好友");
				}
			}
		});
		// Unlike the rows above, push time settings open without a login check.
		findViewById(R.id.lpushtime).setOnClickListener(new OnClickListener() {
		
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(SettingActivity.this, PushSetting.class);
				startActivity(intent);
				
			}

			 
		});

	}

	/**
	 * Shows an update notice while the AppConfig flag is set, else the installed version name; it
	 * is called on create and after a check finds a newer version.
	 */
	private void refreshVersionInfo() {
		if (AppConfig.getInstance().isFlagged()) {
			versionInfoText.setText("有新版本可更新");
		} else {
			versionInfoText.setText(AppHelper.getVersionName(this));
		}
	}

	HorizontalListView platformList;

	@Override
	protected void onResume() {
		super.onResume();

		// Rebuilt on every resume. With a new reply pending, the arrow drawable is removed and red
		// text is shown; otherwise the text is cleared and the arrow restored, so the row switches
		// back when the flag clears.
		if (AppSettings.isActive()) {
			TextView textView = (TextView) findViewById(R.id.freeback_text);
			textView.setBackgroundResource(0);
			textView.setCompoundDrawables(null, null, null, null);
			textView.setTextColor(Color.RED);
			textView.setText("有新回复");
			textView.setTextSize(16);
		} else {
			TextView textView = (TextView) findViewById(R.id.freeback_text);
			textView.setText("");
			textView.setCompoundDrawablesWithIntrinsicBounds(null, null,
					getResources().getDrawable(R.drawable.config_item_btn_icon),
					null);
		}

		final String userName = UserPrefs.getInstance().getUserName();
		
		// Running in onResume means this caption updates after returning from the login or profile
		// screens: the formatted user name when logged in, else a login prompt.
		if (UserPrefs.getInstance().isLoggedIn()) {
			loginText.setText(StringUtils.formatName(userName));
			loginText.setTextColor(getResources().getColor(R.color.development_color_title_info));

		} else {
			loginText.setText("立刻登录");
			loginText.setTextColor(Color.BLACK);
		}
	}

	protected void openFeedback() {
		Intent intent = new Intent(this, UmengActivity.class);
		startActivity(intent);
	}

	/**
	 * The result map is read by its requestState, serverVersion, downUrl and localVersion keys;
	 * any requestState other than ok reports status 0.
	 */
	protected void checkVersionUpdate() {
		TaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				Map<String, String> map = updateChecker.fetchVersionMap();
				String requestState = map.get("requestState");
				if ("ok".equals(requestState)) {

					serverVersion = map.get("serverVersion");
					downloadUrl = map.get("downUrl");
					String localVersion = map.get("localVersion");
					boolean isUpToDate = UpdateChecker.isUpToDate(
							serverVersion, localVersion);

					// Status 1 (up to date) is reported only while the AppConfig flag is unset.
					// Otherwise a newer version exists: the flag is set, status 2 is reported, and
					// refreshVersionInfo shows the update notice.
					if (!AppConfig.getInstance().isFlagged() && isUpToDate) {
						updateNotifier.showUpdateStatus(1,
								serverVersion, downloadUrl);
					} else {
						AppConfig.getInstance().setFlagged();
						// Posting through the view runs refreshVersionInfo on the UI thread 100 ms
						// later, after the flag has been set.
						versionInfoText.postDelayed(new Runnable() {
							@Override
							public void run() {
								refreshVersionInfo();
							}
						}, 100);
						updateNotifier.showUpdateStatus(2,
								serverVersion, downloadUrl);
					}
				} else {
					updateNotifier.showUpdateStatus(0, serverVersion,
							downloadUrl);
				}
			}
		});
	}

	/**
	 * Hides the main scroll and shows flipper child 1; onBackPressed undoes this.
	 */
	protected void showAbout() {
		mainScroll.setVisibility(View.GONE);
		contentLayout.setVisibility(View.VISIBLE);
		contentFlipper.setDisplayedChild(1);
		titleText.setText("关于我们");
	}

	/**
	 * Same switch as showAbout but to child 2, with focusability set 100 ms later, after the flip.
	 */
	protected void showAppsRecommend() {
		mainScroll.setVisibility(View.GONE);
		contentLayout.setVisibility(View.VISIBLE);
		contentFlipper.setDisplayedChild(2);
		titleText.setText("应用推荐");
		contentFlipper.postDelayed(new Runnable() {
			@Override
			public void run() {
				contentFlipper.setFocusable(true);
			}
		}, 100);
		// currentPage changes between these two calls, so getPageName yields the settings name
		// before the switch and the recommendation name after it.
		onPageEnd();
		currentPage = 4;
		onPageStart();
	}

	/**
	 * Reads the outer apps list directly; getCount treats a null list as empty, while getItem and
	 * getView expect a position inside it.
	 */
	private final class AppListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return apps == null ? 0 : apps.size();
		}

		@Override
		public Object getItem(int position) {
			return apps.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View itemView = convertView;
			// Rows are recycled, so every field and the click listener are set again on each bind.
			if (itemView == null) {
				itemView = getLayoutInflater().inflate(R.layout.app_item, null);
			}

			ImageView itemAppIcon = (ImageView) itemView
					.findViewById(R.id.ivAppIcon);
			TextView itemAppTitle = (TextView) itemView
					.findViewById(R.id.tvAppName);
			TextView itemAppDescription = (TextView) itemView
					.findViewById(R.id.tvAppDescr);

			final Button itemDownloadBtn = (Button) itemView
					.findViewById(R.id.btnDownload);
			// Install state is read at bind time to pick the open or download background. The
			// installed branch also makes the button visible again, since a recycled row may carry
			// a button hidden by an earlier download click.
			final boolean isPackageInstalled = AppUtils.isPackageInstalled(
					getApplicationContext(), apps.get(position)
							.getPackageName());
			if (isPackageInstalled) {
				itemDownloadBtn
						.setBackgroundResource(R.drawable.app_recommend_open);
				itemDownloadBtn.setVisibility(View.VISIBLE);
			} else {
				itemDownloadBtn
						.setBackgroundResource(R.drawable.app_recommend_download);
			}
			itemAppIcon.setImageResource(apps.get(position).getAppIcon());
			itemAppTitle.setText(apps.get(position).getName());
			itemAppDescription.setText(apps.get(position).getDescription());
			itemDownloadBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Install state is checked again at click time, because the app may have been
					// installed or removed since this row was bound; once a download starts, the
					// button is hidden.
					boolean isInstalled = AppUtils.isPackageInstalled(
							getApplicationContext(), apps.get(position)
									.getPackageName());
					launchOrDownloadApp(apps.get(position), isInstalled);
					if (!isInstalled) {
						itemDownloadBtn.setVisibility(View.GONE);
					}
				}
			});
			return itemView;
		}
	}

	/**
	 * Forward animations are set before dispatch so a flip to a content page slides in from the
	 * right; rows are told apart by identity against the fields assigned in onCreate.
	 */
	private View.OnClickListener menuClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			contentFlipper.setOutAnimation(AnimationUtils.loadAnimation(
					SettingActivity.this, R.anim.activity_out_to_left));
			contentFlipper.setInAnimation(AnimationUtils.loadAnimation(
					SettingActivity.this, R.anim.activity_in_from_right));
			if (v == feedbackLayout) {
				openFeedback();
			} else if (v == versionCheckLayout) {
				checkVersionUpdate();
			} else if (v == aboutLayout) {
				showAbout();
			} else if (v == appsLayout) {
				showAppsRecommend();

			}
		}
	};

	@Override
	public void onBackPressed() {
		// A hidden main scroll means a content page is showing, so back returns to the settings
		// list instead of leaving.
		if (mainScroll.getVisibility() != View.VISIBLE) {
			contentFlipper.setInAnimation(AnimationUtils.loadAnimation(this,
					R.anim.activity_in_from_left));
			contentFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,
					R.anim.activity_out_to_right));
			// The about page, child 1, waits 100 ms before swapping visibility; other pages swap
			// at once.
			if (contentFlipper.getDisplayedChild() == 1) {
				contentFlipper.postDelayed(new Runnable() {
					@Override
					public void run() {
						mainScroll.setVisibility(View.VISIBLE);
						contentLayout.setVisibility(View.GONE);
					}
				}, 100);
			} else {
				mainScroll.setVisibility(View.VISIBLE);
				contentLayout.setVisibility(View.GONE);
			}
			titleText.setText("设置");
			nextButton.setVisibility(View.GONE);
		} else {
			// On the main list, back closes the activity with no exit animation.
			finish();
			overridePendingTransition(0, 0);
		}
	}

	@Override
	protected void onStart() {
		// Invalidating forces every row to rebind, which re-reads install state after returning
		// from another app.
		if (appAdapter != null) {
			appAdapter.notifyDataSetInvalidated();
		}
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	protected void openUrl(String urlString) {
		Intent intent = new Intent("android.intent.action.VIEW");
		if (!urlString.startsWith("http://")) {
			urlString = "http://" + urlString;
		}
		intent.setData(Uri.parse(urlString));
		startActivity(intent);
	}

	/**
	 * An installed app is started from its launch intent in a new task, cleared to its top and
	 * reset if needed; otherwise UpdateService is asked to download it.
	 */
	protected void launchOrDownloadApp(AppItem item, boolean isPackageInstalled) {
		if (isPackageInstalled) {
			Intent localIntent = new Intent();
			PackageManager pm = getPackageManager();
			localIntent = pm.getLaunchIntentForPackage(item.getPackageName());
			localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			startActivity(localIntent);
		} else {
			startDownload(this, item);
		}
	}

	/**
	 * Static and taking any Context, so a download starts without this activity; the AppItem
	 * travels as the appItem extra.
	 */
	public static void startDownload(Context context, AppItem item) {
		Intent intent = new Intent();
		intent.setClass(context, UpdateService.class);
		intent.putExtra("appItem", item);
		context.startService(intent);
	}

	@Override
	public String getPageName() {
		String pageName = "设置页";
		// Only page 4 has its own name; any other value, including 0, returns the settings page
		// name.
		switch (currentPage) {
		case 4:
			pageName = "应用推荐页";
			break;
		}
		return pageName;
	}



}
