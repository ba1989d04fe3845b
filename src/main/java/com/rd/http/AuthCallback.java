/*
 * Every send method wraps one hook in a Runnable and hands it to deliver. deliver posts it to the
 * handler, whose single looper runs the posts in the order sent, or runs it at once when there is
 * no handler. Subclasses override the on* hooks; each two-argument form passes to the one-argument
 * form by default, and the handle methods sit between delivery and those hooks.
 */
package com.rd.http;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Receives the outcome of one request sent by {@link DeviceInfo}. The calls come in this order:
 * onStart, then onSuccess or onFailure, then onFinish. They run on the looper given to the
 * constructor; the no-argument constructor takes the looper of the thread that creates the
 * callback, and with no looper there the calls run on the request's own worker thread.
 * <p>
 * A status of 300 or more counts as a failure: onFailure gets an HttpResponseException and the
 * body that came with it.
 */
public class AuthCallback {
	/**
	 * Null when there is no looper; deliver then runs each call on the sending thread.
	 */
	private final Handler handler;

	public AuthCallback() {
		// The looper is taken when the callback is made, not when the request runs.
		this(Looper.myLooper());
	}

	public AuthCallback(Looper looper) {
		handler = looper == null ? null : new Handler(looper);
	}

	public void onStart() {
	}

	public void onFinish() {
	}

	public void onSuccess(String content) {
	}

	/**
	 * Forwards by default, so a subclass may override either form.
	 */
	public void onSuccess(int statusCode, String content) {
		onSuccess(content);
	}

	public void onFailure(Throwable error) {
	}

	public void onFailure(Throwable error, String content) {
		onFailure(error);
	}

	/**
	 * A hook between delivery and onSuccess, for subclasses that must see the status first.
	 */
	protected void handleSuccessMessage(int statusCode, String content) {
		onSuccess(statusCode, content);
	}

	protected void handleFailureMessage(Throwable error, String content) {
		onFailure(error, content);
	}

	// The send* methods are called by DeviceInfo on the worker thread.

	protected void sendStartMessage() {
		deliver(new Runnable() {
			@Override
			public void run() {
				onStart();
			}
		});
	}

	protected void sendSuccessMessage(final int statusCode, final String content) {
		deliver(new Runnable() {
			@Override
			public void run() {
				handleSuccessMessage(statusCode, content);
			}
		});
	}

	protected void sendFailureMessage(final Throwable error, final String content) {
		deliver(new Runnable() {
			@Override
			public void run() {
				handleFailureMessage(error, content);
			}
		});
	}

	protected void sendFinishMessage() {
		deliver(new Runnable() {
			@Override
			public void run() {
				onFinish();
			}
		});
	}

	/**
	 * Runs the call on the callback's looper, or at once when it has none. An exception thrown by
	 * a direct call is logged, so that the request still reaches onFinish.
	 */
	protected final void deliver(Runnable call) {
		if (handler != null) {
			// An exception from a posted call is not caught here; it is thrown on the looper's
			// thread.
			handler.post(call);
		} else {
			try {
				call.run();
			} catch (RuntimeException e) {
				Log.e("AuthCallback", "callback failed", e);
			}
		}
	}
}
