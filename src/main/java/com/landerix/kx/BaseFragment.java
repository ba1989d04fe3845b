/*
 * Base activity for the screens that adds helpers which find views by id and set their text, image
 * or visibility, optionally animating a visibility change. It also reports each pause and resume
 * to the MobclickAgent analytics, tagged with the page name that every subclass must supply
 * through getPageName.
 */
package com.landerix.kx;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

public abstract class BaseFragment extends FragmentActivity {

    /**
     * Empty by default; subclasses may override it.
     */
    public void clickView(View paramView) {};

    protected final void setTextById(int id, String str) {
        ((TextView) findViewById(id)).setText(str);
    }

    protected static void setTextInView(View parentView, int id, String str) {
        ((TextView) parentView.findViewById(id)).setText(str);
    }

    protected final void setImageById(int id, int resId) {
        ((ImageView) findViewById(id)).setImageResource(resId);
    }

    protected final void setVisibleById(int id, boolean show) {
        // Passing 0 as the animation id fails the animId > 0 test, so the view switches between
        // VISIBLE and GONE without animating.
        setVisibleAnimated(id, show, 0);
    }

    protected static void setVisibleInView(View parentView, int id, boolean show) {
        View view = parentView.findViewById(id);
        int newVisibility = show ? View.VISIBLE : View.GONE;
        view.clearAnimation();
        view.setVisibility(newVisibility);
    }

    /**
     * Any running animation is cleared first. A new one is loaded only for a positive animId and
     * only when the visibility really changes, so hiding a view that is already GONE never plays
     * the animation.
     */
    protected final void setVisibleAnimated(int id, boolean show, int animId) {
        View view = findViewById(id);
        int newVisibility = show ? View.VISIBLE : View.GONE;
        view.clearAnimation();
        if (animId > 0 && view.getVisibility() != newVisibility) {
            view.setAnimation(AnimationUtils.loadAnimation(this, animId));
        }
        view.setVisibility(newVisibility);
    }


    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The page start is paired with the page end sent in onPause, under the same name from
        // getPageName.
        MobclickAgent.onPageStart(getPageName());
        MobclickAgent.onResume(this);

    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd(getPageName());
        MobclickAgent.onPause(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
    }

    /**
     * Must return the same value on every call, or the page start and page end events will not
     * match.
     */
    protected abstract String getPageName();


}
