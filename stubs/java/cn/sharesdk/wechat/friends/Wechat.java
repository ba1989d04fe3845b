// Stand-in for the share SDK's Wechat platform: see cn.sharesdk.framework.Platform; no real service behind it.
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {

    public static final String NAME = "Wechat";

    public Wechat() {
        super(NAME);
    }
}
