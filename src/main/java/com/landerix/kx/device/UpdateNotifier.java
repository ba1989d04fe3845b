/*
 * Wraps one UpdateChecker built for the context without a cancel listener and passes each status
 * straight to it; the dialogs themselves come from UpdateChecker.
 */
package com.landerix.kx.device;

import android.content.Context;

/**
 * The settings screen's update dialogs, shown by {@link UpdateChecker}: 0 check failed, 1 up to
 * date, 2 new version (offers the download).
 */
public final class UpdateNotifier {
    private final UpdateChecker dialogs;

    public UpdateNotifier(Context context) {
        dialogs = new UpdateChecker(context);
    }

    public void showUpdateStatus(int status, String latestVersion, String downloadUrl) {
        dialogs.showUpdateStatus(status, latestVersion, downloadUrl);
    }
}
