// Stand-in for the Youku player SDK's simple player plugin: keeps the thumbnail loader and URL it is given for the
// video's cover.
package com.youku.player.plugin;

public class PluginSimplePlayer {
	private static Object thumbnailLoader;
	private static String thumbnailUrl;

	public static void setVideoThumbnailArgs(Object loader, String url) {
		thumbnailLoader = loader;
		thumbnailUrl = url;
	}
}
