/*
 * Acts as a splash screen that forwards to the welcome or main screen after a 1.5 second delay, or
 * on a skip tap. When started from a tapped push notification, it instead reads the notification's
 * custom JSON in onStart and routes it through shareListener. Depending on the push type, that
 * listener opens the main screen, fetches a video by fid into videoInfoCallback and shows it in a
 * dialog, or runs an update check on TaskExecutor whose result goes to UpdatePrompter. Most paths
 * end by finishing this activity.
 */
package com.landerix.kx;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.rd.dialog.Dialogs;
import com.rd.dialog.Logger2;
import com.rd.dialog.ShareCallbacks;
import com.rd.dialog.TaskExecutor;
import com.rd.dialog.VideoApi;
import com.rd.dialog.VideoInfoApi;
import com.rd.model.IVideoItemInfo;
import com.rd.model.ParseJsonUtils;
import com.rd.net2.SafeJsonObject;
import com.rd.net2.TextResponseHandler;
import com.landerix.kx.device.AppHelper;
import com.landerix.kx.device.UpdatePrompter;
import com.landerix.kx.model.AppSettings;
import com.landerix.kx.model.CallbackHub;
import com.landerix.kx.model.VideoItem;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LogoActivity extends Activity {

    protected Button skipButton;
    private UpdatePrompter updatePrompter;
    private com.landerix.kx.update.UpdateChecker updateChecker;
    private ImageView logoImage;

    /**
     * Handles the video-info request started from shareListener.onFailure. A loading dialog spans
     * the request, and a parsed video is shown in a dialog whose actions end the activity.
     */
    public TextResponseHandler videoInfoCallback = new TextResponseHandler() {

	// Set on failure so that onFinish also finishes the activity; reset in onStart for each new
	// request.
	private boolean hasFailed = false;

	@Override
	public void onStart() {
	    hasFailed = false;
	    Dialogs.showLoading(LogoActivity.this, "加载视频信息...");
	}

	@Override
	public void onFinish() {
	    Dialogs.dismissLoading();
	    if (hasFailed) {
		LogoActivity.this.finish();
	    }
	}

	@Override
	public void onFailure(Throwable error, String content) {
            Dialogs.showToast(LogoActivity.this, "", "加载视频失败！", Toast.LENGTH_SHORT);
	    hasFailed = true;
	    LogoActivity.this.finish();
	}

	@Override
	public void onSuccess(String content) {
	    // An empty body shows nothing and leaves the activity open, since hasFailed stays false.
	    if (!TextUtils.isEmpty(content)) {
		try {
		    SafeJsonObject data = new SafeJsonObject(content);
		    // The video is read from the response's data object; a null result or a JSONException
		    // is routed to onFailure, which shows a toast and finishes.
		    final IVideoItemInfo info = ParseJsonUtils
			    .ParseToVideoItem(data.getJSONObject("data"));

		    if (info != null) {
			Dialogs.showVideoDialog(LogoActivity.this,
				new View.OnClickListener() {
				    @Override
				    public void onClick(View v) {
					// Tapping the video records the open against its fid before opening its detail
					// page.
					VideoApi.recordPushOpen(info.getFid());
					AppHelper.openVideoDetail(
						LogoActivity.this,
						(VideoItem) info);
					LogoActivity.this.finish();
				    }
				}, info, new DialogInterface.OnClickListener() {
				    @Override
				    public void onClick(
					    DialogInterface dialog, int which) {
					// Only button index 1 shares the video; any button dismisses the dialog and
					// finishes.
					if (which == 1) {
					    AppHelper.shareVideoItem(LogoActivity.this, (VideoItem) info, null);
					}
					dialog.dismiss();
					LogoActivity.this.finish();
				    }
				});
		    } else {
			onFailure(null, null);
		    }

		} catch (JSONException e) {
		    e.printStackTrace();
		    onFailure(null, null);
		}
	    }
	};
    };

    /**
     * Leaves the splash for the welcome page when AppSettings asks for it, otherwise for the main
     * screen. It runs either when the delay posted in onCreate expires or at once from the skip
     * button.
     */
    final Runnable enterMainRunnable = new Runnable() {

	@Override
	public void run() {
	    Intent intent = new Intent(LogoActivity.this,
		    AppSettings.isShowWelcomePage() ? WelcomePageActivity.class
			    : MainActivity.class);
	    startActivity(intent);
	    overridePendingTransition(android.R.anim.fade_in,
		    android.R.anim.fade_out);

	    // A recommend-apk value of 1 advances to 2 only when the welcome page is not shown; other
	    // values are left unchanged.
	    if (!AppSettings.isShowWelcomePage()) { // 不需要显示欢迎界面
		if (AppSettings.getRecommendApk() == 1) {
		    AppSettings
			    .setRecommendApk(2);
		}
	    }

	    finish();
	}

    };

    private CallbackHub.HubListener videoInfoListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	setContentView(R.layout.activity_logo);

	skipButton = ((Button) findViewById(R.id.btnSkip));
	// The 1500 ms timer is posted on skipButton so that the same view can cancel it with
	// removeCallbacks in the skip handler, onStart and onBackPressed.
	skipButton.postDelayed(enterMainRunnable, 1500);
	skipButton.setVisibility(View.GONE);
	skipButton.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		// Cancelling first keeps the timer from starting a second activity after the immediate
		// run.
		skipButton.removeCallbacks(enterMainRunnable);
		enterMainRunnable.run();
	    }
	});

	logoImage = (ImageView) findViewById(R.id.ivlogo);
	logoImage.setVisibility(View.VISIBLE);

	updateChecker = new com.landerix.kx.update.UpdateChecker(this);
	updatePrompter = new UpdatePrompter(this, cancelListener);

	// The listener is created once per instance and registered with the CallbackHub singleton on
	// each onCreate.
	if (null == videoInfoListener) {
	    videoInfoListener = new CallbackHub.HubListener() {
	    };
	}
	CallbackHub.getInstance().setListener(videoInfoListener);
    }

    @Override
    protected void onStart() {
	super.onStart();
	// XGPushManager returns the click result when this start came from a tapped push notification,
	// and null otherwise, in which case the timed entry goes ahead.
	XGPushClickedResult click = XGPushManager.onActivityStarted(this);
	if (click != null) {

	    // 判断是否来自于信鸽的推送消息
	    logoImage.setVisibility(View.GONE);
	    String custom = click.getCustomContent();
	    // Only non-empty custom content cancels the timer; with empty content the logo is hidden
	    // but the timed entry still runs.
	    if (custom != null && custom.length() != 0) {
		skipButton.removeCallbacks(enterMainRunnable);
		try {
		    JSONObject json = new JSONObject(custom);
		    Logger2.log("...json....", custom);
		    // Routing by ptype: M opens the main screen; S, R and A fetch the video named by a
		    // non-empty fid; U runs an update check; any other value passes its result field to
		    // onProgress. A missing ptype or malformed JSON sends 0, which just finishes.
		    if (json.has("ptype")) {
			String ptype = json.optString("ptype");
			if ("M".equals(ptype)) {
			    shareListener.onStart();
			} else if ("S".equals(ptype) || "R".equals(ptype) || "A".equals(ptype)) {
			    if (!TextUtils.isEmpty(json.optString("fid"))) {
				shareListener.onFailure(json.optString("fid"));
			    }
			} else if ("U".equals(ptype)) {
			    shareListener.onSuccess();
			} else {
			    shareListener.onProgress(json.optInt("result", 0));
			}
		    } else {
			shareListener.onProgress(0);
		    }
		} catch (JSONException e) {
		    e.printStackTrace();
		    shareListener.onProgress(0);
		}
	    }
	}
    }

    private ShareCallbacks.ShareListener shareListener = new ShareCallbacks.ShareListener() {

	@Override
	public void onSuccess() {
	    checkUpdate();
	}

	@Override
	public void onProgress(int result) {
	    Logger2.log("other.....", "logoact...result...");
	    // A result of 1 opens the main screen with a marker extra; every result finishes the
	    // splash.
	    if(result == 1){
		Intent intent = new Intent(LogoActivity.this, MainActivity.class);
		intent.putExtra("点击通知栏。进入主界面", 1);
		startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in,
			android.R.anim.fade_out);
	    }
	    finish();
	}

	@Override
	public void onStart() {
	    AppHelper.openMainActivity(LogoActivity.this);
	    finish();
	}

	@Override
	public void onFailure(String fid) {
	    // The fid is sent to VideoInfoApi with videoInfoCallback, which shows the loading dialog
	    // and then the video dialog.
	    VideoInfoApi.requestVideoInfo(fid, videoInfoCallback);
	}

    };

    @Override
    public void onBackPressed() {
	// Cancelling the pending entry keeps the main or welcome screen from opening after the user
	// has backed out.
	skipButton.removeCallbacks(enterMainRunnable);
	super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
	// Nulling the prompter lets a still-running update check find null at its prompter check and
	// return without showing anything.
	updatePrompter = null;
	updateChecker = null;
	super.onDestroy();
    }

    protected final void checkUpdate() {
	// compares the local and server versions in the background and shows the result
	final com.landerix.kx.update.UpdateChecker checker = updateChecker;
	TaskExecutor.execute(new Runnable() {
	    @Override
	    public void run() {
		int status = 0;
		Map<String, String> result = checker.getUpdateInfo();
		String serverVersion = null;
		String downUrl = null;
		// Anything other than an ok requestState leaves status 0 and both server values null.
		if ("ok".equals(result.get("requestState"))) {
		    serverVersion = result.get("serverVersion");
		    downUrl = result.get("downUrl");
		    String localVersion = result.get("localVersion");

		    if (!serverVersion.equals(localVersion)) {
			if (!TextUtils.isEmpty(serverVersion)) {

			    // Worked example: local 1.2.3 and server 1.3.0 each split into three parts. The
			    // majors tie, local minor 2 is not above 3, and the third clause needs equal
			    // minors, so no clause holds and status becomes 1. Local 1.3.0 against server
			    // 1.2.9 matches the minor clause and keeps status 0.
			    String[] localVersion_sp = localVersion.split("\\.");
			    String[] serverVersion_sp = serverVersion
				    .split("\\.");
			    try {
				// 1 when the server version is newer than the local one
				if (serverVersion_sp.length != 0 && !((serverVersion_sp.length > 0 && Integer
					.valueOf(localVersion_sp[0]) > Integer
					.valueOf(serverVersion_sp[0]))
					|| (serverVersion_sp.length > 1
						&& Integer
							.valueOf(localVersion_sp[0]) == Integer
							.valueOf(serverVersion_sp[0]) && Integer
						.valueOf(localVersion_sp[1]) > Integer
						.valueOf(serverVersion_sp[1]))
					|| (serverVersion_sp.length > 2
						&& Integer
							.valueOf(localVersion_sp[0]) == Integer
							.valueOf(serverVersion_sp[0])
						&& Integer
							.valueOf(localVersion_sp[1]) == Integer
							.valueOf(serverVersion_sp[1]) && Integer
						.valueOf(localVersion_sp[2]) >= Integer
						.valueOf(serverVersion_sp[2])))) {
				    status = 1;
				}
			    } catch (Exception e) {
				e.printStackTrace();
			    }
			}
		    }
		}

		UpdatePrompter prompter = updatePrompter;
		if (prompter == null) {
		    return;
		}
		// Status 0 is passed to the prompter as 1, and status 1 as 2.
		if (status == 0) {
		    prompter.showUpdateStatus(1,
			    serverVersion, downUrl);
		} else {
		    prompter.showUpdateStatus(2, serverVersion,
			    downUrl);
		}
	    }
	});
    }

    /**
     * Given to UpdatePrompter in onCreate; cancelling its dialog ends the splash.
     */
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
	@Override
	public void onCancel(DialogInterface dialog) {
	    finish();
	}
    };
}
