package com.rd.callback;

/**
 * Callbacks: one reports a change for an id, the other reports readiness.
 */
public interface Listener {

	public void notifyChanged(String id);

	public void notifyReady();
}
