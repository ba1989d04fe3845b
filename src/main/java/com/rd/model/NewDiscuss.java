/*
 * Holds a comment, the video it belongs to and an image string that defaults to empty rather than
 * null.
 */
package com.rd.model;

/**
 * 评论的对象
 */

public class NewDiscuss {
	/**
	 * 评论
	 */
	private Comment comment;
	/**
	 * 视频
	 */
	private IVideoItemInfo video;

	/**
	 * 头像
	 */
	private String image = "";

	public Comment getCmt() {
		return comment;
	}

	public void setCmt(Comment comment) {
		this.comment = comment;
	}

	public IVideoItemInfo getIvideo() {
		return video;
	}

	public void setIvideo(IVideoItemInfo ivideo) {
		this.video = ivideo;
	}

	public String getImg() {
		return image;
	}

	public void setImg(String img) {
		this.image = img;
	}

}
