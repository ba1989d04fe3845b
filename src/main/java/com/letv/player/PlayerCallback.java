/*
 * Single-method listener that players use to report integer status events.
 */
package com.letv.player;

public interface PlayerCallback {
	

	/**
	 * 播放器状态回调接口
	 */
	public void videoStatus(int playerStatus, int downBps, int percent);

}
