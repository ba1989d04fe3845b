package com.lecloud.skin.actionlive.a;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.lecloud.common.base.net.BaseJsonParser;
import com.lecloud.common.base.net.json.ResultJson;
import com.lecloud.common.base.util.Logger;
import com.lecloud.skin.actionlive.model.ActionLiveConfig;

public class ActionLiveConfigParser extends BaseJsonParser<ActionLiveConfig> {
	private Gson gson;

	/**
	 * Returns null for empty input or when anything throws. Otherwise returns a ResultJson holding
	 * the value Gson produced. The whole input is logged first.
	 */
	@Override
	protected ResultJson<ActionLiveConfig> parseModel(String json) {
		ResultJson<ActionLiveConfig> resultModel = null;
		if (TextUtils.isEmpty(json)) {
			Logger.e("ActionConfigParser", "json is null");
		} else {
			Logger.e("ActionConfigParser", "parseModel ActionLiveConfig data:" + json);
			try {
				gson = new Gson();
				ActionLiveConfig task = gson.fromJson(json, new ActionLiveConfigType(this).getType());
				resultModel = new ResultJson<ActionLiveConfig>();
				resultModel.setData(task);
			} catch (Exception e) {
				Logger.e("ActionConfigParser", "", e);
			}
		}
		return resultModel;
	}
}
