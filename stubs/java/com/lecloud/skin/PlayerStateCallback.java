// Stand-in for the LeCloud skin's player state callback: told each state code the player passes through.
package com.lecloud.skin;

public interface PlayerStateCallback {
	void onStateChange(int stateCode, Object... inObjects);
}
