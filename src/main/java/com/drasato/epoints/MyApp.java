/*
 * Holds the running Application in a static field assigned in onCreate, so code without a Context
 * can reach it through getApp or getContext. It also tracks the activity that last registered
 * itself as current. Both static getters return null until onCreate has run.
 */
package com.drasato.epoints;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

/**
 * The application. Gives static access to itself and remembers the activity in the foreground.
 */
public class MyApp extends Application {

	private static MyApp sInstance;

	private Activity mCurrentActivity = null;

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
	}

	public static MyApp getApp() {
		return sInstance;
	}

	public static Context getContext() {
		return sInstance;
	}

	/**
	 * May be null: no activity is registered while none is resumed.
	 */
	public Activity getCurrentActivity() {
		return mCurrentActivity;
	}

	public void setCurrentActivity(Activity currentActivity) {
		mCurrentActivity = currentActivity;
	}

	/**
	 * Clears only when the given activity is the current one, because the next activity registers
	 * itself in onResume before the previous one is destroyed.
	 */
	public void clearReferences(Activity activity) {
		// A late call from an activity that has already been replaced leaves the newer one in
		// place.
		if (activity.equals(mCurrentActivity)) {
			mCurrentActivity = null;
		}
	}
}
