/*
 * Shows the long-style toast for Dialogs.showToastDefault. Its run method executes on a
 * TaskExecutor pool thread and only posts the work to Dialogs.mainHandler. The main-thread part
 * mirrors Dialogs.showToast, but shares Dialogs.longToastRef and longToastLock with
 * Dialogs.layoutLongToast.
 */
package com.rd.dialog;

import android.content.Context;
import android.os.Build;
import android.widget.Toast;

import java.lang.ref.SoftReference;

final class LongToastTask implements Runnable {
	final Context context;
	final String title;
	final String message;
	final int duration;

	LongToastTask(Context mContext, String mTitle, String mMessage) {
		this.context = mContext;
		this.title = mTitle;
		this.message = mMessage;
		// Fixed at 1000 for every long toast; callers cannot change it.
		this.duration = 1000;
	}

	@Override
	public void run() {
		Dialogs.mainHandler.post(new Runnable() {
			@Override
			public void run() {
				synchronized (Dialogs.longToastLock) {
					if (Dialogs.longToastRef != null) {
						if (Build.VERSION.SDK_INT < 14
								&& Dialogs.longToastRef.get() != null) {
							Dialogs.longToastRef.get().cancel();
						}
						// A live toast is reused with a new view; a cleared or absent one is
						// replaced first, because layoutLongToast reads the referent.
						if (Dialogs.longToastRef.get() != null) {
							Dialogs.layoutLongToast(context, title, message, duration);
						} else {
							try {
								Toast toast = Toast.makeText(context, message,
										duration);
								Dialogs.longToastRef = new SoftReference<Toast>(toast);
								Dialogs.layoutLongToast(context, title, message,
										duration);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} else {
						try {
							Toast toast = Toast.makeText(context, message,
									duration);
							Dialogs.longToastRef = new SoftReference<Toast>(toast);
							Dialogs.layoutLongToast(context, title, message, duration);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (Dialogs.longToastRef.get() != null) {
						Dialogs.longToastRef.get().show();
					}
				}
			}
		});

	}

}
