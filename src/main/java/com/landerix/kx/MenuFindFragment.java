/*
 * Hosts three web-backed pages in an ExtWebViewPager, with a row of radio buttons kept in step
 * with the pager. FindPagerAdapter holds fixed fragment instances in the page order square, hot,
 * near. Page 0 therefore matches the square radio, 1 the hot radio and 2 the near radio. Radio
 * clicks move the pager, and page changes check the matching radio through selectTab. Activity
 * results are forwarded to the current page, and back presses to the near page.
 */
package com.landerix.kx;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.rd.ui.ExtWebViewPager;

import java.util.ArrayList;

/**
 * 发现
 * 
 */
public class MenuFindFragment extends Fragment {

	private View rootView;

	private RadioButton hotRadio, squareRadio, nearRadio;

	private ExtWebViewPager viewPager;
	private FragmentManager fragmentManager;

	private FindPagerAdapter pagerAdapter;
	private MenuNearFragment nearFragment;

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.menu_find_layout, null);

		hotRadio = (RadioButton) rootView.findViewById(R.id.menu_find_hot);
		squareRadio = (RadioButton) rootView.findViewById(R.id.menu_find_squaree);
		nearRadio = (RadioButton) rootView.findViewById(R.id.menu_find_near);

		viewPager = (ExtWebViewPager) rootView.findViewById(R.id.menufind_viewpager);
		// A limit of 2 keeps both neighbouring pages alive, so with three pages none is torn down
		// while swiping and each page's WebView keeps its state.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int arg0) {

				selectTab(arg0);
			}

		});

		// Child fragment manager, so the pages belong to this fragment rather than to the
		// activity.
		fragmentManager = getChildFragmentManager();
		pagerAdapter = new FindPagerAdapter(fragmentManager);
		viewPager.setAdapter(pagerAdapter);

		hotRadio.setOnClickListener(tabClickListener);
		squareRadio.setOnClickListener(tabClickListener);
		nearRadio.setOnClickListener(tabClickListener);

		// Sets the initial radio state directly instead of relying on the pager to report a page
		// change for page 0.
		selectTab(0);
		viewPager.setCurrentItem(0, true);

		return rootView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Forwards the result to the page currently shown; getItem returns the adapter's stored
		// instance, and any exception is only logged.
		try {
			int index = viewPager.getCurrentItem();
			Fragment fragment = pagerAdapter.getItem(index);
			fragment.onActivityResult(requestCode, resultCode, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only the near page at index 2 takes part in back handling; on any other page this returns
	 * false.
	 */
	public boolean canGoBack() {
		int index = viewPager.getCurrentItem();
		if (index == 2) {

			Fragment fragment = pagerAdapter.getItem(index);
			if (fragment == nearFragment) {

				if (nearFragment != null) {
					return nearFragment.canGoBack();
				}
			}

		}

		return false;
	}

	private final class FindPagerAdapter extends FragmentPagerAdapter {

		/**
		 * getItem returns these stored instances rather than new ones, and onActivityResult and
		 * canGoBack call or compare against them.
		 */
		private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

		public FindPagerAdapter(FragmentManager fm) {
			super(fm);
			// Kept in a field as well as in the list so canGoBack can tell the near page apart by
			// identity.
			nearFragment = new MenuNearFragment();

			fragments.add(new MenuSquareeFragment());
			fragments.add(new MenuHotFragment());
			fragments.add(nearFragment);

		}

		@Override
		public int getCount() {

			// Must stay equal to the three fragments added above, or getItem would index past the
			// list.
			return 3;
		}

		@Override
		public Fragment getItem(int arg0) {

			return fragments.get(arg0);
		}

	}

	/**
	 * Maps a page index to a radio: 0 square, 1 hot, 2 near; any other value leaves the radios
	 * unchanged.
	 */
	final void selectTab(int index) {
		switch (index) {
		case 0:
			hotRadio.setChecked(false);
			squareRadio.setChecked(true);
			nearRadio.setChecked(false);
			break;

		case 1:
			hotRadio.setChecked(true);
			squareRadio.setChecked(false);
			nearRadio.setChecked(false);
			break;

		case 2:
			hotRadio.setChecked(false);
			squareRadio.setChecked(false);
			nearRadio.setChecked(true);
			break;

		default:
			break;
		}
	}

	private View.OnClickListener tabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// Reverse of selectTab's mapping; moving the pager fires onPageSelected, which then
			// updates the radios.
			switch (v.getId()) {
			case R.id.menu_find_hot:
				viewPager.setCurrentItem(1, true);
				break;
			case R.id.menu_find_squaree:
				viewPager.setCurrentItem(0, true);
				break;
			case R.id.menu_find_near:
				viewPager.setCurrentItem(2, true);
				break;
			}

		}
	};

	@Override
	public void onResume() {

		super.onResume();
	}
}
