// Stand-in for the play SDK's control listener: told each playback event code with its values.
package com.braroto.sdk.play.listener;

public interface ControlListener {
	void onEvent(int event, int code, Object... values);
}
