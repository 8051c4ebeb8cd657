/*
 * Keeps a TabHost and a ViewPager on the same index: a tab change moves the pager, and a page
 * swipe selects the tab. mapTabInfo must be filled during initialiseTabHost, because
 * intialiseViewPager hands that list to the pager adapter and reads mTabHost's current tab.
 * Calling intialiseViewPager first would therefore fail on a null mTabHost.
 */
package com.drasato.epoints.other.helpers;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.TabHost;

import com.epoints.ae.fivestar.R;

import java.util.ArrayList;

/**
 * Base of the detail screens whose tabs (a TabHost) select the pages of a ViewPager. Subclasses
 * set the layout, build the tabs in initialiseTabHost and then call intialiseViewPager.
 */
public abstract class TabFragmentActivity extends FragmentActivity implements TabHost.OnTabChangeListener,
		ViewPager.OnPageChangeListener {

	protected TabHost mTabHost;
	protected ArrayList<TabInfo> mapTabInfo = new ArrayList<TabInfo>();
	private ViewPager mViewPager;

	protected abstract void initialiseTabHost(Bundle args);

	/**
	 * Hands the same mapTabInfo list to the pager, so the pages follow the tabs.
	 */
	protected void intialiseViewPager() {
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mViewPager.setAdapter(new TabPagerAdapter(this, getSupportFragmentManager(), mapTabInfo));
		mViewPager.setOnPageChangeListener(this);
		// Copies the tab's index, so the first page shown matches the selected tab.
		mViewPager.setCurrentItem(mTabHost.getCurrentTab());
	}

	/**
	 * Subclasses may select a saved tab before the pager exists; the pager then starts on that tab
	 * in intialiseViewPager.
	 */
	@Override
	public void onTabChanged(String tabId) {
		if (mViewPager != null) {
			mViewPager.setCurrentItem(mTabHost.getCurrentTab());
		}
	}

	@Override
	public void onPageSelected(int position) {
		// The page index is used directly as the tab index, so tabs and pages must be in the same
		// order.
		mTabHost.setCurrentTab(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
