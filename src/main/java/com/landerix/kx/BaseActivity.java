/*
 * Base for the app's activities. It adds find-and-cast helpers for text, images and visibility. It
 * passes the page name from getPageName to the aux_2 calls made in onResume and onPause, and also
 * stores it in AppSettings on resume. Hiding always uses GONE rather than INVISIBLE.
 */
package com.landerix.kx;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.landerix.kx.model.AppSettings;

public abstract class BaseActivity extends FragmentActivity
{
    /**
     * Supplies the name passed in onResume, onPause, onPageStart and onPageEnd.
     */
    protected abstract String getPageName();

    public void clickView(View v) {}

    protected final void setText2(int id, String text)
    {
        ((TextView)findViewById(id)).setText(text);
    }

    protected static void setTextOf(View container, int id, String text)
    {
        ((TextView)container.findViewById(id)).setText(text);
    }

    protected final void setImageResource2(int id, int resID)
    {
        ((ImageView)findViewById(id)).setImageResource(resID);
    }

    public final void setVisible(int id, boolean visible)
    {
        setVisibleAnimated(id, visible, 0);
    }

    /**
     * Any running animation is cleared first. A new one starts only when anim is positive and the
     * visibility actually changes. For example, hiding a VISIBLE view with an animation id plays
     * it, while hiding a view that is already GONE does not.
     */
    public final void setVisibleAnimated(int id, boolean visible, int anim)
    {
        View v = findViewById(id);
        int visibility = visible ? View.VISIBLE : View.GONE;
        v.clearAnimation();
        if (anim > 0 && v.getVisibility()!=visibility) {
            v.setAnimation(AnimationUtils.loadAnimation(this, anim));
        }
        v.setVisibility(visibility);
    }

    /**
     * Same as setVisibleAnimated without animation, for a view inside another container.
     */
    protected static void setVisibilityOf(View container, int id, boolean visible)
    {
        View v = container.findViewById(id);
        int visibility = visible ? View.VISIBLE : View.GONE;
        v.clearAnimation();
        v.setVisibility(visibility);
        
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        
        com.umeng.aux.aux_2.a(getPageName());
        com.umeng.aux.aux_2.b(this);
        
        AppSettings.setPageName(getPageName());
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        com.umeng.aux.aux_2.b(getPageName());
        com.umeng.aux.aux_2.a(this);
    }

    public final void recordEventWithLabel(String event, String label)
    {
        com.umeng.aux.aux_2.a(this, event, label);
    }

    public final void recordEvent(String event)
    {
        com.umeng.aux.aux_2.b(this, event);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        
        // A garbage collection is requested after every activity is destroyed.
        System.gc();
        
    }

    public final void onPageStart()
    {
    	com.umeng.aux.aux_2.a(getPageName());
    }

    public final void onPageEnd()
    {
    	com.umeng.aux.aux_2.b(getPageName());
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false shows no options menu.
		return false;
	}
	
	
}
