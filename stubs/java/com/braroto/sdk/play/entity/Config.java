// Stand-in for the play SDK's saved playback config: where a user stopped in a video, and at which definition.
package com.braroto.sdk.play.entity;

public class Config {
	private String userUnique;
	private String videoUnique;
	private int seek;
	private String defination;

	public String getUserUnique() {
		return userUnique;
	}

	public void setUserUnique(String userUnique) {
		this.userUnique = userUnique;
	}

	public String getVideoUnique() {
		return videoUnique;
	}

	public void setVideoUnique(String videoUnique) {
		this.videoUnique = videoUnique;
	}

	public void setSeek(int seek) {
		this.seek = seek;
	}

	public void setDefination(String defination) {
		this.defination = defination;
	}
}
