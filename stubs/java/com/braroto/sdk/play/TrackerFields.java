// Stand-in for the play SDK's action tracker fields: the columns of the stand-in's action tracker table.
package com.braroto.sdk.play;

public final class TrackerFields {
	public static final String[] COLUMNS = { "action", "code", "position", "time" };

	private TrackerFields() {
	}
}
