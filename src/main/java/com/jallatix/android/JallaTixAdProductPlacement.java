/*
 * A banner-style ad view that measures itself from a default 300 by 250 dp size, rewrites the ad
 * data embedded in the returned banner HTML to fit the screen height, and forwards base-view
 * events to an optional placement listener. Both public constructors initialise the shared manager
 * and then call initJallaTixAdView. That call sets the type codes, installs the event bridge,
 * computes the default pixel size and sends the ad request at once. onMeasure later uses the
 * default size to fill in dimensions the parent leaves open, and requestADFinish edits the HTML
 * before the base class handles it.
 */
package com.jallatix.android;

import android.content.Context;
import android.util.AttributeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.regex.Matcher;

public class JallaTixAdProductPlacement extends JallaTixAdBaseView {
    /**
     * Default width in pixels, 300 dp scaled by density, set in initJallaTixAdView; onMeasure uses
     * it as the preferred size and as one side of the aspect ratio.
     */
    private int width;
    /**
     * Default height in pixels, 250 dp scaled by density, paired with width for the aspect ratio.
     */
    private int height;
    /**
     * Optional receiver of placement events; it is null until set, so each forwarding callback
     * checks it first.
     */
    JallaTixAdProductPlacementListener listener;
    private JallaTixAdEventListener adListener;
    
    private JallaTixAdProductPlacement(Context context, boolean isConfirm, int w, int h){
        super(context, 1, 1);
        
        mShowCloseBtn = isConfirm;
        
        // 初始化MobiSageManager
        JallaTixManager.getInstance().initJallaTixManager(context);
        
        // This call also sends the ad request, so the manager must already be initialised by the
        // line above.
        initJallaTixAdView(context);
    }
    
    /**
     * @param context
     * @param isConfirm 是否显示关闭按钮
     */
    public JallaTixAdProductPlacement(Context context, boolean isConfirm){
    	this(context, isConfirm, 1, 1);
    }
    
    /**
     * xml中使用此广告视图
     * @param context
     * @param attrs
     */
    public JallaTixAdProductPlacement(Context context, AttributeSet attrs){
        super(context, attrs);
        
        // 初始化MobiSageManager
        JallaTixManager.getInstance().initJallaTixManager(context);
        
        initJallaTixAdView(context);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        // resolveSize returns the spec size under EXACTLY, the smaller of default and limit under
        // AT_MOST, and the default under UNSPECIFIED.
        mRealWidth = resolveSize(width, widthMeasureSpec);
        mRealHeight = resolveSize(height, heightMeasureSpec);
        
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        
        // 宽高定义
        if(widthSpecMode == MeasureSpec.UNSPECIFIED
                && heightSpecMode == MeasureSpec.UNSPECIFIED
                && mRealWidth == 0
                && mRealHeight == 0){
            mRealWidth = width;
            mRealHeight = height;
        }

        // Derives the width from the height at the default ratio; with defaults 600 by 500, a
        // height of 250 gives 250 * 600 / 500 = 300.
        if(widthSpecMode == MeasureSpec.UNSPECIFIED &&
                mRealWidth == 0 && mRealHeight != 0){
            mRealWidth = mRealHeight * width / height;
        }
        
        // Multiplying before dividing keeps integer precision; with defaults 600 by 500, a width
        // of 300 gives 500 * 300 / 600 = 250.
        if(heightSpecMode == MeasureSpec.UNSPECIFIED &&
                mRealHeight == 0 && mRealWidth != 0){
            mRealHeight = height * mRealWidth / width;
        }
        
        // Both chosen sizes are passed down as EXACTLY, so the base view lays out at precisely
        // mRealWidth by mRealHeight.
        super.onMeasure(MeasureSpec.makeMeasureSpec(mRealWidth,
                MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(mRealHeight,
                MeasureSpec.EXACTLY));
    }
    
    /**
     * Overridden with an empty body, so setting a window colour has no effect on this view.
     */
    @Override
    public void setWindowColor(String color){
        
    }
    
    @Override
    protected void requestADFinish(JallaTixAction action) {
        String bannerHtml = action.result.getString("BannerHTML");
        
        // The begin marker must sit after index 0 and before the end marker; otherwise the HTML
        // reaches the base class unchanged.
        int adDatasBegin = bannerHtml.indexOf("/*ad_datas_begin*/");
        int adDatasEnd = bannerHtml.indexOf("/*ad_datas_end*/");
        // 返回数据格式良好时,更改json字段中的
        // adwidth和adheight
        if(adDatasBegin > 0 && adDatasEnd > 0 && adDatasBegin < adDatasEnd){
            
            // 18 is the length of the begin marker, so the substring is exactly the text between
            // the two markers.
            String adDatas = bannerHtml.substring(adDatasBegin + 18, adDatasEnd);
            
            try {
                JSONArray jsonArr = new JSONArray(adDatas);
                JSONObject object = jsonArr.getJSONObject(0);
                
                // Only the first array element is resized; its ratio is kept while its height
                // becomes the screen height, e.g. adwidth 300 and adheight 250 on a 1920-pixel
                // screen give 1.2 * 1920 = 2304 by 1920.
                float wScreenRatio = (float)object.getDouble("adwidth") / (float)object.getDouble("adheight");
                
                int screenHeight = JallaTixDeviceInfo.screenHeight;
                int getAdWidth = (int)(wScreenRatio * screenHeight);
                int getAdHeight = screenHeight;
                
                object.put("adwidth", getAdWidth);
                object.put("adheight", getAdHeight);
                
                jsonArr.put(0, object);
                
                // quoteReplacement keeps any $ or backslash in the JSON from being read as group
                // references by replaceAll.
                bannerHtml = bannerHtml.replaceAll(
                        "/\\*ad_datas_begin\\*/(.*?)/\\*ad_datas_end\\*/",
                        Matcher.quoteReplacement("/*ad_datas_begin*/" + jsonArr.toString() + "/*ad_datas_end*/"));
            } catch (JSONException e) {
                // 更改失败时不做任何处理
            }
            // If the JSON step threw, bannerHtml still holds the original string, so the
            // unmodified HTML is written back.
            action.result.putString("BannerHTML", bannerHtml);
        }
        
        
        // The base class handles the result whether or not the HTML was changed.
        super.requestADFinish(action);
    }

    @Override
    protected void initJallaTixAdView(Context context) {
        
        // Type codes for the base view. They must be set before super.initJallaTixAdView reads
        // them.
        mDisplayType = 1;
        mContentType = 358L;
        mActionType = 15;
        
        // Each callback casts adView back to this class and forwards to the matching listener
        // method, doing nothing when no listener is set.
        adListener = new JallaTixAdEventListener(){
            @Override
            public final void onShow(JallaTixAdBaseView adView) {
                // 给广告曝光
                adView.frontWebView.loadUrl("javascript:showAdView()");
                
                // onShow first runs showAdView() in the front web view's page and only then tells
                // the listener.
                if (listener != null) {
                    listener.onJallaTixProductPlacementShow((JallaTixAdProductPlacement) adView);
                }
            }
            @Override
            public final void onHide(JallaTixAdBaseView adView) {
                if (listener != null) {
                    listener.onJallaTixProductPlacementHide((JallaTixAdProductPlacement) adView);
                }
            }
            @Override
            public final void onError(JallaTixAdBaseView adView) {
                if (listener != null) {
                    listener.onJallaTixProductPlacementError((JallaTixAdProductPlacement) adView);
                }
            }
            @Override
            public final void onClose(JallaTixAdBaseView adView) {
                if (listener != null) {
                    listener.onJallaTixProductPlacementClose((JallaTixAdProductPlacement) adView);
                }
            }
            @Override
            public final void onClick(JallaTixAdBaseView adView) {
                if (listener != null) {
                    listener.onJallaTixProductPlacementClick((JallaTixAdProductPlacement) adView);
                }
            }

            @Override
            public final void onPopupWindow(JallaTixAdBaseView adView) {
                if (listener != null) {
                    listener.onJallaTixProductPlacementPopupWindow((JallaTixAdProductPlacement) adView);
                }
            }

            @Override
            public final void onHideWindow(JallaTixAdBaseView adView) {
                if (listener != null) {
                    listener.onJallaTixProductPlacementHideWindow((JallaTixAdProductPlacement) adView);
                }
            }
        };
        super.setAdEventListener(adListener);
        
        JallaTixAdSize.ProductPlacement adSize = JallaTixAdSize.getProductPlacement();
        // mAdWidth and mAdHeight come from the ad size table and are kept apart from the width and
        // height used for measuring.
        mAdWidth = JallaTixAdSize.getWidth(adSize);
        mAdHeight = JallaTixAdSize.getHeight(adSize);
        // Converts the default 300 by 250 dp to pixels; e.g. density 1.5 gives 450 by 375.
        width = (int)(JallaTixDeviceInfo.density * 300.0F);
        height = (int)(JallaTixDeviceInfo.density * 250.0F);
        
        super.initJallaTixAdView(context);

        // The request is sent during construction, so events that fire before a listener is set
        // are not forwarded to it.
        sendADRequest();
    }
    
    /**
     * Can be replaced or cleared with null at any time; each callback reads the field when its
     * event fires.
     */
    public void setJallaTixAdProductPlacementListener(JallaTixAdProductPlacementListener listener){
        this.listener = listener;
    }

}
