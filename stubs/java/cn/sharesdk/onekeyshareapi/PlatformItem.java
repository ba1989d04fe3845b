// Stand-in for the share SDK's PlatformItem: one share target on the device (an activity that takes a shared item).
package cn.sharesdk.onekeyshareapi;

import android.content.pm.ResolveInfo;

public class PlatformItem {

    private final ResolveInfo res;

    public PlatformItem(ResolveInfo res) {
        this.res = res;
    }

    public ResolveInfo getRes() {
        return res;
    }
}
