// Stand-in for the share SDK's TencentWeibo platform: see cn.sharesdk.framework.Platform; no real service behind it.
package cn.sharesdk.tencent.weibo;

import cn.sharesdk.framework.Platform;

public class TencentWeibo extends Platform {

    public static final String NAME = "TencentWeibo";

    public TencentWeibo() {
        super(NAME);
    }
}
