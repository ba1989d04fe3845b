// Stand-in for the push SDK's XGPushClickedResult: a tapped push notification, as XGPushManager's stand-in delivers it.
package com.tencent.android.tpush;

public class XGPushClickedResult {

    private final String title;
    private final String content;
    private final String customContent;

    XGPushClickedResult(String title, String content, String customContent) {
        this.title = title;
        this.content = content;
        this.customContent = customContent;
    }

    public String getContent() {
        return content;
    }

    public String getCustomContent() {
        return customContent;
    }

    @Override
    public String toString() {
        return "XGPushClickedResult [title=" + title + ", content=" + content + ", customContent=" + customContent + "]";
    }
}
