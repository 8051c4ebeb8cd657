/*
 * Turns each location broadcast into a service start. The fix is copied from the broadcast's extra
 * into a new intent for GPSLoggerService, under the app's own key.
 */
package com.drasato.epoints.controller.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.drasato.epoints.controller.managers.TempVariableManager;
import com.drasato.epoints.controller.service.GPSLoggerService;

/**
 * Receives MainActivity's location updates and hands each fix to GPSLoggerService, which notifies
 * the offers nearby.
 */
public class LocationChangedReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Provider status broadcasts carry no fix and are ignored.
		if (intent.hasExtra(LocationManager.KEY_LOCATION_CHANGED))
		{
			Location location = intent.getParcelableExtra(LocationManager.KEY_LOCATION_CHANGED);
			Intent service = new Intent(context, GPSLoggerService.class);
			service.putExtra(TempVariableManager.EXTRA_KEY_LOCATION, location);
			// Starting a service that is already running delivers the new intent to that same
			// instance instead of creating another.
			context.startService(service);
		}
	}
}
