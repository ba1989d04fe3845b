// Stand-in for the push SDK's XGPushClickedResult: a tapped push notification, as XGPushManager's stand-in delivers it.
package com.tencent.android.tpush;

public class XGPushClickedResult extends PushMessage {

    XGPushClickedResult(String title, String content, String customContent) {
        super(title, content, customContent);
    }
}
