/*
 * Every connectivity broadcast triggers the same check a screen can run directly. The static test
 * asks ConnectivityManager for the active network, and the toast appears only when that network is
 * absent or not connected.
 */
package com.drasato.epoints.other.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.epoints.ae.fivestar.R;
import com.drasato.epoints.MyApp;

/**
 * Tells the user when the connection is lost, and answers whether the app can reach the internet.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		checkNetwork(context);
	}

	/**
	 * Shows a toast when there is no connection; shows nothing otherwise.
	 */
	public static void checkNetwork(Context context) {
		if (!isConnectingToInternet()) {
			Toast.makeText(context, R.string.internet_sorry_no_internet_access, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * True while the active network is connected or connecting. Asks the system each time, so any
	 * thread may call it.
	 */
	public static boolean isConnectingToInternet() {
		// Uses the application context from MyApp, so it needs no argument, but MyApp.onCreate
		// must have run first.
		ConnectivityManager connectivityManager = (ConnectivityManager) MyApp.getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// No active network gives null, which counts as offline.
		return networkInfo != null && networkInfo.isConnectedOrConnecting();
	}
}
