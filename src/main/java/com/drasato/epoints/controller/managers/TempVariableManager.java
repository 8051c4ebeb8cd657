/*
 * Holds app-wide mutable state in one lazily created instance, along with shared constants for
 * location extras and timing. The instance fields record the current user mode and selected
 * indexes that other screens read and write directly. The two getter methods inflate the
 * fragment_map layout and remember the result, one slot per caller, so that MapFragment and
 * another screen each get their own map view.
 */
package com.drasato.epoints.controller.managers;

import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.epoints.ae.fivestar.R;
import com.drasato.epoints.other.enums.UserMode;

public class TempVariableManager {
	
	public static final int NOTIFY_ID = 4443242;

	/**
	 * Starts in SurfTheApp mode until something changes it.
	 */
	public UserMode mUserMode = UserMode.SurfTheApp;
	public int mCategoryIndex;
	public int mCollectIndex = 0;
	public int mOfferIndex = 0;
	public int mDealIndex = 0;
	public int mCardholderTypeIndex = 0;
	public int mSelectedCategoryTabIndex = 0;
	
	public static int DEFAULT_RADIUS = 120;
	/**
	 * Derived from DEFAULT_RADIUS when the class loads: 120 / 2 = 60. Changing DEFAULT_RADIUS at
	 * runtime does not update it.
	 */
	public static int MAX_DISTANCE = (DEFAULT_RADIUS) / 2;
	/**
	 * Expressed in milliseconds.
	 */
	public static long MAX_TIME = 60000; // one minute
	public static String EXTRA_KEY_SPEED = "speed";
	public static String EXTRA_KEY_STREET_ID = "id";
	public static String EXTRA_KEY_LOCATION = "location";
	public static String EXTRA_KEY_RADIUS = "radius";
	public static String EXTRA_KEY_FORCEREFRESH = "force_refresh";
	public static String EXTRA_KEY_SOFTREFRESH = "soft_refresh";

	public static String CONSTRUCTED_LOCATION_PROVIDER = "CONSTRUCTED_LOCATION_PROVIDER";

	/**
	 * Map view handed out by getSupportMapFragmentView. It is kept so a failed re-inflation can
	 * hand back the earlier view.
	 */
	private View mMapFragmentView;
	private static TempVariableManager sIntance;
	/**
	 * The same as mMapFragmentView, but for getSupportMapFragmentSecondView, which MapFragment
	 * uses.
	 */
	private View mSecondMapFragmentView;

	public View getSupportMapFragmentView(LayoutInflater inflater, ViewGroup container) {

		try {

			// Inflated without attaching, so the caller decides where the view goes.
			mMapFragmentView = inflater.inflate(R.layout.fragment_map, container, false);

		} catch (InflateException e) {
			// On failure, the earlier view is detached from its old parent so the caller can add
			// it again. This path needs an earlier successful inflation.
			ViewGroup parent = (ViewGroup) mMapFragmentView.getParent();
			if (parent != null) {
				parent.removeView(mMapFragmentView);
			}
		}

		return mMapFragmentView;
	}

	public View getSupportMapFragmentSecondView(LayoutInflater inflater, ViewGroup container) {

		try {

			mSecondMapFragmentView = inflater.inflate(R.layout.fragment_map, container, false);

		} catch (InflateException e) {
			ViewGroup parent = (ViewGroup) mSecondMapFragmentView.getParent();
			if (parent != null) {
				parent.removeView(mSecondMapFragmentView);
			}
		}

		return mSecondMapFragmentView;
	}

	/**
	 * Created on first use, with no locking.
	 */
	public static TempVariableManager getInstance() {
		if (sIntance == null)
			sIntance = new TempVariableManager();
		return sIntance;
	}

	private TempVariableManager() {

	}
}
