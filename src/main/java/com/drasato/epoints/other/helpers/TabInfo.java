/*
 * Describes one tab by tag, display label, fragment class and argument bundle, and builds the
 * matching TabHost tab. AddTab inflates a custom indicator view, writes the label into its title
 * text view, and sets that view and a TabFactory content on the spec before adding it to the host.
 * TabPagerAdapter later reads the class, arguments and label back through the getters.
 */
package com.drasato.epoints.other.helpers;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.epoints.ae.fivestar.R;

public class TabInfo {

	private String mTag;
	private String mLabel;
	private Class<?> mClass;
	private Bundle mArgs;
	private Fragment mFragment;

	public TabInfo(String tag, String label, Class<?> clazz, Bundle args) {
		mLabel = label;
		mTag = tag;
		mClass = clazz;
		mArgs = args;
	}
	
	/**
	 * Add the Tabs
	 */
	public static void AddTab(Activity activity, TabHost tabHost, TabHost.TabSpec tabSpec, TabInfo tabInfo) {

		// Reset tab empty content
		tabSpec.setContent(new TabFactory(activity));

		// Attach correct layout
		View tabIndicator = LayoutInflater.from(activity).inflate(R.layout.tab_indicator, (ViewGroup) activity.findViewById(android.R.id.tabs), false);

		// Set title
		TextView title = (TextView) tabIndicator.findViewById(R.id.title);
		// The indicator layout must contain a TextView with id title; otherwise findViewById
		// returns null and this call throws NullPointerException.
		title.setText(tabInfo.mLabel);

		// Set indicator
		tabSpec.setIndicator(tabIndicator);

		// Reset tab content
		tabSpec.setContent(new TabFactory(activity));

		// Add the tab
		tabHost.addTab(tabSpec);
	}
	
	/**
	 * TabPagerAdapter passes this class's name to Fragment.instantiate, so it must name a Fragment
	 * subclass with a public no-argument constructor.
	 */
	public Class<?> getClss() {
		return mClass;
	}

	public String getTag() {
		return mTag;
	}

	public String getTitle() {
		return mLabel;
	}

	public Bundle getArgs() {
		return mArgs;
	}
}
