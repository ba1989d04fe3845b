/*
 * Adds more and back buttons, built with the parent's borderless button helper from Android system
 * drawables, and takes an event handler that adds more and back callbacks. load is overridden with
 * an empty body, so it skips the parent's view creation, timer start and button placement.
 */
package com.zalmefen.renderers.mraid;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.zalmefen.ad.interfaces.IAdApplicationContext;
import com.zalmefen.vo.AdDataVO;

public class WMMraidAdRenderer extends CloseableMraidAdRenderer 
{
	private static final String CLASS_TAG = "WMMraidAdRenderer";
	
	
	public interface WMMraidAdRendererEventHandler extends CloseableMraidAdRenderer.EventHandler {
		void onMoreStart();
		void onMoreEnd();
		void onBackStart();
		void onBackEnd();
	}
	
	private ImageButton mMoreButton = null;
	private ImageButton mBackButton = null;
	
	public WMMraidAdRenderer(Activity activity, RelativeLayout adUnitContainer,
			AdDataVO adDataVO, IAdApplicationContext adApplicationContext,
			WMMraidAdRendererEventHandler itemFlipEventHandler)
	{
		super(activity, adUnitContainer, adDataVO, adApplicationContext, itemFlipEventHandler);
		
		mMoreButton = newImgBtn(android.R.drawable.ic_menu_more);
		mBackButton = newImgBtn(android.R.drawable.ic_menu_close_clear_cancel);
	}

	@Override
	public void load() {
	}
	
	public void displayCloseButton()
	{
		// Makes the close button visible directly, without waiting for the timer.
		mCloseButton.setVisibility(View.VISIBLE);
	}

}
