package com.braroto.sdk.play.parser;

import com.aux.aux.aUx.lpt3;
import com.braroto.sdk.play.entity.NodeInfoList;

/**
 * NodeInfoParser passes getType() of this instance to com1.a to target NodeInfoList.
 */
class NodeInfoTypeToken extends lpt3<NodeInfoList> {

	  final NodeInfoParser parser;
	
	    NodeInfoTypeToken(NodeInfoParser parser)
	    {
	      super();
	      this.parser = parser;
	    }
}
