package com.braroto.sdk.play.parser;

import com.google.gson.reflect.TypeToken;
import com.braroto.sdk.play.entity.StreamInfoArray;

/**
 * StreamInfoParser passes getType() of this instance to Gson.fromJson to target StreamInfoArray.
 */
class StreamInfoTypeToken extends TypeToken<StreamInfoArray> {

	final StreamInfoParser parser;

	StreamInfoTypeToken(StreamInfoParser parser) {
		super();
		this.parser = parser;
	}
}
