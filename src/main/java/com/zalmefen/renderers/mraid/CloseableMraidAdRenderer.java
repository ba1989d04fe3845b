/*
 * Extends the pure MRAID renderer with a 50 by 50 close button in the container's top right and a
 * minimise button in its top left. Its listener passes the MRAID view's ready and error callbacks
 * on to the supplied EventHandler and returns true from every callback. In load, the close button
 * is hidden and a timer is started whose length comes from the ad data's video duration. When the
 * timer completes, the button is made visible on the main thread, and clicking it calls onClose.
 * The minimise button reports a view mode change from EXPAND to THUMBNAIL.
 */
package com.zalmefen.renderers.mraid;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.zalmefen.ad.interfaces.IAdApplicationContext;
import com.zalmefen.ad.interfaces.IAdContants;
import com.zalmefen.ad.interfaces.IAdDataVO;
import com.zalmefen.gemo.CGSize;
import com.zalmefen.utils.AdRendererTimer;
import com.zalmefen.view.MraidView;

public class CloseableMraidAdRenderer extends PureMraidAdRenderer {
	private static final String CLASS_TAG = "CloseableMraidAdRenderer";
	public interface EventHandler {
		void onViewModeChange(IAdContants.ViewMode fromMode, IAdContants.ViewMode toMode);
		void onReady();
		void onClose();
		void onError();
	}
	protected EventHandler mEventHandler;
	
	protected static final CGSize ICON_SIZE = new CGSize(50, 50);
	
	protected ImageButton mCloseButton = null;
	protected ImageButton mMiniButton = null;
	
	private AdRendererTimer mTimer;
	

	public CloseableMraidAdRenderer(Activity activity, RelativeLayout adUnitContainer,
			IAdDataVO adDataVO, IAdApplicationContext adApplicationContext,
			EventHandler mEventHandler) {
		super(activity, adUnitContainer, adDataVO, adApplicationContext);
		
		this.mEventHandler = mEventHandler;
		
		// The parent's listener field was already set during super(), so this assignment replaces
		// it before load passes the field to the MRAID view.
		this.listener = new MraidView.MraidViewListener() {
			@Override
			public void handleRequest(String url) {
			}

			@Override
			public boolean onEventFired() {
				return true;
			}

			@Override
			public boolean onExpand() {
				return true;
			}

			@Override
			public boolean onExpandClose() {
				onExpand();
				
				return true;
			}

			@Override
			public boolean onReady() {
				CloseableMraidAdRenderer.this.mEventHandler.onReady();
				
				return true;
			}

			@Override
			public boolean onResize() {
				return true;
			}

			@Override
			public boolean onResizeCloseAfter() {
				return true;
			}

			@Override
			public boolean onResizeCloseBefore() {
				return true;
			}

			@Override
			public boolean onError() {
			  CloseableMraidAdRenderer.this.mEventHandler.onError();
				return true;
			}
			
		};
		
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ICON_SIZE.getWidth(), ICON_SIZE.getHeight());
		
		mCloseButton = newImgBtn(mAdApplicationContext.getXAdSDKResource().ad_close);
		
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mCloseButton.setLayoutParams(lp);
		
		// show the close button once the ad duration has elapsed
		mTimer = new AdRendererTimer((int) mAdDataVO.getVideoAdDuration(), 
			new AdRendererTimer.EventHandler() {
	
				@Override
				public void onTimerComplete() {
					// Posts the work to the main looper because Android views must be changed on
					// the UI thread.
					Handler mainHandler = new Handler(mActivity.getMainLooper());
					  
					Runnable myRunnable = new Runnable() {
					    @Override
					    public void run() {
					    	if (mCloseButton != null) 
					    		displayUIObject(mCloseButton);
					    }
					};
					mainHandler.post(myRunnable);
				}
	
				@Override
				public void onTimer(int currentTimestamp) {
				}
				
		});
		
		
		// Built directly instead of through newImgBtn, so it keeps ImageButton's default
		// background and padding.
		mMiniButton = new ImageButton(mActivity);
		mMiniButton.setImageResource(mAdApplicationContext.getXAdSDKResource().ad_mini);
		mMiniButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CloseableMraidAdRenderer.this.mEventHandler.onViewModeChange(IAdContants.ViewMode.EXPAND, IAdContants.ViewMode.THUMBNAIL);
			}
		});
		
		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(ICON_SIZE.getWidth(), ICON_SIZE.getHeight());
		
		lp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		mMiniButton.setLayoutParams(lp1);
		mMiniButton.setVisibility(View.VISIBLE);
		
	}
	
	/**
	 * Makes the view visible, then asks for a new layout and a redraw; null is ignored.
	 */
	private void displayUIObject(View uiObject)
	{
		if(uiObject != null)
		{
			uiObject.setVisibility(View.VISIBLE);
			uiObject.requestLayout();
			uiObject.invalidate();
		}
	}

	@Override
	public void load() {
		// super.load creates the MRAID view and adds it to the container first, so the two buttons
		// added below are drawn on top of it.
		super.load();
		
		mTimer.start();
		
		mCloseButton.setVisibility(View.GONE);
		mCloseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Log.d(CLASS_TAG, "close mraid ad");
				
				if (mEventHandler != null) {
					mEventHandler.onClose();
				}
			}
		});

		mAdUnitContainer.addView(mCloseButton);
		mAdUnitContainer.addView(mMiniButton);
	}

	@Override
	public void resize(int width, int height) {
		super.resize(width, height);
	}
	
	/**
	 * Builds a borderless image button with a transparent background and zero padding, so the
	 * drawable fills the button.
	 */
	protected ImageButton newImgBtn(int drawable) {
		ImageButton imgBtn = new ImageButton(mActivity);
		
		imgBtn.setImageResource(drawable);
		imgBtn.setBackgroundColor(Color.TRANSPARENT);
		imgBtn.setPadding(0, 0, 0, 0);
		
		return imgBtn; 
	}
	
	/**
	 * Forwards the playhead time to the MRAID view; the call does nothing until load has created
	 * that view.
	 */
	public void setVideoAdPlayheadTime(double currentTime)
	{
		if(mMraidView != null)
		{
			mMraidView.setVideoAdPlayheadTime(currentTime);
		}
	}
	
	/**
	 * Same guard as above, applied to the video duration.
	 */
	public void setVideoAdDuration(double duration)
	{
		if(mMraidView != null)
		{
			mMraidView.setVideoAdDuration(duration);
		}
	}
}
