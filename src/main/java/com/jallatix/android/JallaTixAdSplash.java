/*
 * A full-screen splash ad that adds itself over an activity's content, fixes the screen
 * orientation while shown and reports show, error and close to an optional listener. Construction
 * reads the splash configuration, installs an event bridge, starts a timeout timer and sends the
 * ad request at once. A small state machine guarded by lock decides the outcome: 0 waiting, 1
 * failed or timed out, 2 loaded, 3 closed, and only the first of load, error or timeout leaves
 * state 0. Callbacks and the timer post messages to a Handler bound to the constructing thread,
 * which alone touches views and the activity.
 */
package com.jallatix.android;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * 开屏广告视图
 */
public final class JallaTixAdSplash extends JallaTixAdBaseView {
    // 广告状态
    public static final int MSG_SHOW = 0;
    public static final int MSG_ERROR = 1;
    public static final int MSG_CLICK = 2;
    public static final int MSG_CLOSE = 3;
    
    // 消息处理handler
    private Handler handler;
    // 广告展示父activity
    private Activity activity;
    // 广告接收对象
    JallaTixAdSplashListener splashListener;
    // 监听者
    private JallaTixAdEventListener adListener;
    // 请求超时检测
    private ScheduledThreadPoolExecutor timeoutExecutor;
    // 同步锁
    private Object lock = new Object();
    // 状态
    int state = 0;
    // 保存广告显示前屏幕显示方向
    private int savedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    /**
     * Any view in the target window; on show, the ad is added to its root view's
     * android.R.id.content container.
     */
    private View anchorView;
    
    private JallaTixAdSplash(Context context, View anchorView, byte displayTime, int w, int h){
        super(context, 1, 1, displayTime);
        
        // 用来处理各种消息
        handler = new Handler(){
            @Override
            public final void handleMessage(Message msg) {
                if (msg == null) {
                    return;
                }
                // Runs on the thread whose Looper was current when this view was constructed, not
                // on the timer or callback thread.
                switch (msg.what) {
                    // 广告曝光
                    case MSG_SHOW:
                        // The previous orientation is saved so error and close can restore it;
                        // mScreenOrientation 2 selects landscape, any other value portrait.
                        savedOrientation = activity.getRequestedOrientation();
                        switch (mScreenOrientation) {
                        case 2:
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            break;
                        default:
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            break;
                        }
                        ((ViewGroup)JallaTixAdSplash.this.anchorView.getRootView().findViewById(android.R.id.content)).addView((View) msg.obj);
                        if(splashListener != null){
                            splashListener.onJallaTixSplashShow();
                        }
                        break;
                    // 广告展示错误
                    case MSG_ERROR:
                        if(splashListener != null){
                            splashListener.onJallaTixSplashError();
                        }
                        // savedOrientation is only set on MSG_SHOW, so an error before any show
                        // requests SCREEN_ORIENTATION_UNSPECIFIED.
                        activity.setRequestedOrientation(savedOrientation);
                        break;
                    // 广告关闭
                    case MSG_CLOSE:
                        if(splashListener != null){
                            splashListener.onJallaTixSplashClose();
                        }
                        activity.setRequestedOrientation(savedOrientation);
                        break;
                    default:
                        break;
                }
            }
        };
        // 真实显示父Activity
        activity = (Activity)context;
        // 用于获取根视图以添加广告的View
        this.anchorView = anchorView;
        
        // 初始化MobiSageManager
        JallaTixManager.getInstance().initJallaTixManager(context);
        
        // initJallaTixAdView starts the timer and sends the request, so activity and anchorView
        // are assigned before it.
        initJallaTixAdView(context);
    }
    
    @Override
    final int getAdViewWidth() {
        // Width and height come from this view's current layout, not from stored ad sizes.
        return getWidth();
    }
    
    @Override
    final int getAdViewHeight() {
        return getHeight();
    }

    /**
     * 开屏广告显示直接请求
     * @param context
     * @param view 用于获取根视图以添加广告的view
     * @param displayTime
     */
    public JallaTixAdSplash(Context context, View view, byte displayTime){
        this(context, view, displayTime, 1, 1);
    }
    
    @Override
    protected final String replaceSDKParam(String source){
        // Both locals take the status-bar height; the content view's top minus that height gives
        // any further bar height, e.g. screen 1920, status bar 72 and content top 240 give 168 and
        // a portrait height of 1920 - 72 - 168 = 1680.
        int titleBarHeight = getStatusBarHeight();
        int statusBarHeight = getStatusBarHeight();
        int viewTop = this.activity.getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();
        int otherHeight = viewTop - statusBarHeight;
        
        int screenWidth = JallaTixDeviceInfo.screenWidth;
        int screenHeight = JallaTixDeviceInfo.screenHeight;
        // In landscape (2) the bar heights come off the width instead of the height.
        if(mScreenOrientation == 2){
            screenWidth = screenWidth - titleBarHeight - otherHeight;
        }else{
            screenHeight = screenHeight - titleBarHeight - otherHeight;
        }
        
        // Values go to JallaTixParamReplacer in a fixed positional order; the close-button flag is
        // inverted, "0" when the button is shown.
        return JallaTixParamReplacer.replace(source,
                getCustomData(),
                JallaTixAppInfo.publisherID,
                String.valueOf(mDisplayType),
                String.valueOf(mSdkRequestTime),
                String.valueOf(mImpressionTimeout),
                String.valueOf(mScreenOrientation),
                mShowCloseBtn ? "0" : "1",
                String.valueOf(screenWidth),
                String.valueOf(screenHeight));
    }
    
    private int getStatusBarHeight(){
        // A full-screen window has no status bar, so 0; otherwise the top of the visible display
        // frame gives the bar height.
        boolean isFullScreen = (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
        if(!isFullScreen){
            Rect rect = new Rect();
            this.activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            return rect.top;
        }
        return 0;
    }
    
    @Override
    protected final void requestADFinish(JallaTixAction action) {
        // 停止倒计时,直接显示
        synchronized (lock) {
            // Only an arrival in state 0 wins; if an error or the timeout already set state 1, the
            // result is discarded and the view released.
            if (state == 0) {
                state = 2;
            }
        }
        if (state == 2) {
            super.requestADFinish(action);
        } else {
            // The event listener is cleared before release so the discarded ad reports nothing
            // further.
            super.setAdEventListener(null);
            release();
        }
    }

    @Override
    protected final void initJallaTixAdView(Context context) {
        // 初始化MobiSageManager
        JallaTixManager.getInstance().initJallaTixManager(context);
        // 获取配置数据
        JSONObject jsonObj = (JSONObject) JallaTixConfigureModule.getInstance().getConfigureData("splash");
        // Falls back to 15 without a config or key; & 0xf keeps the low four bits, so 31 becomes
        // 15 and 16 becomes 0.
        int actionType = jsonObj != null && jsonObj.has("actiontype") ? jsonObj
                .optInt("actiontype", 15) : 15;
        
        mDisplayType = 2;
        mContentType = 358L;
        // 0xf清理actiontype的highbit
        mActionType = actionType & 0xf;
        
        // 监听广告状态
        adListener = new JallaTixAdEventListener() {
            @Override
            public final void onShow(JallaTixAdBaseView adView) {
                // Show is acted on only after a successful load (state 2), so a show arriving
                // after a timeout adds nothing to the screen.
                if (state == 2) {
                    Message msg = handler.obtainMessage(MSG_SHOW, adView);
                    handler.sendMessage(msg);
                }
            }
            @Override
            public final void onHide(JallaTixAdBaseView adView) {
                // A hide in state 0 counts as an error; in any later state it changes nothing.
                onError(adView);
            }
            @Override
            public final void onError(JallaTixAdBaseView adView) {
                // 停止倒计时,展示错误
                synchronized (lock) {
                    if (state == 0) {
                        state = 1;
                        handler.sendEmptyMessage(MSG_ERROR);
                    }
                }
            }
            @Override
            public final void onClose(JallaTixAdBaseView adView) {
                // Close is reported once, and only after a load; moving to state 3 blocks repeats.
                synchronized (lock) {
                    if (state == 2) {
                        state = 3;
                        handler.sendEmptyMessage(MSG_CLOSE);
                    }
                }
            }
            @Override
            public final void onClick(JallaTixAdBaseView adView) {
                // Clicks are posted only in state 2.
                if (state == 2) {
                    handler.sendEmptyMessage(MSG_CLICK);
                }
            }
            @Override
            public final void onPopupWindow(JallaTixAdBaseView adView) {
                // 开屏广告无此状态
            }
            
            @Override
            public final void onHideWindow(JallaTixAdBaseView adView) {
                // 开屏广告无此状态
            }
        };
        super.setAdEventListener(adListener);
        
        // 获取广告请求限制时间
        jsonObj = (JSONObject) JallaTixConfigureModule.getInstance().getConfigureData("splash");
        // Seconds to wait for the ad, 3 when the config or key is missing.
        long requestTimeout = jsonObj != null && jsonObj.has("requesttimeout") ? jsonObj
                .optLong("requesttimeout", 3L) : 3L;
        // 使用定时器计算请求时间
        timeoutExecutor = new ScheduledThreadPoolExecutor(1);
        timeoutExecutor.schedule(new Runnable() {
            public void run() {
                // 广告检测时间已到,检测广告是否已请求到
                synchronized (lock) {
                    // 状态未到达,请求超时
                    if (state == 0) {
                        // On timeout in state 0 the ad fails and the event listener is cleared so
                        // later base-view events are not handled here.
                        state = 1;
                        // 取消广告请求
                        JallaTixAdSplash.super.setAdEventListener(null);
                        handler.sendEmptyMessage(MSG_ERROR);
                    }
                }
            }
        }, requestTimeout, TimeUnit.SECONDS);

        // The splash is requested and laid out at the full screen size in pixels.
        mAdWidth = JallaTixDeviceInfo.screenWidth;
        mAdHeight = JallaTixDeviceInfo.screenHeight;
        mRealWidth = JallaTixDeviceInfo.screenWidth;
        mRealHeight = JallaTixDeviceInfo.screenHeight;
        
        super.initJallaTixAdView(context);

        // The request is sent after the timer starts, so the timeout covers the whole request.
        super.sendADRequest();
    }
    
    @Override
    final void release() {
        try {
            // Any listener still set receives onClose before the references are cleared.
            if (mListener != null) {
                mListener.onClose(this);
            }
            lpgActionCallback = null;
            actionCallback = null;
            if (actionQueue != null) {
                // Queued actions are handed to the dispatcher with code 1007 rather than dropped,
                // then the queue is discarded.
                while (actionQueue.size() != 0) {
                    JallaTixAction action = actionQueue.poll();
                    JallaTixActionDispatcher.getInstance().pushJallaTixAction(1007, action);
                }
                actionQueue.clear();
                actionQueue = null;
            }
            mListener = null;

            webClient = null;

            // Shuts down the timeout thread; in this class only release does so.
            timeoutExecutor.shutdown();
            if (viewSwitcher != null) {
                viewSwitcher.clearAnimation();
                viewSwitcher = null;
            }
            frontWebView = null;
            backWebView = null;
            context = null;
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public final void destoryAdView() {
    }
    
    /**
     * The handler reads this field as each message is handled, so it can be set after
     * construction.
     */
    public final void setJallaTixAdSplashListener(JallaTixAdSplashListener listener){
        splashListener = listener;
    }

}
