package com.lecloud.skin.actionlive.a;

import com.aux.aux.aUx.lpt3;
import com.lecloud.skin.actionlive.model.ActionInfo;

/**
 * Supplies ActionInfo as lpt3's type argument; the parser passes its getType().
 */
class ActionType extends lpt3<ActionInfo> {
	final ActionParser parser;

	ActionType(ActionParser actionparser) {
		super();
		this.parser = actionparser;
	}
}
