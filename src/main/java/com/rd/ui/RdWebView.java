/*
 * A vertical layout that stacks a 4 px progress bar over a TempRdWebView and forwards calls to the
 * inner view. Every constructor runs initView, so the forwarding methods work right after
 * construction. Several public methods are aliases that make the same call. The inner view's
 * progress callback drives the bar: the bar shows while a page loads and hides at 100.
 */
package com.rd.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.landerix.lib.R;

/**
 * 自定义的Webview<br>
 * 在Webview上加入进度条<br>
 */
public class RdWebView extends LinearLayout {

    private ProgressBar progressBar;
    /**
     * Created in initView; every public method delegates to it.
     */
    private TempRdWebView webView;

    @SuppressLint("NewApi")
    public RdWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initView();
    }

    public RdWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    public RdWebView(Context context) {
        super(context);

        initView();
    }

    /**
     * @param callback 标题回调
     * @see TempRdWebView#setTitleCallback
     */
    public final void setWebListener(final TitleCallback callback) {
        // Same call as setTitleCallback.
        webView.setTitleListener(callback);
    }

    public final void setTitleCallback(final TitleCallback callback) { webView.setTitleListener(callback); }

    /**
     * setJsInterface, setJsCallback and addJsInterface all register the object through
     * addJsInterface.
     */
    public final void setJsInterface(final Object jsInterface) { webView.addJsInterface(jsInterface); }

    public final void setJsCallback(final Object jsCallback) { webView.addJsInterface(jsCallback); }

    /**
     * loadPage, load, loadWebUrl and loadUrl all call loadUrl on the inner view.
     */
    public final void loadPage(String url) { webView.loadUrl(url); }

    public final void load(String url) { webView.loadUrl(url); }

    public final void loadWebUrl(String url) { webView.loadUrl(url); }

    /**
     * The four pause methods all call onPause, and the four resume methods below all call
     * onResume.
     */
    public final void pause() { webView.onPause(); }

    public final void pauseView() { webView.onPause(); }

    public final void pauseWeb() { webView.onPause(); }

    public final void pauseWebView() { webView.onPause(); }

    public final void resume() { webView.onResume(); }

    public final void resumeView() { webView.onResume(); }

    public final void resumeWeb() { webView.onResume(); }

    public final void resumeWebView() { webView.onResume(); }

    /**
     * All four release and destroy methods call destroy on the inner view.
     */
    public final void release() { webView.destroy(); }

    public final void releaseWebView() { webView.destroy(); }

    public final void destroyWeb() { webView.destroy(); }

    public final void destroyWebView() { webView.destroy(); }

    /**
     * Same as reload() below, which also calls resetView.
     */
    public final void resetPage() { webView.resetView(); }

    /**
     * Calls reload on the inner view, unlike reload(), which calls resetView.
     */
    public final void reloadPage() { webView.reload(); }

    /**
     * Sets the enabled state of the inner view.
     */
    public final void setRefreshEnabled(boolean enabled) { webView.setEnabled(enabled); }

    public final void setRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) { webView.setOnRefreshListener(listener); }

    /**
     * Same result as getUrl.
     */
    public final String getCurrentUrl() { return webView.getCurrentUrl(); }

    /***
     * @param jsInterface JS接口对象
     * @see TempRdWebView#addJsInterface(Object)
     */
    public final void addJsInterface(final Object jsInterface) {
        webView.addJsInterface(jsInterface);
    }

    public final void goBack() {
        webView.goBack();
    }

    public final void goForward() {
        webView.goForward();
    }

    public final void reload() {
        // Calls resetView, not the inner view's reload; reloadPage does that.
        webView.resetView();
    }

    public final void stopLoading() {
        webView.stopLoading();
    }

    public final void setRefreshing(boolean flag) {
        webView.setRefreshing(flag);
    }

    public final void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        webView.setOnRefreshListener(listener);
    }

    public final void loadUrl(String url) {
        webView.loadUrl(url);
    }


    public final String getUrl() {
        return webView.getCurrentUrl();
    }

    public final void clearHistory() {
        webView.clearHistory();
    }

    private void initView() {
        setOrientation(LinearLayout.VERTICAL);

        // The bar's look comes from the webProgressBarStyle theme attribute and the
        // webprogress_horizontal drawable.
        progressBar = new ProgressBar(getContext(), null, R.attr.webProgressBarStyle);
        progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.webprogress_horizontal));
        // Full width, 4 px tall.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 4);
        progressBar.setLayoutParams(params);
        // The 0..100 scale matches the progress == 100 check below.
        progressBar.setMax(100);
        progressBar.setProgress(0);
        addView(progressBar);

        webView = new TempRdWebView(getContext());
        webView
                .setProgressListener(new TempRdWebView.OnProgressListener() {
                    @Override
                    public void onProgress(int progress) {
                        progressBar.setProgress(progress);

                        // A complete load hides the bar. Any lower value shows it again, so the
                        // next load's progress is visible.
                        if (progress == 100) {
                            progressBar.setVisibility(GONE);
                        } else {
                            if (progressBar.getVisibility() != VISIBLE) {
                                progressBar.setVisibility(VISIBLE);
                            }
                        }
                    }
                });
        // Added second, so the page sits below the bar.
        addView(webView);
    }

    public interface TitleCallback {

        void onTitleChanged(String title);
    }
}
