package com.lecloud.skin.actionlive.a;

import com.aux.aux.aUx.lpt3;
import com.lecloud.skin.actionlive.model.ActionLiveConfig;

/**
 * Supplies ActionLiveConfig as lpt3's type argument; the parser passes its getType().
 */
class ActionLiveConfigType extends lpt3<ActionLiveConfig> {
	final ActionLiveConfigParser parser;

	ActionLiveConfigType(ActionLiveConfigParser actionconfigparser) {
		super();
		this.parser = actionconfigparser;
	}
}
