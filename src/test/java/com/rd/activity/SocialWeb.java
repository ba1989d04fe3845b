package com.rd.activity;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/** Finds the WebView inside a screen's RdWebView. */
final class SocialWeb {
    private SocialWeb() {
    }

    static WebView webOf(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = webOf(((ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }
}
