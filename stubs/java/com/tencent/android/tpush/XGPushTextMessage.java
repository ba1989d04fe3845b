// Stand-in for the push SDK's XGPushTextMessage: a text (silent) push message, as XGPushManager's stand-in delivers it.
package com.tencent.android.tpush;

public class XGPushTextMessage extends PushMessage {

    XGPushTextMessage(String title, String content, String customContent) {
        super(title, content, customContent);
    }
}
