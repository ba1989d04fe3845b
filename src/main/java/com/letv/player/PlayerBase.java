package com.letv.player;

/**
 * Player contract. Positions and durations are in seconds, and video sizes are in pixels.
 */
public abstract class PlayerBase {

	/**
	 * None of these arguments is stored here; a subclass keeps whatever it needs.
	 */
	public PlayerBase(String DomainName, int updateTime, int updateCount ,int workKey ,int caKeyID ,int liveID,int SDK, String reportURL,String ClientId) {
	}
	
	public PlayerBase(){
		
	}
	
	/**
	 * Attaches the view whose surface shows the video.
	 * @param attachmentView  Normal the SurfaceView
	 */
	public abstract void attachSurfaceView(BaseSurfaceView attachmentView);
	
	/**
	 * Detaches the output view.
	 */
	public abstract void detachView();

	/**
	 * Set the player view size
	 * @param width  the video view width in pixels
	 * @param height the video view height in pixels
	 */
	public abstract void setViewSize(int width, int height);

	/**
	 * Starts playback.
	 * @return boolean
	 */
	public abstract boolean play();

	/**
	 * Stops playback.
	 */
	public abstract void stop();

	/**
	 * Stops playback and releases the player and the surface.
	 */
	public abstract void forceStop();

	/**
	 * Resumes paused playback.
	 */
	public abstract void playerResume();

	/**
	 * Set the playback position.
	 * @param seconds position in seconds
	 */
	public abstract void playerSeekToPosition(float seconds);

	/**
	 * Get the current position in seconds.
	 * @return float(seconds)
	 */
	public abstract float playerGetCurrentPosition();

	/**
	 * Get the current media's total time in seconds.
	 * @return long(seconds)
	 */
	public abstract long playerGetTotalDuration();

	/**
	 * Get the actual video width.
	 * @return float
	 */
	public abstract float GetActualVideoWidth();

	/**
	 * Get the actual video height.
	 * @return float
	 */
	public abstract float GetActualVideoHeight();

	/**
	 * Get the buffered percent of the stream.
	 * @return int
	 */
	public abstract int GetBufferedPercent();

	/**
	 * Pauses playback.
	 */
	public abstract void playerPause();

	/**
	 * Whether the player is playing.
	 * @return boolean
	 */
	public abstract boolean isPlaying();
	
	/**
	 * Enables or disables the video channel.
	 */
	public abstract void enableVideoChannel(boolean enable);
	
	/**
	 * Enables or disables the audio channel.
	 */
	public abstract void enableAudioChannel(boolean enable);
	
	/**
	 * Registers the listener that receives the integer status codes the player reports through
	 * videoStatus.
	 */
	public abstract void setStreamingPlayerCallBack(PlayerCallback playerCallBack);
	
	
}
