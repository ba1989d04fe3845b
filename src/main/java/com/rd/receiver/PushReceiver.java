/*
 * Receives callbacks from the Tencent XG push SDK and mainly logs their outcome. Registration,
 * unregistration and tag set or delete results are logged as success or failure with the error
 * code. When a notification is shown, its custom content is parsed as JSON. A ptype of "S" or "R"
 * records a video view for the given fid, while "M" stores three counts through PushCounter and
 * then sends the "tuisongcountreceiver" broadcast.
 */
package com.rd.receiver;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.rd.dialog.Logger2;
import com.rd.dialog.VideoApi;
import com.rd.user.PushCounter;
import com.rd.net2.SafeJsonObject;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import org.json.JSONException;

public class PushReceiver extends XGPushBaseReceiver {

	@Override
	public void onRegisterResult(Context context, int errorCode,
			XGPushRegisterResult message) {
		if (context == null || message == null) {
			return;

		}
		String text = "";
		// An errorCode of 0 is treated as success here and in the other result callbacks; any
		// other value is appended to the logged failure text.
		if (errorCode == 0) {
			text = message + "注册成功";
			// 在这里拿token
			String token = message.getToken();
		} else {
			text = message + "注册失败，错误码：" + errorCode;
		}
		Logger2.log("PushReceiver", text);
	}

	@Override
	public void onUnregisterResult(final Context context, final int errorCode) {
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode == 0) {
			text = "反注册成功";
		} else {
			text = "反注册失败" + errorCode;
		}
		Logger2.log("PushReceiver", text);

	}

	@Override
	public void onSetTagResult(Context context, int errorCode,
			final String tagName) {
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode == 0) {
			text = "\"" + tagName + "\"设置成功";

		} else {
			text = "\"" + tagName + "\"设置失败,错误码：" + errorCode;
		}
		Logger2.log("PushReceiver", text);

	}

	@Override
	public void onDeleteTagResult(Context context, int errorCode,
			final String tagName) {
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode == 0) {
			text = "\"" + tagName + "\"删除成功";

		} else {
			text = "\"" + tagName + "\"删除失败,错误码：" + errorCode;
		}
		Logger2.log("PushReceiver", text);

	}

	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {

		Logger2.log("PushReceiver", "onTextMessage===========" + message.getContent()+"///"+message.getCustomContent()+"..message.toString()"+message.toString());

		if (context == null || message == null) {
			return;
		}
		// 获取自定义key-value
		String customContent = message.getCustomContent();
		Logger2.log("PushReceiver", "收到消息:" + message.toString());
	}

	@Override
	public void onNotifactionClickedResult(Context context,
			XGPushClickedResult message) {
		Logger2.log("PushReceiver", "onNotifactionClickedResult///////////"+message.getContent()+"......."+message.getCustomContent());
		if (context == null || message == null) {
			return;
		}
		Logger2.log("PushReceiver", "通知被打开 :" + message);
	}

	@Override
	public void onNotifactionShowedResult(Context context,
			XGPushShowedResult message) {
		if (context == null || message == null) {
			return;
		}
		// The summary text is built first but logged only at the end, so it is written whether or
		// not parsing below succeeds.
		String text = "onNotifactionShowedResult" + "通知被展示 ，title:"
				+ message.getTitle() + ",content:" + message.getContent()
				+ ",custom_content:" + message.getCustomContent();
		// 获取自定义key-value
		String customContent = message.getCustomContent();

		// A null or empty custom content skips parsing entirely, and only the summary is logged.
		if (!TextUtils.isEmpty(customContent)) {
			Logger2.log("XgParseUtils", "Parse" + customContent);
			try {
				SafeJsonObject json = new SafeJsonObject(customContent);
				// A payload without ptype triggers neither a view record nor a count update.
				if (json.has("ptype")) {
					String pushType = json.optString("ptype");
					if ("S".equals(pushType) || "R".equals(pushType)) {
						// getString throws JSONException when fid is absent, which jumps to the
						// catch and skips the rest; an empty fid is skipped without recording.
						String fid = json.getString("fid");
						if (!TextUtils.isEmpty(fid)) {
							VideoApi.recordVideoView(fid);
						}
					}
					// Checked separately from S/R, but ptype is one string, so at most one branch
					// runs for a given payload.
					if ("M".equals(pushType)) {
						// 更新计数并通知界面刷新
						PushCounter.getInstance();
						// All three counts are read before saveCounts runs, so a missing or
						// non-numeric field throws JSONException with no partial update and no
						// broadcast.
						PushCounter.saveCounts(json.getInt("fanscount"),
								json.getInt("likecount"), json.getInt("discusscount"));
						// Sent only after saveCounts returns, so it never fires when any of the
						// three counts failed to parse.
						context.sendBroadcast(new Intent("tuisongcountreceiver"));
					}
				}
			} catch (JSONException e) {
				// Parse errors are printed and swallowed, so the notification callback still
				// finishes with the summary log.
				e.printStackTrace();
			}
		}

		Logger2.log("PushReceiver", text);
	}
}
