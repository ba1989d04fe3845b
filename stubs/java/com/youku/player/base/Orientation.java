// Stand-in for the Youku player SDK's screen orientation of the player.
package com.youku.player.base;

public enum Orientation {
	VERTICAL
}
