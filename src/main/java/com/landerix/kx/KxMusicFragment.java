/*
 * Hosts three music pages, downloaded, recently and artist, in a ViewPager, with a RadioGroup
 * acting as tabs. Checking a tab scrolls the pager to index 0, 1 or 2, and selecting a page by
 * swiping checks the matching tab, keeping both on the same index.
 */
package com.landerix.kx;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;

public class KxMusicFragment extends FragmentActivity{
	private MusicPagerAdapter pagerAdapter;
	private ViewPager pager;
	private RadioGroup tabGroup;
	private RadioButton downloadedTab;
	private RadioButton recentlyTab;
	private RadioButton artistTab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kx_music_content_layout);
		
		pager = (ViewPager)findViewById(R.id.kx_music_viewpager);
		tabGroup = (RadioGroup)findViewById(R.id.kx_music_group);
		
		downloadedTab = (RadioButton)findViewById(R.id.kx_music_menu_downloaded);
		recentlyTab = (RadioButton)findViewById(R.id.kx_music_menu_recently);
		artistTab = (RadioButton)findViewById(R.id.kx_music_menu_artist);
		
		pagerAdapter = new MusicPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(pagerAdapter);
		
		tabGroup.setOnCheckedChangeListener(tabCheckListener);
		
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				// Mirrors the index mapping of tabCheckListener; checking a tab here fires that
				// listener, which asks for the page already shown.
				switch(arg0){
				case 0:
					downloadedTab.setChecked(true);
					break;
				case 1:
					recentlyTab.setChecked(true);
					break;
				case 2:
					artistTab.setChecked(true);
				}
			}
			
		});
	}

	/**
	 * Maps each tab id to page 0, 1 or 2 with a smooth scroll; other ids are ignored.
	 */
	private RadioGroup.OnCheckedChangeListener tabCheckListener = new RadioGroup.OnCheckedChangeListener(){

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch(checkedId){
			case R.id.kx_music_menu_downloaded:
				pager.setCurrentItem(0, true);
				break;
			case R.id.kx_music_menu_recently:
				pager.setCurrentItem(1, true);
				break;
			case R.id.kx_music_menu_artist:
				pager.setCurrentItem(2, true);
			}
		}
		
	};
	/**
	 * Creates all three fragments up front and returns them by index; getCount is fixed at 3, so
	 * adding a page means changing both the list and the count.
	 */
	private final class MusicPagerAdapter extends FragmentPagerAdapter{
		private ArrayList<Fragment>fragments = new ArrayList<Fragment>();
		
		public MusicPagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
			fragments.add(new MusicDownloadedFragment());
			fragments.add(new MusicRecentlyFragment());
			fragments.add(new MusicArtistFragment());
		}

		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public Fragment getItem(int arg0) {			
			return fragments.get(arg0);
		}
	}
}
