// Stand-in for the chat SDK's EMChatOptions: the notification listeners, kept in memory (the sound switch is not kept).
package com.easemob.chat;

public class EMChatOptions {

    public synchronized void setNotifyBySoundAndVibrate(boolean enabled) {
    }

    private OnMessageNotifyListener notifyListener;
    private OnNotificationClickListener clickListener;

    /**
     * Only stored: nothing here builds notifications, so neither listener is ever called, unlike
     * the real SDK, which asks them when a chat message arrives.
     */
    public synchronized void setNotifyText(OnMessageNotifyListener listener) {
        notifyListener = listener;
    }

    public synchronized void setOnNotificationClickListener(OnNotificationClickListener listener) {
        clickListener = listener;
    }
}
