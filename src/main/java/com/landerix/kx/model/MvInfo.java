/*
 * Serializable holder for one MV entry's id, title, local icon path and mix details; toString
 * labels these fields for logging.
 */
package com.landerix.kx.model;

import com.landerix.kx.modal.MixVideoInfo;

import java.io.Serializable;

public final class MvInfo implements Serializable{
	public int mvId;
	public String title;
	public String localIcon;
	public MixVideoInfo mixInfo;

	@Override
	public String toString() {
		return "IMVInfo [mvTitle=" + title + ", localIcon=" + localIcon
				+ ", mvId=" + mvId + ", mixs=" + mixInfo + "]";
	}
}
