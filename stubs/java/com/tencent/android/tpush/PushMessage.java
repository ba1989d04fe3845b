// Part of the push SDK stand-in: what a delivered push message carries (title, content, custom content);
// XGPushTextMessage, XGPushShowedResult and XGPushClickedResult are this, as XGPushManager's stand-in delivers them.
package com.tencent.android.tpush;

class PushMessage {

    final String title;
    private final String content;
    private final String customContent;

    PushMessage(String title, String content, String customContent) {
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
        return getClass().getSimpleName() + " [title=" + title + ", content=" + content + ", customContent=" + customContent + "]";
    }
}
