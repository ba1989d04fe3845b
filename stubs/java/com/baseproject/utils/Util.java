// Stand-in for the Youku base project's utilities. It has no context to ask the system, so it reports a connection.
package com.baseproject.utils;

public final class Util {
	private Util() {
	}

	public static boolean hasInternet() {
		return true;
	}
}
