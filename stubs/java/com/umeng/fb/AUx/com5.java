// Stand-in for a class of the feedback SDK that the code calls under the scrambled name com.umeng.fb.AUx.com5:
// one message of the feedback conversation (its text b() and time c()).
package com.umeng.fb.AUx;

import java.util.Date;

public class com5 {

    private final String text;
    private final Date time;

    com5(String text, Date time) {
        this.text = text;
        this.time = time;
    }

    public String b() {
        return text;
    }

    public Date c() {
        return time;
    }
}
