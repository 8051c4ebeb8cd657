/*
 * Checks nearby-offer notifications: a GPS fix close to an offer branch reaches GPSLoggerService
 * through LocationChangedReceiver, which posts notification 1 for offer 1, and tapping it opens
 * MainActivity with that offer. moveNearCafeAroma feeds a fix to the shadow LocationManager, takes
 * the service Intent the receiver started and runs onHandleIntent itself, since Robolectric only
 * records started services. The tests cover one notification across repeated fixes, a service run
 * with no app started, and a dismissed notification letting the offer be posted again; the
 * location_notifi preference is emptied on both open and dismissal.
 */
package com.drasato.epoints.controller.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.epoints.ae.fivestar.R;
import com.drasato.epoints.AppTest;
import com.drasato.epoints.controller.activities.LoginActivity;
import com.drasato.epoints.controller.activities.MainActivity;
import com.drasato.epoints.controller.managers.TempVariableManager;
import com.drasato.epoints.controller.managers.UserPereferencesManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

public class NearbyOfferTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * A fix a minute after the last one at the given latitude near Cafe Aroma Downtown (offer 1, 25.1950 55.2760);
     * every other offer branch is over 300 m away.
     */
    private void moveNearCafeAroma(double latitude) {
        // Advances the main looper, and with it the clock, by 61 s first, so every fix is more
        // than a minute after the previous one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(55.2760);
        fix.setTime(System.currentTimeMillis());
        // Both stamps come from the advanced clocks, so the fix carries the current time.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(fix);
        settle();
        // the receiver started the service; run it as Android would
        Intent service = shadowOf(app).getNextStartedService();
        assertNotNull("LocationChangedReceiver started no service", service);
        assertEquals(GPSLoggerService.class.getName(), service.getComponent().getClassName());
        // create() gives a service that has gone through onCreate; calling onHandleIntent directly
        // runs its work on the test thread.
        Robolectric.buildIntentService(GPSLoggerService.class, service).create().get().onHandleIntent(service);
        settle();
    }

    @Test
    public void anOfferNearbyIsNotifiedOnceAndOpensMainWithTheOffer() throws Exception {
        startApp();
        // 25.1954 is 0.0004° north of the branch at 25.1950, about 0.0004 × 111 km ≈ 44 m.
        moveNearCafeAroma(25.1954);
        // Exactly one notification, id 1, with the offer text as content and the app name as
        // title.
        assertEquals(1, shadowOf(nm).size());
        Notification notification = shadowOf(nm).getNotification(1);
        assertEquals("20% off all coffees", shadowOf(notification).getContentText().toString());
        assertEquals(app.getString(R.string.app_name), shadowOf(notification).getContentTitle().toString());

        // This fix is 0.0006° south, about 67 m, still near the same branch: nothing new is posted
        // and the same Notification object stays under id 1.
        moveNearCafeAroma(25.1944);
        assertEquals(1, shadowOf(nm).size());
        assertSame(notification, shadowOf(nm).getNotification(1));

        // The content intent starts MainActivity; built with that intent it sets offer_id to "1",
        // empties location_notifi and then starts LoginActivity with auto_login true.
        notification.contentIntent.send();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        settle();
        assertEquals("1", MainActivity.offer_id);
        assertEquals("", UserPereferencesManager.readString("location_notifi", ""));
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("auto_login", false));
    }

    @Test
    public void aFixInAFreshProcessIsNotified() {
        // No startApp here: the service runs straight from an intent holding the fix under
        // EXTRA_KEY_LOCATION, as in a process started only for it.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(25.1954);
        fix.setLongitude(55.2760);
        Intent service = new Intent(app, GPSLoggerService.class).putExtra(TempVariableManager.EXTRA_KEY_LOCATION, fix);
        Robolectric.buildIntentService(GPSLoggerService.class, service).create().get().onHandleIntent(service);
        settle();
        assertEquals("20% off all coffees", shadowOf(shadowOf(nm).getNotification(1)).getContentText().toString());
    }

    @Test
    public void aDismissedOfferCanBeNotifiedAgain() throws Exception {
        startApp();
        moveNearCafeAroma(25.1954);
        Notification first = shadowOf(nm).getNotification(1);
        // Sending the delete intent, as dismissing the notification would, leaves id 1 gone and
        // location_notifi empty.
        first.deleteIntent.send();
        settle();
        assertNull(shadowOf(nm).getNotification(1));
        assertEquals("", UserPereferencesManager.readString("location_notifi", ""));

        // A later fix near the same branch posts a new Notification object for the same offer.
        moveNearCafeAroma(25.1944);
        assertNotNull(shadowOf(nm).getNotification(1));
        assertNotSame(first, shadowOf(nm).getNotification(1));
    }
}
