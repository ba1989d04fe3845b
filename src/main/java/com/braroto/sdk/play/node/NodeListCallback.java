/*
 * Receives the node-list scheduling response and notifies the observers registered with the
 * CDEHelper. On success each observer gets the location of the first node. Each observer gets
 * getUrlFailed(542) when the response, its data or the node list is missing or empty, or when the
 * request fails.
 */
package com.braroto.sdk.play.node;

import android.content.Context;

import com.android.levolley.prn;
import com.lecloud.common.base.net.BaseCallback;
import com.lecloud.common.base.net.json.ResultJson;
import com.lecloud.common.base.util.LogUtils;
import com.lecloud.common.base.util.Logger;
import com.lecloud.common.cde.CDEHelper;
import com.braroto.sdk.play.entity.Node;
import com.braroto.sdk.play.entity.NodeInfoList;

import java.util.List;

/**
 * @功能 获取调度回调
 */
public class NodeListCallback implements BaseCallback {

	private Context context;
	private CDEHelper cdeHelper;
	private List<CDEHelper.CallBack> observers;

	public NodeListCallback(Context context, CDEHelper handler) {
		super();
		this.cdeHelper = handler;
		// The observer list is fetched once here, and this callback notifies whatever that list
		// holds when the response arrives.
		this.observers = cdeHelper.getObserver();
		this.context = context;
	}

	public void handleResult(ResultJson<NodeInfoList> response) {
		String url = null;
		if (response == null) {
			notifyFailure(-1);
			return;
		}

		NodeInfoList infoList = response.getData();
		logMessage("nodeList:" + infoList);
        Logger.e("", "NodeInfoList:" + infoList);
		if (infoList == null) {
			notifyFailure(-1);
			return;
		}

		List<Node> nodeList = infoList.getNodelist();
		if (nodeList != null && nodeList.size() > 0) {
			// Only the first node is used; the rest of the list is ignored.
			Node node = nodeList.get(0);
			url = node.getLocation();
			logMessage("url:" + url);
			if (observers != null && observers.size() > 0) {
				for (CDEHelper.CallBack observer : observers) {
					observer.getUrlSuceeful(url);
				}
			}
		} else {
			notifyFailure(-1);
		}
	}

	@Override
	public void onSuccess(Object result) {
		handleResult((ResultJson<NodeInfoList>) result);
	}

	@Override
	public void onFail(prn error) {
		notifyFailure(-1);
	}

	private void notifyFailure(int code) {
		if (observers != null && observers.size() > 0) {
			for (CDEHelper.CallBack observer : observers) {
				// Observers always receive 542 on each failure path.
				observer.getUrlFailed(542);
			}
		}

	}

	private void logMessage(String format) {
		LogUtils.buildLog(format, context);
	}

}
