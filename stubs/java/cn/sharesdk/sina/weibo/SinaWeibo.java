// Stand-in for the share SDK's SinaWeibo platform: see cn.sharesdk.framework.Platform; no real service behind it.
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

import java.util.HashMap;

public class SinaWeibo extends Platform {

    public static final String NAME = "SinaWeibo";

    public SinaWeibo() {
        super(NAME);
    }

    public static class ShareParams extends Platform.ShareParams {

        public String text;
        public String imagePath;

        @Override
        public HashMap<String, Object> toMap() {
            HashMap<String, Object> map = super.toMap();
            if (text != null) {
                map.put("text", text);
            }
            if (imagePath != null) {
                map.put("imagePath", imagePath);
            }
            return map;
        }
    }
}
