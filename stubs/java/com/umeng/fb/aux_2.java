// Stand-in for a class of the feedback SDK that the code calls under the scrambled name com.umeng.fb.aux_2:
// a() gives the app's one feedback conversation (com.umeng.fb.AUx.com2), kept in memory; nothing is sent anywhere.
package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.AUx.com2;

public class aux_2 {

    private static final com2 conversation = new com2();

    public aux_2(Context context) {
    }

    public com2 a() {
        return conversation;
    }

    /** No service behind the stand-in. */
    public void b() {
    }
}
