/*
 * Keeps app-wide settings in one shared instance backed by the "appconfig" preferences file. init
 * must run first: it saves the Context that checkDailyUpdate and setCrashHappened later use, and
 * it loads the rating flag, the crash flag and the last daily-update time. If the stored version
 * code differs from the installed one, the rating flag is rewritten to true before it is read.
 * Upload state lives only in memory, and turning uploading off clears the upload path.
 */
package com.rd.dialog;

import android.content.Context;
import android.content.SharedPreferences;

import com.rd.model.ActionInfo;

/**
 * 应用相关的配置
 * 
 */
public final class AppConfig {
	private Context context;

	private static ActionInfo actionInfo;
	private static int versionCode;
	// 上次更新version的时间
	private final static String updateTimeKey = "上次更新version的时间";
	private long lastUpdateTime = 0;
	private static boolean showRating = true;

	private static AppConfig instance;

	private boolean crashHappened;
	private boolean flagged = false;

	// 是否正在上传中
	private boolean uploading = false;
	private String uploadingFilePath;

	/**
	 * 保留单例
	 */
	private AppConfig() {
	}

	/**
	 * Creates the instance on the first call; later calls return that same object.
	 */
	public static AppConfig getInstance() {
		if (instance == null) {
			instance = new AppConfig();
		}

		return instance;
	}

	public static ActionInfo getActionInfo() {
		return actionInfo;
	}

	public static void setActionInfo(ActionInfo actionInfo) {
		AppConfig.actionInfo = actionInfo;
	}

	public final void init(Context context) {
		this.context = context;

		SharedPreferences settings = context.getSharedPreferences("appconfig",
				Context.MODE_PRIVATE);

		// Defaults to 0 when nothing is stored, so a first run counts as a version change unless
		// the installed code is also 0.
		versionCode = settings.getInt("code", 0);

		boolean update = versionCode != AppUtils
				.getVersionCode(this.context);
		if (update) {// 判断程序是否升级
			// 完全退出后重新启动时，判断程序是否已经更新
			SharedPreferences.Editor editor = this.context
					.getSharedPreferences("appconfig", Context.MODE_APPEND)
					.edit();
			editor.putBoolean("showpingfen", true);
			editor.commit();

			showRating = true;
		}

		// Read after the possible write above, so after an upgrade this is true even if the flag
		// had been stored as false.
		showRating = settings.getBoolean("showpingfen", true);
		crashHappened = settings.getBoolean("crashHappen", false);
		lastUpdateTime = settings.getLong(AppConfig.updateTimeKey, 0);
	}

	public final boolean checkDailyUpdate() {
		boolean isDailyUpdate = false;

		// 86400000 ms is 24 hours. A stored time of 0 passes at once, and each pass moves the time
		// to now, so the next true result comes a day later.
		if (lastUpdateTime < (System.currentTimeMillis() - 86400000)) {
			SharedPreferences.Editor editor = this.context
					.getSharedPreferences("appconfig", Context.MODE_PRIVATE)
					.edit();
			// 更新该时间
			lastUpdateTime = System.currentTimeMillis();
			editor.putLong(AppConfig.updateTimeKey, lastUpdateTime);
			editor.commit();

			isDailyUpdate = true;
		}

		return isDailyUpdate;
	}

	public final boolean isFlagged() {
		return flagged;
	}

	public final void setFlagged() {
		this.flagged = true;
	}

	public final boolean isUploading() {
		return uploading;
	}

	public final void setUploading(boolean uploading) {
		ErrorLogger.log("设置上传状态:" + uploading);
		this.uploading = uploading;
		if (!uploading) {
			ErrorLogger.log("clearUploadingFilePath:" + uploadingFilePath);
			uploadingFilePath = null;
		}
	}

	public final String getUploadingFilePath() {
		if (uploading) {
			return uploadingFilePath;
		} else {
			new IllegalStateException();
			return "";
		}
	}

	public final void setUploadingFilePath(String filePath) {
		this.uploadingFilePath = filePath;
		ErrorLogger.log("setUploadingFilePath：" + uploadingFilePath);
	}

	public final void setCrashHappened(boolean crashHappened) {
		// Persists the flag before updating the field so it survives a restart; needs init to have
		// set context first.
		SharedPreferences.Editor editor = this.context
				.getSharedPreferences("appconfig", Context.MODE_APPEND)
				.edit();
		editor.putBoolean("crashHappen", crashHappened);
		editor.commit();
		this.crashHappened = crashHappened;
	}

	public final boolean isCrashHappened() {
		return crashHappened;
	}

}
