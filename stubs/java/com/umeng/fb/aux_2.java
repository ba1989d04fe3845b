// Stand-in for a class of the feedback SDK that the code calls under the scrambled name com.umeng.fb.aux_2:
// a() gives the app's one feedback conversation (com.umeng.fb.AUx.com2), kept in memory; nothing is sent anywhere.
package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.AUx.com2;

public class aux_2 {

    private static final com2 conversation = new com2();
    private static int bCalls;

    public aux_2(Context context) {
    }

    public com2 a() {
        return conversation;
    }

    /** Only counted (bCount()): no service behind the stand-in. */
    public void b() {
        synchronized (aux_2.class) {
            bCalls++;
        }
    }

    public static synchronized int bCount() {
        return bCalls;
    }
}
