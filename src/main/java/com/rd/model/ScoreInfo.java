/*
 * Serializable holder for one score record, with every field kept as text. parseScore fills only
 * score, name and createtime, so id and vid stay null there.
 */
package com.rd.model;

import java.io.Serializable;

/**
 * 积分信息
 */

public class ScoreInfo implements Serializable {

	private String id;
	private String vid;
	private String score;
	private String name;
	private String createtime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getVid() {
		return vid;
	}

	public void setVid(String vid) {
		this.vid = vid;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	@Override
	public String toString() {
		return "ScoreInfo [id=" + id + ", vid=" + vid + ", score=" + score
				+ ", name=" + name + ", createtime=" + createtime + "]";
	}

}
