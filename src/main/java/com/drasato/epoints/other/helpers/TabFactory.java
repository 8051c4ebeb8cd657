/*
 * Hands TabHost a blank view for every tag, built from the one context given at construction.
 */
package com.drasato.epoints.other.helpers;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

/**
 * Gives every tab an empty content view; the pages are shown by the ViewPager instead.
 */
public class TabFactory implements TabHost.TabContentFactory {

	private final Context mContext;

	public TabFactory(Context context) {
		mContext = context;
	}

	@Override
	public View createTabContent(String tag) {
		View v = new View(mContext);
		// A zero minimum size lets the tab content take no space of its own.
		v.setMinimumWidth(0);
		v.setMinimumHeight(0);
		return v;
	}
}
