// Stand-in for the play SDK's retry hook: asked to send the authorisation request again.
package com.braroto.sdk.play.auth;

public interface RetryHandler {
	void retry();
}
