/*
 * Shows one of three update dialogs on the thread that created the checker: showUpdateStatus
 * stores the latest version and download URL in fields, then posts a message whose what code picks
 * the dialog, and the Handler callback reads those fields when it runs. Choosing to download
 * starts UpdateService with an AppItem describing this app. Each dialog gets the optional cancel
 * listener.
 */
package com.landerix.kx.device;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.rd.dialog.Dialogs;
import com.rd.model.AppItem;
import com.landerix.kx.R;
import com.landerix.kx.update.UpdateService;

public final class UpdateChecker {

    private Context hostContext;
    private String downloadUrl;
    private String latestVersion;
    private DialogInterface.OnCancelListener cancelListener;

    public UpdateChecker(Context context) {
        hostContext = context;
    }

    public UpdateChecker(Context context, DialogInterface.OnCancelListener listener) {
        hostContext = context;
        cancelListener = listener;
    }

    /**
     * Created during construction with the constructing thread's Looper, so the checker must be
     * built on a thread that has one, typically the UI thread; codes other than 0, 1 and 2 show
     * nothing and return false.
     */
    private Handler dialogHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(android.os.Message msg) {
            Dialog dialog = null;
            switch (msg.what) {
                case 1: // 当前为最新版本
                    dialog = Dialogs.showTitledTwoButtonDialog(hostContext, "温馨提示", "当前为最新版本", "", null, "", null);
                    dialog.setOnCancelListener(cancelListener);
                    break;

                case 0: // 版本检测失败
                    dialog = Dialogs.showTitledTwoButtonDialog(hostContext, "温馨提示", "版本检测失败", "", null, "", null);
                    dialog.setOnCancelListener(cancelListener);
                    break;

                case 2: // 检测到新版本
                    dialog = Dialogs.showTwoButtonDialog(hostContext, "检测到新版本V" + latestVersion, "立即下载", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The download URL is read when the button is tapped, so a later
                            // showUpdateStatus call changes which file is fetched.
                            Intent updateService = new Intent(hostContext,UpdateService.class);
                            
                            AppItem appItem = new AppItem();
                            appItem.setAppIcon(R.drawable.apps_icon_self);
                            appItem.setDownloadUrl(downloadUrl); 
                            appItem.setName(hostContext.getString(R.string.app_name));
                            updateService.putExtra("appItem", appItem);
                            hostContext.startService(updateService);
                        }
                    }, "以后更新", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    dialog.setOnCancelListener(cancelListener);
                    break;
            }
            return dialog != null;
        }
    });

    /**
     * A second call before the first message is handled overwrites version and URL, so both
     * dialogs would show the newer values.
     */
    public final void showUpdateStatus(int msgwhat, String latestVersion, String downloadUrl) {
        this.latestVersion = latestVersion;
        this.downloadUrl = downloadUrl;
        Message msg = dialogHandler.obtainMessage(msgwhat);
        dialogHandler.sendMessage(msg);
    }

}
