package com.lecloud.skin.actionlive.a;

import com.google.gson.reflect.TypeToken;
import com.lecloud.skin.actionlive.model.LinePeople;

/**
 * Supplies LinePeople as TypeToken's type argument; the parser passes its getType().
 */
class LinePeopleType extends TypeToken<LinePeople> {
	final LinePeopleParser parser;

	LinePeopleType(LinePeopleParser allLinePeopleParser) {
		super();
		this.parser = allLinePeopleParser;
	}
}
