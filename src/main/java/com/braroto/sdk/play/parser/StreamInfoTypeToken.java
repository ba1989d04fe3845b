package com.braroto.sdk.play.parser;

import com.aux.aux.aUx.lpt3;
import com.braroto.sdk.play.entity.StreamInfoArray;

/**
 * StreamInfoParser passes getType() of this instance to com1.a to target StreamInfoArray.
 */
class StreamInfoTypeToken extends lpt3<StreamInfoArray> {

	final StreamInfoParser parser;

	StreamInfoTypeToken(StreamInfoParser parser) {
		super();
		this.parser = parser;
	}
}
