package com.rd.callback;

/**
 * Callbacks: one reports a change for an id, the other reports readiness.
 */
public interface Listener {

	public void notifyChanged(String id);

	public void notifyReady();

	/**
	 * An error text is reported as a change: the screens show notifyChanged's text as a message.
	 */
	public default void error(String message) {
		notifyChanged(message);
	}
}
