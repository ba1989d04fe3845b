/*
 * Static helpers that build and show the library's dialogs and toasts, each wrapping one dialog
 * class with a fixed set of options. Most methods create a new dialog on each call and return it
 * to the caller. The loading dialog is different: it is one shared instance in a static field,
 * which showLoadingDialog creates or reuses and dismissLoading clears. Toasts go through two hops,
 * first to a TaskExecutor pool thread and then to the main-thread handler. Each toast kind reuses
 * one soft-referenced Toast under its own lock and gets a freshly inflated custom layout every
 * time.
 */
package com.rd.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.rd.model.IVideoItemInfo;
import com.rd.ui.LoadingDialog;
import com.rd.ui.ProgressDialog;
import com.landerix.lib.R;

import java.lang.ref.SoftReference;

public final class Dialogs {

	public static LoginPromptDialog showPromptDialog(Context context,
			DialogInterface.OnClickListener listener) {
		LoginPromptDialog dialog = new LoginPromptDialog(context, listener);
		dialog.show();
		return dialog;
	}

	public static void showVideoDialog(Context context,
			View.OnClickListener listener, IVideoItemInfo tmp,
			DialogInterface.OnClickListener cancelListener) {
		// A video counts as missing when its title is null or empty, its vid is null, or its
		// deleted flag equals 1; then only an untitled toast with a 1000 duration appears and
		// neither listener is used.
		if (tmp.getTitle() == null || "".equals(tmp.getTitle())
				|| tmp.getVid() == null || tmp.getdeleted() == 1) {
			showToast(context, "", "视频不存在", 1000);

		} else {
			VideoDialog dialog = new VideoDialog(context, listener, tmp,
					cancelListener);
			dialog.show();
		}
	}

	public interface TextCallback extends DialogUtils.TextInputCallback {
		void onSubmit(String text);
	}

	public static void showInputDialog(Context context, String init,
			TextCallback callback) {
		InputDialog dialog = new InputDialog(context, init, callback);
		dialog.show();
	}

	public static void showTitledInputDialog(Context context, String title,
			String init, TextCallback callback) {
		InputDialog dialog = new InputDialog(context, title, init, callback);
		dialog.show();
	}

	public interface ActionCallback extends DialogUtils.OptionsCallback {
		void onConfirm();

		void onCancel();

		/**
		 * An implementer that does not override this gets the same handling as onCancel.
		 */
		default void onCancel2() {
			onCancel();
		}
	}

	public static void showActionDialog(Context context,
			ActionCallback callback) {
		OptionsDialog dialog = new OptionsDialog(context, callback);
		dialog.show();
	}

	public static void showConfirmDialog(Context context,
			DialogInterface.OnClickListener listener) {
		ConfirmDialog dialog = new ConfirmDialog(context, listener);
		dialog.show();
	}

	public interface BoolCallback extends DialogUtils.YesNoCallback {
		void onResult(boolean result);
	}

	public static void showBoolDialog(Context context, BoolCallback callback) {
		YesNoDialog dialog = new YesNoDialog(context, callback);
		dialog.show();
	}

	public interface Cancelable extends DialogUtils.CancelCallback {
		void cancel();
	}

	/**
	 * Shows the shared loading dialog as cancelable; when the user cancels it, dismissLoading
	 * clears the shared field so the next call builds a new dialog.
	 */
	public static LoadingDialog showLoading(Context context, String text) {
		return showLoadingDialog(context, text, true,
				new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						dismissLoading();
					}
				});
	}

	/**
	 * Shared loading dialog; null before the first show and after dismissLoading.
	 */
	private static LoadingDialog loadingDialog = null;

	/**
	 * Only the first call after a dismiss applies context, title, cancelable flag and listener.
	 * Later calls show the existing instance again, unchanged, unless the screen it was made for
	 * has finished or been destroyed: then a new one is made. If show fails, the error is printed
	 * and the instance is still returned.
	 */
	public static LoadingDialog showLoadingDialog(Context context,
			String title, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		// A dialog built for an activity that is finishing or destroyed cannot be shown again, so
		// it is dropped and rebuilt with the new context; the dialog's context is unwrapped one
		// level to reach that activity.
		if (loadingDialog != null) {
			Context owner = ((ContextWrapper) loadingDialog.getContext()).getBaseContext();
			if (owner instanceof Activity && (((Activity) owner).isFinishing() || ((Activity) owner).isDestroyed())) {
				loadingDialog = null;
			}
		}
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(context);
			loadingDialog.setMessage(title);
			loadingDialog.setIndeterminate(true);
			loadingDialog.setCanceledOnTouchOutside(false);
			loadingDialog.setCancelable(cancelable);
			loadingDialog.setOnCancelListener(cancelListener);
		}
		try {
			if (null != loadingDialog) {
				loadingDialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return loadingDialog;
	}

	/**
	 * Uses cancel rather than dismiss, so the cancel listener set at creation also fires. Errors
	 * from cancel are swallowed and the field is cleared either way, so the next showLoadingDialog
	 * builds a new dialog.
	 */
	public static synchronized void dismissLoading() {
		if (loadingDialog != null) {
			try {
				loadingDialog.cancel();
			} catch (Exception ignore) {
			}
			loadingDialog = null;
		}
	}

	/**
	 * The shared field does not track this dialog, so dismissLoading never closes it; the caller
	 * must keep the returned instance and dismiss it.
	 */
	public static LoadingDialog createLoadingDialog(Context context, String msg,
			boolean indeterminate, DialogInterface.OnCancelListener cancelListener) {
		LoadingDialog progressDialog = new LoadingDialog(context);
		progressDialog.setMessage(msg);
		progressDialog.setIndeterminate(indeterminate);
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(cancelListener);
		progressDialog.show();
		return progressDialog;
	}

	/**
	 * A dialog with a progress bar and percentage; the caller owns it, sets its progress and must
	 * dismiss it.
	 */
	public static ProgressDialog showProgressDialog(Context context, String msg,
			boolean indeterminate, DialogInterface.OnCancelListener cancelListener) {
		ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(msg);
		progressDialog.setIndeterminate(indeterminate);
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(cancelListener);
		progressDialog.show();
		return progressDialog;
	}

	/**
	 * Passes a null title and lets an exception from show reach the caller, whereas
	 * showTitledTwoButtonDialog turns a null or empty title into "" and prints show failures.
	 */
	public static Dialog showTwoButtonDialog(Context context, String msg,
			String positiv, DialogInterface.OnClickListener positiveOnClick, String negative,
			DialogInterface.OnClickListener negativeOnClick) {
		Dialog dlg = buildMessageDialog(context, null, msg, positiv,
				positiveOnClick, negative, negativeOnClick, true);
		dlg.show();
		return dlg;
	}

	public static Dialog showTitledTwoButtonDialog(Context context,
			String title, String message, String positiv,
			DialogInterface.OnClickListener positiveOnClick, String negative,
			DialogInterface.OnClickListener negativeOnClick) {
		if (TextUtils.isEmpty(title)) {
			title = "";
		}
		Dialog dlg = buildMessageDialog(context, title, message, positiv,
				positiveOnClick, negative, negativeOnClick, true);
		try {
			dlg.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dlg;
	}

	/**
	 * Configures the dialog but does not show it, so the caller must call show; no cancel listener
	 * is attached.
	 */
	public static Dialog buildMessageDialog(Context context,
			String title, String message, String posi,
			DialogInterface.OnClickListener posiListener, String neg,
			DialogInterface.OnClickListener negListener, boolean cancelable) {
		ListDialog progDialog = new ListDialog(context);
		progDialog.setTitle(title);
		progDialog.setMessage(message);
		progDialog.setPositiveButton(posi, posiListener);
		progDialog.setNegativeButton(neg, negListener);
		progDialog.setCancelable(cancelable);
		progDialog.setOnCancelListener(null);
		return progDialog;
	}

	/**
	 * title must be non-null, since equals is called on it. The dialog shows items in place of a
	 * message; a failure in show is printed and the dialog is still returned.
	 */
	public static Dialog showListDialog(Context context, String title,
			CharSequence[] listItem, DialogInterface.OnClickListener listener) {
		if (title.equals("")) {
			title = "";
		}
		ListDialog dlg = new ListDialog(context);
		dlg.setTitle(title);
		dlg.setMessage(null);
		dlg.setItems(listItem, listener);
		dlg.setCancelable(true);
		dlg.setOnCancelListener(null);
		
		try {
			dlg.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dlg;
	}

	/**
	 * The runtime may clear this reference under memory pressure, and the next showToast then
	 * builds a new Toast.
	 */
	private static SoftReference<Toast> shortToastRef = null;
	/**
	 * Guards shortToastRef; it is read and written only inside the main-thread runnable of
	 * showToast, while this lock is held.
	 */
	private static Object shortToastLock = new Object();

	/**
	 * Bound to the main looper, so posted work runs on the UI thread; LongToastTask also uses it.
	 */
	static Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * The pool thread only posts the real work to the main thread, where the Toast is created and
	 * its view inflated. delayMillis is passed unchanged as the toast duration.
	 */
	public static void showToast(final Context context, final String title,
			final String message, final int delayMillis) {

		TaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						synchronized (shortToastLock) {
							if (shortToastRef != null) {
								// Below API level 14 the toast that is still referenced is
								// cancelled before reuse, so the re-laid-out toast can be shown
								// again.
								if (android.os.Build.VERSION.SDK_INT < 14
										&& shortToastRef.get() != null) {
									shortToastRef.get().cancel();
								}
								// A live toast is reused with a new view; otherwise a new Toast is
								// created first, because layoutShortToast reads the referent.
								if (shortToastRef.get() != null) {
									layoutShortToast(context, title, message,
											delayMillis);
								} else {
									try {
										Toast toast = Toast.makeText(context, message,
												delayMillis);
										shortToastRef = new SoftReference<Toast>(toast);
										layoutShortToast(context, title, message,
												delayMillis);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							} else {
								try {
									Toast toast = Toast.makeText(context, message,
											delayMillis);
									shortToastRef = new SoftReference<Toast>(toast);
									layoutShortToast(context, title, message,
											delayMillis);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							if (shortToastRef.get() != null) {
								shortToastRef.get().show();
							}
						}
					}
				});
			}
		});
	}

	public static void showToastDefault(Context context, String title,
			String message) {
		TaskExecutor.execute(new LongToastTask(context, title, message));
	}

	/**
	 * Requires shortToastRef to be set with its referent present. The title view is hidden when
	 * the title is null or empty, and the toast is centred with no offset.
	 */
	private static void layoutShortToast(Context context, String title,
			String message, int delayMillis) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View viewGroup = inflater.inflate(
				com.landerix.lib.R.layout.toast_short_default, null);
		TextView textView = (TextView) viewGroup
				.findViewById(com.landerix.lib.R.id.toast_textview);
		textView.setText(message);

		TextView textTitle = (TextView) viewGroup
				.findViewById(com.landerix.lib.R.id.toast_textview_title);
		if (!TextUtils.isEmpty(title)) {
			textTitle.setText(title);
		} else {
			textTitle.setVisibility(View.GONE);
		}
		shortToastRef.get().setView(viewGroup);
		shortToastRef.get().setGravity(Gravity.CENTER, 0, 0);
		shortToastRef.get().setDuration(delayMillis);
	}

	static SoftReference<Toast> longToastRef = null;
	static Object longToastLock = new Object();

	/**
	 * Works like layoutShortToast but uses the long layout, a background alpha of 180 out of 255
	 * and longToastRef, which must be set before the call.
	 */
	static void layoutLongToast(Context context, String title, String message,
			int delayMillis) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View viewGroup = inflater.inflate(R.layout.toast_long_default, null);
		viewGroup.getBackground().setAlpha(180);
		TextView textView = (TextView) viewGroup
				.findViewById(com.landerix.lib.R.id.toast_textview);
		textView.setText(message);

		TextView textTitle = (TextView) viewGroup
				.findViewById(com.landerix.lib.R.id.toast_textview_title);
		if (!TextUtils.isEmpty(title)) {
			textTitle.setText(title);
		} else {
			textTitle.setVisibility(View.GONE);
		}

		Toast toast = longToastRef.get();
		toast.setView(viewGroup);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(delayMillis);
	}

	/**
	 * Can be cancelled by the back key or by a touch outside; unlike showCancelableChoiceDialog,
	 * it registers no cancel callback.
	 */
	public static Dialog showChoiceDialog(Context context, String message,
			CharSequence[] listItem, DialogInterface.OnClickListener listener) {
		CompactListDialog dlg = new CompactListDialog(context, message,
				listItem, listener);
		dlg.setCancelable(true);
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
		return dlg;
	}

	public static Dialog showCancelableChoiceDialog(Context context,
			String message, CharSequence[] listItem,
			DialogInterface.OnClickListener listener, Cancelable cancelable) {
		CompactListDialog dlg = new CompactListDialog(context, message,
				listItem, listener);
		dlg.setCancelCallback(cancelable);
		dlg.setCancelable(true);
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
		return dlg;
	}
}
