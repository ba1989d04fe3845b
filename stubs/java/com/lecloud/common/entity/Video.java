// Stand-in for the LeCloud SDK's video entity: one definition of a video, filled from JSON by Gson.
package com.lecloud.common.entity;

public class Video {
	private String vtype;
	private String definition;

	public String getVtype() {
		return vtype;
	}

	public String getDefinition() {
		return definition;
	}

	public void setDefinition(String definition) {
		this.definition = definition;
	}
}
