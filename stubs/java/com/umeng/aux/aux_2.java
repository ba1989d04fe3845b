// Stand-in for a class of the analytics SDK that the code calls under the scrambled name com.umeng.aux.aux_2:
// takes each call; nothing is kept or sent anywhere.
package com.umeng.aux;

import android.content.Context;

public class aux_2 {

    private aux_2() {
    }

    public static void a() {
    }

    public static void a(boolean flag) {
    }

    public static void a(String text) {
    }

    public static void b(String text) {
    }

    public static void a(Context context) {
    }

    public static void b(Context context) {
    }

    public static void c(Context context) {
    }

    public static void d(Context context) {
    }

    public static void b(Context context, String event) {
    }

    public static void a(Context context, String event, String label) {
    }
}
