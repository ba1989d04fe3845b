package com.lecloud.skin.actionlive.a;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.lecloud.common.base.net.BaseJsonParser;
import com.lecloud.common.base.net.json.ResultJson;
import com.lecloud.common.base.util.Logger;
import com.lecloud.skin.actionlive.model.ActionInfo;

public class ActionParser  extends BaseJsonParser<ActionInfo>{
	private Gson gson;

	/**
	 * Returns null for empty input or when anything throws. Otherwise returns a ResultJson holding
	 * the value Gson produced. The whole input is logged first.
	 */
	@Override
	protected ResultJson<ActionInfo> parseModel(String json) {
		ResultJson<ActionInfo> resultModel = null;
		if (TextUtils.isEmpty(json)) {
			Logger.e("ActionParser", "json is null");
		} else {
			Logger.e("ActionParser", "parseModel action data:" + json);
			try {
				gson = new Gson();
				ActionInfo task = gson.fromJson(json, new ActionType(this).getType());
				resultModel = new ResultJson<ActionInfo>();
				resultModel.setData(task);
			} catch (Exception e) {
				Logger.e("ActionParser", "", e);
			}
		}
		return resultModel;
	}
}
