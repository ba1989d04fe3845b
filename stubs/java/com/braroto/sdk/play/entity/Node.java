// Stand-in for the play SDK's scheduling node: the location a node answers; filled from JSON by Gson.
package com.braroto.sdk.play.entity;

public class Node {
	private String location;

	public String getLocation() {
		return location;
	}
}
