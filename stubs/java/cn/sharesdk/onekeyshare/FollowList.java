// Stand-in for the share SDK's FollowList (pick friends to mention): the stand-in knows no friends, so show()
// reports that nothing was picked (null); no screen is shown.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;

import cn.sharesdk.framework.Platform;

import java.util.ArrayList;

public class FollowList {

    private Platform platform;
    private AtSelectListener listener;

    public void setPlatform(Platform platform) {
        this.platform = platform;
    }

    public void setAtSelectListener(AtSelectListener listener) {
        this.listener = listener;
    }

    public void show(Context context, Intent intent) {
        if (listener != null) {
            listener.onSelectFinish(null);
        }
    }

    public interface AtSelectListener {
        void onSelectFinish(ArrayList<String> selections);
    }
}
