/*
 * This receiver handles the "notification_cancelled" broadcast that is attached as the delete
 * intent of the location offer notifications. It cancels the notification with the given id and
 * removes that offer's "####id####" marker from the "location_notifi" preference, so the offer can
 * notify again. Broadcasts with any other action are ignored.
 */
package com.drasato.epoints.controller.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.drasato.epoints.MyApp;
import com.drasato.epoints.controller.managers.UserPereferencesManager;

public class NotificationBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (intent.getAction().equals("notification_cancelled"))
		{
			// cancel the notification and remove it from preferences
			Log.d("Notifications", "Notification Cancelled: (" + intent.getIntExtra("id",0) + ")");
			NotificationManager nm = (NotificationManager)MyApp.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
			nm.cancel(intent.getIntExtra("id", 0));
			
			// The id defaults to 0 when the extra is missing. replaceAll treats its first argument
			// as a regular expression, but digits and '#' match literally. For example,
			// "####12########7####" with id 7 becomes "####12####".
			String offer_id = "" + intent.getIntExtra("id", 0);
			String notifi_ids = UserPereferencesManager.readString("location_notifi", "");
			notifi_ids = notifi_ids.replaceAll("####" + offer_id + "####", "");
			UserPereferencesManager.writeString("location_notifi", notifi_ids);
		}
	}
}
