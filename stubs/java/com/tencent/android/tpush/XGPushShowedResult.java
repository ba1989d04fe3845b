// Stand-in for the push SDK's XGPushShowedResult: a push notification that was shown, as XGPushManager's stand-in delivers it.
package com.tencent.android.tpush;

public class XGPushShowedResult extends PushMessage {

    XGPushShowedResult(String title, String content, String customContent) {
        super(title, content, customContent);
    }

    public String getTitle() {
        return title;
    }
}
