/*
 * Posts an invitation to the user's Weibo through ShareSDK that mentions the friend by nickname.
 */
package com.rd.dialog;

import android.content.Context;

import com.landerix.lib.R;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

/**
 * Invites a Weibo friend who does not use the app yet: a post on the user's Weibo account that
 * mentions the friend, with the same invitation text as the SMS invite.
 */
public final class InviteHelper {

    public static void invite(Context context, String nickname) {
        Platform weibo = ShareSDK.getPlatform(context, SinaWeibo.NAME);
        Platform.ShareParams params = new Platform.ShareParams();
        // The text is "@" plus the nickname and a space, then the SMS invitation string formatted
        // with ">>>" as its argument.
        params.setText("@" + nickname + " " + context.getString(R.string.sms_invite_body, ">>>"));
        weibo.share(params);
    }
}
