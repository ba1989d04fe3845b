/*
 * Wraps one UpdateChecker built with the caller's cancel listener and forwards every status call
 * to it unchanged. The listener is the only difference from UpdateNotifier, which builds its
 * checker without one.
 */
package com.landerix.kx.device;

import android.content.Context;
import android.content.DialogInterface;

/**
 * The start screen's update dialogs, shown by {@link UpdateChecker}: 0 check failed, 1 up to
 * date, 2 new version (offers the download); cancelling any of them calls the listener.
 */
public final class UpdatePrompter {
    private final UpdateChecker dialogs;

    public UpdatePrompter(Context context, DialogInterface.OnCancelListener listener) {
        dialogs = new UpdateChecker(context, listener);
    }

    public void showUpdateStatus(int status, String latestVersion, String downloadUrl) {
        dialogs.showUpdateStatus(status, latestVersion, downloadUrl);
    }
}
