// Stand-in for the upload SDK's configuration: the vendor's upload addresses, unknown here, so placeholders on the
// reserved .example domain.
package com.media.upload.sdk.core.common;

public final class Config {
	public static String uploadUrl = "http://uploadsdk.example/upload";
	public static String mobileUrl = "http://uploadsdk.example/mobile";

	private Config() {
	}
}
