// Stand-in for the chat SDK's EMChatOptions: the chat settings, kept in memory.
package com.easemob.chat;

public class EMChatOptions {

    private boolean notifyBySoundAndVibrate = true;

    public synchronized void setNotifyBySoundAndVibrate(boolean enabled) {
        notifyBySoundAndVibrate = enabled;
    }

    public synchronized boolean getNotifyBySoundAndVibrate() {
        return notifyBySoundAndVibrate;
    }

    private OnMessageNotifyListener notifyListener;
    private OnNotificationClickListener clickListener;

    public synchronized void setNotifyText(OnMessageNotifyListener listener) {
        notifyListener = listener;
    }

    public synchronized void setOnNotificationClickListener(OnNotificationClickListener listener) {
        clickListener = listener;
    }
}
