/*
 * This IntentService handles each intent by fetching offers for the card held by DataManager. When
 * the fetch succeeds, it posts one notification for each offer that has a location closer than
 * DEFAULT_RADIUS metres to the position passed in the intent. The fetch is started on the main
 * looper through a Handler, and the results come back through the TaskExecutorCallback methods, of
 * which only onExecutorFinished acts. The location field is shared between onHandleIntent and
 * onExecutorFinished. Offers already notified are recorded as "####id####" markers in the
 * "location_notifi" preference, and NotificationBroadcastReceiver removes a marker when its
 * notification is dismissed.
 */
package com.drasato.epoints.controller.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.epoints.ae.fivestar.R;
import com.drasato.epoints.MyApp;
import com.drasato.epoints.controller.activities.MainActivity;
import com.drasato.epoints.controller.managers.DataManager;
import com.drasato.epoints.controller.managers.TempVariableManager;
import com.drasato.epoints.controller.managers.UserPereferencesManager;
import com.drasato.epoints.controller.receiver.NotificationBroadcastReceiver;
import com.drasato.epoints.controller.tasks.GetEoffersTask;
import com.drasato.epoints.model.server_models.Offer;
import com.drasato.epoints.other.interfaces.TaskExecutor;
import com.drasato.epoints.other.interfaces.TaskExecutorCallback;
import com.drasato.epoints.other.interfaces.TaskResult;

import java.text.DecimalFormat;
import java.util.List;

public class GPSLoggerService extends IntentService implements TaskExecutorCallback {

    /**
     * The tag is passed to the IntentService constructor as the worker thread name.
     */
    protected static String TAG = "GPSLoggerService";

    Location location;

    /**
     * The pattern keeps up to seven fractional digits and drops trailing zeros, so 25.1200000
     * formats as 25.12.
     */
    private final DecimalFormat sevenSigDigits = new DecimalFormat("0.#######");

    GetEoffersTask offerTask;

    public GPSLoggerService() {
        super(TAG);
        // This calls the empty method below, so IntentService's default of not redelivering
        // intents is left as it is.
        setIntentRedeliveryMode(false);
    }

    protected void setIntentRedeliveryMode(boolean b) {

    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // A new Location starts at latitude 0 and longitude 0. Without the extra, distances are
        // therefore measured from that point.
        location = new Location(TempVariableManager.CONSTRUCTED_LOCATION_PROVIDER);
        offerTask = new GetEoffersTask(DataManager.getInstance().getCard());
        offerTask.setCashable(true);
        // There is no activity in a service, so the executor gets null and its dialog is turned
        // off.
        final TaskExecutor taskExecutor = new TaskExecutor(null, this);
        taskExecutor.setShowDialog(false);
        taskExecutor.addTask(offerTask);
        // onHandleIntent runs on the IntentService worker thread, and this handler is what moves
        // the execute call onto the main thread.
        Handler mainHandler = new Handler(getApplicationContext().getMainLooper());
        // the executor has to be started on the main thread
        Runnable executor = new Runnable() {
            @Override
            public void run() {
                taskExecutor.execute();
            }
        };

        Bundle extras = intent.getExtras();

        if (intent.hasExtra(TempVariableManager.EXTRA_KEY_LOCATION)) {
            // onExecutorFinished measures distances from this field, so the extra is stored
            // before the fetch is posted.
            location = (Location) extras.get(TempVariableManager.EXTRA_KEY_LOCATION);
        }
        // Posting returns at once, so the fetch and onExecutorFinished may run after
        // onHandleIntent has returned. They read this.location at that later point.
        mainHandler.post(executor);

    }

    /**
     * Called when all tasks in this executor are finished
     */
    @Override
    public void onExecutorFinished() {
        // Notifications are sent only when the task exists, has a result, and reports success.
        if (offerTask != null && offerTask.getTaskResult()!=null && offerTask.getTaskResult().isResult()) {
            // The radius is compared with distanceTo, which returns metres.
            int radius = TempVariableManager.DEFAULT_RADIUS;

            int count = 0;
            List<Offer> offers = offerTask.getEoffers();

            // need to loop through each offer that has locations.
            // need to check to see if this location offer is in our range
            // if it is, need to check to see if we can show a notification
            // for the app. All of it can be fetched from the preferences
            String notifi_ids = UserPereferencesManager.readString("location_notifi", "");
            Log.d("Notifications", "Notification IDs: " + notifi_ids);
            for (Offer offer : offers) {
                Log.d("Noifications", "Notification Being Cheched: " + offer.getOfferId() + ", " +
                        offer.getOfferName());

                List<com.drasato.epoints.model.server_models.Location> locations = offer.getLocations();

                // This loop variable shadows the location field. That is why the distance below is
                // measured from this.location, the device position.
                for (com.drasato.epoints.model.server_models.Location location : locations) {

                    // The marker check runs for each location. Once one location of an offer is in
                    // range and its marker is added, the offer's later locations are skipped, so
                    // an offer notifies at most once per run.
                    if (!notifi_ids.contains("####" + offer.getOfferId() + "####")) {

                        // Get the location to calculate
                        Location loc = new Location("");
                        loc.setLatitude(location.getLatitudeDouble());
                        loc.setLongitude(location.getLongitudeDouble());

                        // Source is always the current GPS location as the other one is static
                        // Returns in meter
                        float dist = this.location.distanceTo(loc);

                        // The comparison is strictly less than, so a location lying exactly at the
                        // radius does not notify.
                        if (dist < radius) {

                            // Show a notification
                            // put the ID of this offer
                            notifi_ids = notifi_ids + "####" + offer.getOfferId() + "####";
                            // The marker is saved before the notification is posted, so it
                            // persists even if posting fails.
                            UserPereferencesManager.writeString("location_notifi", notifi_ids);

                            String message = offer.getOfferName();

                            getNotification(message, R.string.app_name, offer.getOfferId());

                            count++;
                        }
                    }

                }

            }
        }
    }

    @Override
    public void onTaskFinished(TaskExecutor taskExecutor, TaskResult result) {

    }

    @Override
    public void onExecutorProgress(TaskExecutor taskExecutor, TaskResult result) {

    }

    @Override
    public void onExecutorError(TaskResult result) {

    }

    /**
     * This method builds and posts the notification for one offer. The offer id is parsed as an
     * int and used as the notification id and as the request code of both pending intents, so each
     * offer keeps its own notification and its intents are not overwritten by another offer's. A
     * non-numeric id throws NumberFormatException. Tapping the notification opens MainActivity
     * with the is_offer and offer_id extras, and dismissing it sends the delete broadcast.
     */
    private void getNotification(String msg, int ticker, String offer_id) {

        Log.d("Notifications", "Notification Being Scheduled: " + offer_id + ", " +
                msg);

        long when = System.currentTimeMillis();
        String title = MyApp.getContext().getString(R.string.app_name);
        NotificationManager nm = (NotificationManager)
                MyApp.getContext().getSystemService(Context.NOTIFICATION_SERVICE);

        Intent nextScreen = new Intent(MyApp.getContext(), MainActivity.class);
        nextScreen.putExtra("is_offer", true);
        nextScreen.putExtra("offer_id", offer_id);

        PendingIntent pending = PendingIntent.getActivity(MyApp.getContext(), Integer.parseInt(offer_id), nextScreen, 0);

        Notification notification = new NotificationCompat.Builder(MyApp.getContext())
                .setContentTitle(title).setContentText(msg)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentIntent(pending)
                .setWhen(when)
                .setAutoCancel(true)
                .setDeleteIntent(getDeleteIntent(offer_id))
                .build();

        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // The default notification sound is added on top of the builder's settings.
        notification.defaults |= Notification.DEFAULT_SOUND;
        nm.notify(Integer.parseInt(offer_id), notification);

    }

    /**
     * The action string must match the one NotificationBroadcastReceiver checks.
     * FLAG_UPDATE_CURRENT with the offer id as request code means a repeat for the same offer
     * reuses its PendingIntent and updates the extras.
     */
    protected PendingIntent getDeleteIntent(String id) {
        Intent intent = new Intent(getApplicationContext(), NotificationBroadcastReceiver.class);

        intent.setAction("notification_cancelled");
        intent.putExtra("id", Integer.parseInt(id));

        return PendingIntent.getBroadcast(getApplicationContext(), Integer.parseInt(id), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

}
