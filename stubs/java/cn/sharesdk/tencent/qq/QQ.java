// Stand-in for the share SDK's QQ platform: see cn.sharesdk.framework.Platform; no real service behind it.
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {

    public static final String NAME = "QQ";

    public QQ() {
        super(NAME);
    }
}
