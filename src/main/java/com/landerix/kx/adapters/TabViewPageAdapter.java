/*
 * Feeds a fragment pager from a list of types, a list of adverts and a list of prebuilt list
 * fragments, and the page count equals the number of types. Page 0 is always one lazily created
 * main fragment. It gets every type except the one named "广场", plus all adverts. Any other page
 * index returns the list fragment at that same index, armed with that index's type and the
 * listener. The remaining public methods forward to the main fragment and do nothing until the
 * pager has first requested page 0.
 */
package com.landerix.kx.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.image.cache.ClassifyEventListener;
import com.rd.model.VideoTypeAdvertisItem;
import com.rd.model.VideoTypeItem;
import com.landerix.kx.ClassifyMainFragment;
import com.landerix.kx.ClassifyVideoListItemFragment;

import java.util.ArrayList;

public class TabViewPageAdapter extends FragmentPagerAdapter {

    private ArrayList<VideoTypeAdvertisItem> advertItems = new ArrayList<VideoTypeAdvertisItem>();
    private ArrayList<VideoTypeItem> typeItems = new ArrayList<VideoTypeItem>();
    /**
     * Indexed by page position like typeItems, so it needs at least as many entries as there are
     * types; entry 0 is never returned.
     */
    private ArrayList<ClassifyVideoListItemFragment> videoFragments = new ArrayList<ClassifyVideoListItemFragment>();

    private ClassifyMainFragment mainFragment;
    private ClassifyEventListener listener;

    public TabViewPageAdapter(FragmentManager fm, ClassifyEventListener listener) {
        this(fm);
        this.listener = listener;
    }

    private TabViewPageAdapter(FragmentManager fm) {
        super(fm);
    }

    public final void addVideoFragments(ArrayList<ClassifyVideoListItemFragment> fs) {
        videoFragments.addAll(fs);
    }

    /**
     * Appends without clearing, so loading again without calling clearAll first would duplicate
     * tabs.
     */
    public final void addTypesAndAds(ArrayList<VideoTypeItem> types, ArrayList<VideoTypeAdvertisItem> adverts) {
        advertItems.addAll(adverts);
        typeItems.addAll(types);
        notifyDataSetChanged();
    }
    
    /**
     * Calls notifyDataSetChanged, so the pager reports no pages until the next addTypesAndAds.
     */
    public final void clearAll () {
    	typeItems.clear();
    	videoFragments.clear();
    	advertItems.clear();
    	notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int index) {
        if (index == 0) {
            // Created once and reused, so later calls to the forwarding methods reach the same
            // instance the pager shows.
            if (mainFragment == null) {
                mainFragment = new ClassifyMainFragment();
            }
            // Rebuilt on every request so the filter reflects the current contents of typeItems.
            ArrayList<VideoTypeItem> newTypes = new ArrayList<VideoTypeItem>();
            for(VideoTypeItem item: this.typeItems){
            	if(!item.getName().equals("广场")){
            		newTypes.add(item);
            	}
            }
            mainFragment.setTypeItems(newTypes);
            mainFragment.setAdvertisItems(this.advertItems);
            return mainFragment;
        } else {
            Bundle data = new Bundle();
            // Arguments are reset on each request, e.g. page 3 gets typeItems.get(3) set on
            // videoFragments.get(3).
            data.putParcelable("arg", this.typeItems.get(index));
            videoFragments.get(index).setArguments(data);
            videoFragments.get(index).setPreloader(listener);
            return videoFragments.get(index);
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The modulo folds positions past the end back into range, e.g. position 7 with 5 types
        // shows the name of type 2.
        int index = position % typeItems.size();
        return typeItems.get(index).getName();
    }

    @Override
    public int getCount() {
        return typeItems.size();
    }

    public final void refreshMainFragment() {
        if (mainFragment != null) {
            mainFragment.showLoadResult(true, false);
        }
    }

    public final void selectListItem(int position) {
        if (mainFragment != null && mainFragment.getVideoAdapter() != null) {
            // Shifts by one, so position 1 selects adapter item 0.
            mainFragment.getVideoAdapter().selectItem(position - 1);
        }
    }

    public final void setMainFragmentIndex(int index) {
        if (mainFragment != null) {
            mainFragment.setSelection2(index);
        }
    }

    public final void reloadMainList() {
        if (mainFragment != null && mainFragment.getVideoAdapter() != null) {
            mainFragment.getVideoAdapter().refresh();
        }
    }
}
