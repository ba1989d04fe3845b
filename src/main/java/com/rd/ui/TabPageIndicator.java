/*
 * Rebuilds a LinearLayout of TextView tabs from the pager's adapter and keeps one of them
 * selected. Tab clicks go through setCurrentItem to the pager, and the pager's onPageSelected
 * comes back to select and centre the tab. The class registers itself as the pager's page change
 * listener and forwards all three callbacks to the single listener set here. Beside the tabs it
 * holds the main page's video type list and one-shot reload marks per page, which refreshTab sets
 * and needsReload reads and clears.
 */
package com.rd.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rd.model.VideoTypeItem;

import java.util.ArrayList;

/**
 * A sideways-scrolling row of tabs, one per page of a ViewPager, titled with the adapter's page
 * titles. Tapping a tab shows its page, and the tab of the page on show is selected and scrolled
 * into view. Page changes are passed on to the listener set here.
 */
public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    /**
     * Sole child of the scroll view; its children are the tabs in page order, so child i is page
     * i.
     */
    private final LinearLayout tabLayout;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    /**
     * Kept across rebuilds and clamped when the page count drops.
     */
    private int selectedIndex;
    /** The video types listed on the main page; type i is shown on page i + 1. */
    private ArrayList<VideoTypeItem> items;
    /** Pages whose list is to be reloaded when they are next shown. */
    private final SparseBooleanArray reloadPages = new SparseBooleanArray();

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabLayout = new LinearLayout(context);
        tabLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager pager) {
        // The same pager again causes no rebuild and no second listener registration.
        if (viewPager == pager) {
            return;
        }
        if (viewPager != null) {
            // The old pager stops reporting here before the new one is hooked.
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        if (pager != null) {
            pager.addOnPageChangeListener(this);
        }
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    /** Rebuilds the tabs from the pager's adapter. */
    public void notifyDataSetChanged() {
        // All tabs are discarded and rebuilt, so the selection survives only through
        // selectedIndex.
        tabLayout.removeAllViews();
        PagerAdapter adapter = viewPager != null ? viewPager.getAdapter() : null;
        // No pager or no adapter gives zero tabs.
        int count = adapter != null ? adapter.getCount() : 0;
        // 12 dp side padding per tab, e.g. 36 px at density 3.0.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            TextView tab = new TextView(getContext());
            tab.setText(title != null ? title : "");
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, 0, padding, 0);
            // Copied to a final local so each click listener keeps its own page index.
            final int index = i;
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentItem(index);
                }
            });
            tabLayout.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // A selection past the new end moves to the last tab, e.g. index 4 with 3 tabs becomes 2;
        // with no tabs it becomes 0 and no tab is selected.
        if (selectedIndex >= count) {
            selectedIndex = Math.max(0, count - 1);
        }
        selectTab(selectedIndex);
        requestLayout();
    }

    /** Same as notifyDataSetChanged, after the items were set. */
    public void refresh() {
        notifyDataSetChanged();
    }

    public void setCurrentItem(int item) {
        if (viewPager != null) {
            viewPager.setCurrentItem(item);
        }
        // The tab is selected here even with no pager; with one, a page change also comes back
        // through onPageSelected and selects the same tab again.
        selectTab(item);
    }

    private void selectTab(int index) {
        selectedIndex = index;
        int count = tabLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            TextView tab = (TextView) tabLayout.getChildAt(i);
            boolean selected = i == index;
            tab.setSelected(selected);
            tab.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        }
        // An out-of-range index only clears every tab's selection and skips the scroll.
        if (index >= 0 && index < count) {
            final View tab = tabLayout.getChildAt(index);
            // Posted rather than run now, so the tab's position and this view's width are read
            // later, after tabs that were just added have had a chance to be laid out.
            post(new Runnable() {
                @Override
                public void run() {
                    // Centres the tab, e.g. a 100 px tab at 600 in a 400 px view scrolls to 600 -
                    // 150 = 450; smoothScrollTo keeps the value inside the scroll range.
                    smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                }
            });
        }
    }

    public void setItems(ArrayList<VideoTypeItem> items) {
        this.items = items;
    }

    public ArrayList<VideoTypeItem> getItems() {
        return items;
    }

    /** Marks the page of the type at index for a reload when it is next shown. */
    public void refreshTab(int index) {
        // Type index i maps to page i + 1, e.g. refreshTab(2) marks page 3.
        reloadPages.put(index + 1, true);
    }

    /** Whether the page was marked by refreshTab; the mark is cleared. */
    public boolean needsReload(int position) {
        // Unmarked pages read false, and reading clears the mark, so each refreshTab causes at
        // most one reload.
        boolean reload = reloadPages.get(position);
        reloadPages.delete(position);
        return reload;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The tab is updated before the outside listener hears of the change.
        selectTab(position);
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
