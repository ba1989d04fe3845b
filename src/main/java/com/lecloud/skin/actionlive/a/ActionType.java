package com.lecloud.skin.actionlive.a;

import com.google.gson.reflect.TypeToken;
import com.lecloud.skin.actionlive.model.ActionInfo;

/**
 * Supplies ActionInfo as TypeToken's type argument; the parser passes its getType().
 */
class ActionType extends TypeToken<ActionInfo> {
	final ActionParser parser;

	ActionType(ActionParser actionparser) {
		super();
		this.parser = actionparser;
	}
}
