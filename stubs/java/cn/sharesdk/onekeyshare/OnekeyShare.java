// Stand-in for the share SDK's OnekeyShare (one-tap share screen): show() keeps what was to be shared in
// ShareSDK.getSharedItems() under platform "OnekeyShare"; no screen is shown and nothing is sent anywhere.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.res.Resources;

import cn.sharesdk.framework.ShareSDK;

import java.util.HashMap;

public class OnekeyShare {

    private final HashMap<String, Object> values = new HashMap<String, Object>();

    public void setNotification(int icon, String title) {
        values.put("notificationIcon", icon);
        values.put("notificationTitle", title);
    }

    public void setIsSecret(boolean secret) {
        values.put("secret", secret);
    }

    /** The app's video item that the share is about. */
    public void setIVideoInfo(Resources res, Object videoInfo) {
        values.put("videoInfo", videoInfo);
    }

    public void setTitleUrl(String titleUrl) {
        values.put("titleUrl", titleUrl);
    }

    public void setTitle(String title) {
        values.put("title", title);
    }

    public void setText(String text) {
        values.put("text", text);
    }

    public void setImagePath(String imagePath) {
        values.put("imagePath", imagePath);
    }

    public void setImageUrl(String imageUrl) {
        values.put("imageUrl", imageUrl);
    }

    public void setUrl(String url) {
        values.put("url", url);
    }

    public void setSite(String site) {
        values.put("site", site);
    }

    public void setSiteUrl(String siteUrl) {
        values.put("siteUrl", siteUrl);
    }

    /**
     * The flag is only kept with the item; in OnekeyShare, true shares at once without showing the
     * edit page.
     */
    public void setSilent(boolean silent) {
        values.put("silent", silent);
    }

    public void show(Context context) {
        HashMap<String, Object> item = new HashMap<String, Object>(values);
        item.put("platform", "OnekeyShare");
        ShareSDK.keepShared(item);
    }
}
