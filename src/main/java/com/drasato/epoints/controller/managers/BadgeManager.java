/*
 * Keeps the app icon badge count in step with a stored value. The count lives in the default
 * shared preferences under badgeCount through UserPereferencesManager. Each change is also pushed
 * to the launcher through ShortcutBadger, using the context held by the singleton.
 */
package com.drasato.epoints.controller.managers;

import android.content.Context;
import android.util.Log;

import me.leolin.shortcutbadger.ShortcutBadger;

public class BadgeManager {
	
	private static BadgeManager instance;
	/**
	 * Only the context passed on the first getInstance call is kept; later calls ignore their
	 * argument.
	 */
	private static Context context;
	
	/**
	 * Getting singleton instance
	 */
	public static BadgeManager getInstance(Context context) {
		if (instance == null) {
			instance = new BadgeManager(context);
		}
		return instance;
	}
	
	/**
	 * Private constructor
	 */
	private BadgeManager(Context context) {
		BadgeManager.context = context;
	}
	
	/**
	 * Add count to current badge count
	 */
	public void addCount(int count) {
		// The badge count is read from stored preferences, so it survives restarts. An absent key
		// counts as 0. For example, stored 3 plus addCount(2) writes and shows 5.
		int currentBadgeCount = UserPereferencesManager.readInteger("badgeCount", 0);
		currentBadgeCount += count;
		
		UserPereferencesManager.writeInteger("badgeCount", currentBadgeCount);
		ShortcutBadger.with(context).count(currentBadgeCount);
	}
	
	/**
	 * Set badge count
	 */
	public void setCount(int count) {
	 	
		UserPereferencesManager.writeInteger("badgeCount", count);
		ShortcutBadger.with(context).count(count);

		Log.d("EMP_APP", "Setting badge to " + count);
	}
	
	/**
	 *  Get current badge count
	 */
	public int getCount() {
		// This reads the stored value only and makes no call to the launcher badge.
		int currentBadgeCount = UserPereferencesManager.readInteger("badgeCount", 0);
		return currentBadgeCount;
	}
	
	/**
	 *  Clear current badge count
	 */
	public void clearCount() {
		UserPereferencesManager.writeInteger("badgeCount", 0);
		ShortcutBadger.with(context).count(0);
	}
}
