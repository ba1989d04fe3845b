package com.rd.model;

public enum ConfigType {
	FRIENDOPEN, // for 0 enum
	IDOLOPEN, // for 1 enum
	OBSERVER, // for 2 enum
	CHAT, // for 3 enum
	PUSHER, // for 4 enum
	FAV, //for 5 enum
	PUSHTIME; // for 6 enum

	// returns the constant with the given ordinal
	public static ConfigType valueOf(int id) {
		// Valid ordinals are 0 to 6. Anything else throws IndexOutOfBoundsException.
		if (id < 0 || id >= ConfigType.values().length)
			throw new IndexOutOfBoundsException("Invalid ordinal");
		return ConfigType.values()[id];
	}

	// @see java.lang.Enum#toString()
	@Override
	public final String toString() {

		String selStr = "";

		// Returns a lower-case key that is not always the constant name; FAV gives "favorite".
		// Enum.valueOf(String) expects the constant name, not this string.
		switch (this) {
		case FRIENDOPEN:
			selStr = "friendopen";
			break;
		case IDOLOPEN:
			selStr = "idolopen";
			break;
		case OBSERVER:
			selStr = "observer";
			break;
		case CHAT:
			selStr = "chat";
			break;
		case PUSHER:
			selStr = "pusher";
			break;
		case FAV:
			selStr = "favorite";
			break;
		case PUSHTIME:
			selStr = "pushtime";
			break;
		default:
			selStr = super.toString();
			break;
		}

		return selStr;

	}
}
