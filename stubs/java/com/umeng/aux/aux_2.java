// Stand-in for a class of the analytics SDK that the code calls under the scrambled name com.umeng.aux.aux_2:
// keeps each call (method name and arguments) in recorded(); nothing is sent anywhere.
package com.umeng.aux;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class aux_2 {

    private static final List<String> recorded = new ArrayList<String>();

    private aux_2() {
    }

    private static synchronized void record(String entry) {
        recorded.add(entry);
    }

    /** The calls so far, oldest first, e.g. "a(String):page" or "b(Context,String):event". */
    public static synchronized List<String> recorded() {
        return new ArrayList<String>(recorded);
    }

    public static void a() {
        record("a()");
    }

    public static void a(boolean flag) {
        record("a(boolean):" + flag);
    }

    public static void a(String text) {
        record("a(String):" + text);
    }

    public static void b(String text) {
        record("b(String):" + text);
    }

    public static void a(Context context) {
        record("a(Context):" + context.getClass().getName());
    }

    public static void b(Context context) {
        record("b(Context):" + context.getClass().getName());
    }

    public static void c(Context context) {
        record("c(Context):" + context.getClass().getName());
    }

    public static void d(Context context) {
        record("d(Context):" + context.getClass().getName());
    }

    public static void b(Context context, String event) {
        record("b(Context,String):" + event);
    }

    public static void a(Context context, String event, String label) {
        record("a(Context,String,String):" + event + ":" + label);
    }
}
