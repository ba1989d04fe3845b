/*
 * Turns the raw scheduling JSON into a NodeInfoList with Gson, using a TypeToken subclass for the
 * target type, and wraps it as the data of a new ResultJson; parse errors are not caught here.
 */
package com.braroto.sdk.play.parser;

import com.google.gson.Gson;
import com.lecloud.common.base.net.BaseJsonParser;
import com.lecloud.common.base.net.json.ResultJson;
import com.braroto.sdk.play.entity.NodeInfoList;

/**
 * @功能 调度解析类
 */
public class NodeInfoParser extends BaseJsonParser<NodeInfoList> {
	public static String TAG = "NodeParser";

	@Override
	protected ResultJson<NodeInfoList> parseModel(String results) {
		NodeInfoList infoList = new Gson().fromJson(results,
				new NodeInfoTypeToken(this).getType());
		ResultJson<NodeInfoList> model = new ResultJson<NodeInfoList>();
		model.setData(infoList);
		return model;
	}

}
