// Stand-in for the LeCloud SDK's JSON parser base: a subclass turns a reply body into a ResultJson.
package com.lecloud.common.base.net;

import com.lecloud.common.base.net.json.ResultJson;

public abstract class BaseJsonParser<T> {

	protected abstract ResultJson<T> parseModel(String results);
}
