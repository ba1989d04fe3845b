/*
 * Keeps the application context of the most recently built manager in a static field, which
 * ChatInfoHelper checks before it reads stored contacts.
 */
package com.rd.chat;

import android.content.Context;

/**
 * Chat settings plus the context that the static contact store helpers of UserManager use.
 */
public abstract class BaseUserManager extends ChatManager {
	protected static Context context;

	public BaseUserManager(Context paramContext) {
		super(paramContext);
		// The application context is kept rather than the passed one, so the static field never
		// holds on to an activity.
		context = paramContext.getApplicationContext();
	}
}
