package com.lecloud.skin.actionlive.a;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.lecloud.common.base.net.BaseJsonParser;
import com.lecloud.common.base.net.json.ResultJson;
import com.lecloud.common.base.util.Logger;
import com.lecloud.skin.actionlive.model.LinePeople;

public class LinePeopleParser  extends BaseJsonParser<LinePeople>{
	private Gson gson;
	/**
	 * Returns null for empty input or when anything throws. Otherwise returns a ResultJson holding
	 * the value Gson produced for LinePeopleType.
	 */
	@Override
	protected ResultJson<LinePeople> parseModel(String json) {
		ResultJson<LinePeople> resultModel = null;
		if (TextUtils.isEmpty(json)) {
			Logger.e("ActionLinePeopleParser", "json is null");
		} else {
			try {
				gson = new Gson();
				LinePeople task = gson.fromJson(json, new LinePeopleType(this).getType());
				resultModel = new ResultJson<LinePeople>();
				resultModel.setData(task);
			} catch (Exception e) {
				Logger.e("ActionLinePeopleParser", "", e);
			}
		}
		return resultModel;
	}
}
