package com.braroto.sdk.play.parser;

import com.google.gson.reflect.TypeToken;
import com.braroto.sdk.play.entity.NodeInfoList;

/**
 * NodeInfoParser passes getType() of this instance to Gson.fromJson to target NodeInfoList.
 */
class NodeInfoTypeToken extends TypeToken<NodeInfoList> {

	  final NodeInfoParser parser;
	
	    NodeInfoTypeToken(NodeInfoParser parser)
	    {
	      super();
	      this.parser = parser;
	    }
}
