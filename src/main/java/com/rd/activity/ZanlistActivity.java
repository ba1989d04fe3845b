/*
 * Hosts an RdWebView that loads the URL from the "zanlisturl" intent extra and copies the page
 * title into the title bar. Page calls to UserHome are handed to the subclass through
 * openUserHome, and the pause, resume and destroy lifecycle steps are forwarded to the web view.
 */
package com.rd.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.JavascriptInterface;
import android.widget.TextView;

import com.rd.lib.ui.ExtButton;
import com.rd.ui.RdWebView;
import com.rd.web.IJSZanlist;
import com.landerix.lib.R;

public abstract class ZanlistActivity extends Activity {

    private RdWebView webView;
    private ExtButton backButton;
    private TextView titleView;

    /**
     * Receives the raw string the page passes to UserHome; JavaScript interface methods run on a
     * bridge thread, not the main thread, so UI work here must be posted.
     */
    public abstract void openUserHome(String jsonData);

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_zanlist);
        webView = (RdWebView) findViewById(R.id.zanlist_webview);
        titleView = (TextView) findViewById(R.id.title_text);
        webView.setTitleCallback(new RdWebView.TitleCallback() {
            @Override
            public void onTitleChanged(
                    String title) {
                titleView.setText(title);
            }
        });
        backButton = (ExtButton) findViewById(R.id.btn_back);
        // The on-screen back button goes through onBackPressed, so both back paths finish the
        // activity the same way.
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(
                    View view) {
                onBackPressed();
            }
        });

        findViewById(R.id.title_right).setVisibility(View.INVISIBLE);
        webView.setJsInterface(new IJSZanlist() {
            @JavascriptInterface
            @Override
            public void UserHome(
                    String data) {
                openUserHome(data);
            }
        });
        Intent intent = getIntent();
        // getStringExtra gives null when the extra is absent, and that value is passed to load
        // unchanged.
        String url = intent.getStringExtra("zanlisturl");
        webView.load(url);
    }

    @Override
    public void onDestroy() {
        // The web view is released before the activity's own teardown runs.
        webView.releaseWebView();
        super.onDestroy();
        System.gc();
    }

    @Override
    public void onPause() {
        webView.pauseWebView();
        super.onPause();

    }

    @Override
    public void onResume() {
        webView.resumeWebView();
        super.onResume();
    }
}
