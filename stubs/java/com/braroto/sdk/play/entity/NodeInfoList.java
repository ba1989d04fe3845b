// Stand-in for the play SDK's scheduling reply: the list of nodes; filled from JSON by Gson.
package com.braroto.sdk.play.entity;

import java.util.List;

public class NodeInfoList {
	private List<Node> nodelist;

	public List<Node> getNodelist() {
		return nodelist;
	}
}
