package com.lecloud.skin.actionlive.a;

import com.aux.aux.aUx.lpt3;
import com.lecloud.skin.actionlive.model.LinePeople;

/**
 * Supplies LinePeople as lpt3's type argument; the parser passes its getType().
 */
class LinePeopleType extends lpt3<LinePeople> {
	final LinePeopleParser parser;

	LinePeopleType(LinePeopleParser allLinePeopleParser) {
		super();
		this.parser = allLinePeopleParser;
	}
}
