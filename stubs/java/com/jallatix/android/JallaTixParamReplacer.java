// Stand-in for the ad SDK's parameter replacer. The stand-in knows no placeholders of the ad pages, so it hands the
// source back unchanged.
package com.jallatix.android;

public final class JallaTixParamReplacer {
	private JallaTixParamReplacer() {
	}

	public static String replace(String source, String... values) {
		return source;
	}
}
