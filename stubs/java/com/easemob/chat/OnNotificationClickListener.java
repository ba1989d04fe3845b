// Stand-in for the chat SDK's OnNotificationClickListener: what a tap on a chat notification opens.
package com.easemob.chat;

import android.content.Intent;

public interface OnNotificationClickListener {

    Intent onNotificationClick(EMMessage message);
}
