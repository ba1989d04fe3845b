// Stand-in for the ad SDK's URI helper: tells which scheme an address uses.
package com.zalmefen.utils;

public final class URIUtil {
	private URIUtil() {
	}

	public static boolean isHttpProtocol(String uri) {
		return hasScheme(uri, "http://");
	}

	public static boolean isHttpsProtocol(String uri) {
		return hasScheme(uri, "https://");
	}

	public static boolean isFileProtocol(String uri) {
		return hasScheme(uri, "file://");
	}

	private static boolean hasScheme(String uri, String scheme) {
		return uri != null && uri.regionMatches(true, 0, scheme, 0, scheme.length());
	}
}
