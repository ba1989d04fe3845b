package com.lecloud.skin.actionlive.a;

import com.google.gson.reflect.TypeToken;
import com.lecloud.skin.actionlive.model.ActionLiveConfig;

/**
 * Supplies ActionLiveConfig as TypeToken's type argument; the parser passes its getType().
 */
class ActionLiveConfigType extends TypeToken<ActionLiveConfig> {
	final ActionLiveConfigParser parser;

	ActionLiveConfigType(ActionLiveConfigParser actionconfigparser) {
		super();
		this.parser = actionconfigparser;
	}
}
