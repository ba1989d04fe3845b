/*
 * Shows a web page of themes, named by the launching intent, and lets that page pick a theme
 * through a JavaScript callback. The callback posts to the UI thread and packs the chosen string
 * and id into an intent for returnResult, which each subclass implements. The web view's resume,
 * pause and release follow the activity lifecycle.
 */
package com.rd.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.TextView;

import com.rd.dialog.Logger2;
import com.rd.ui.RdWebView;
import com.rd.web.IJSListThemeBack;
import com.landerix.lib.R;

public abstract class ListThemeActivity extends Activity {
    private RdWebView webView;
    private TextView titleView;
    private String themeName;
    private IJSListThemeBack jsCallback = new IJSListThemeBack() {

        @Override
        @JavascriptInterface
        public void ListTheme(final String str, final int id) {
            Logger2.log("ListTheme", "str="+str+"...id."+id);
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Intent intent = new Intent();
                    intent.putExtra("theme....",str);
                    intent.putExtra("theme.id...",id);
                    returnResult(intent);
                }
            });
           
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        themeName = getIntent().getStringExtra("listtheme....");
        setContentView(R.layout.activity_list_theme);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText("更多热门话题");
        webView = (RdWebView) findViewById(R.id.web_view);
        webView.setJsCallback(jsCallback);
        webView.loadPage(themeName);
    }
    
    /**
     * Receives the picked theme under the two extra keys set in ListTheme and is always called on
     * the UI thread.
     */
    protected abstract void returnResult(Intent intent);

    @Override
    protected void onResume() {
        webView.resumeView();
        super.onResume();
    }
    
    @Override
    protected void onPause() {
        webView.pauseView();
        super.onPause();
    }
    
    @Override
    protected void onDestroy() {
        // The web view is released after the superclass has run its destroy step.
        super.onDestroy();
        webView.release();
    }
    
    
}
