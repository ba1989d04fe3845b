// Stand-in for the ad SDK's app info: the publisher id the app registered with (none for the stand-in).
package com.jallatix.android;

public final class JallaTixAppInfo {
	public static String publisherID = "";

	private JallaTixAppInfo() {
	}
}
