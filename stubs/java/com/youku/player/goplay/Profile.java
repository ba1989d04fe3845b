// Stand-in for the Youku player SDK's play profile: the device id and the entry the player was opened from
// (0 = inside the app).
package com.youku.player.goplay;

public final class Profile {
	public static String GUID = "";
	public static int from = 0;

	private Profile() {
	}
}
