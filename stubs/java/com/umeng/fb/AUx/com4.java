// Stand-in for a class of the feedback SDK that the code calls under the scrambled name com.umeng.fb.AUx.com4:
// a message of the feedback conversation that came as a reply to the user (see com2.addReply).
package com.umeng.fb.AUx;

import java.util.Date;

public class com4 extends com5 {

    com4(String text, Date time) {
        super(text, time);
    }
}
