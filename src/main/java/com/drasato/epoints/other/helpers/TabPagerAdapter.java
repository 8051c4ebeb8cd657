/*
 * Feeds a ViewPager from a list of TabInfo entries. The page count is the list size, and each
 * page's fragment is created from the entry's class name and arguments. Each page title is the
 * entry's label.
 */
package com.drasato.epoints.other.helpers;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class TabPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<TabInfo> mMapTabInfo;
    private Context mContext;

    public TabPagerAdapter(Context context, FragmentManager fm, ArrayList<TabInfo> mapTabInfo) {
        super(fm);
        mContext = context;
        // Keeps the caller's list itself rather than a copy, so later changes to it show through
        // getCount and getItem once the pager is told the data changed.
        this.mMapTabInfo = mapTabInfo;
    }

    @Override
    public Fragment getItem(int position) {
        TabInfo tabInfo = mMapTabInfo.get(position);
        // A null list entry yields a null fragment here and a null title in getPageTitle.
        if (tabInfo != null) {
            Fragment fragment = Fragment.instantiate(mContext, tabInfo.getClss().getName(), tabInfo.getArgs());
            return fragment;
        }
        return null;
    }

    @Override
    public int getCount() {
        return mMapTabInfo.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        TabInfo tabInfo = mMapTabInfo.get(position);
        if (tabInfo != null) {
            return tabInfo.getTitle();
        }
        return null;
    }
}
