/*
 * Answers a comment check with one of two calls: onAllowed, or onDenied with a message.
 */
package com.rd.callback;

/**
 * Answer to asking whether a video may be commented on.
 */
public interface CommentCheckCallback {

	public void onAllowed();

	public void onDenied(String message);
}
