/*
 * Checks the daily background offer check: after a remembered login MainActivity has scheduled a
 * repeating alarm, and firing it lets the receiver count new offers into BadgeManager and
 * broadcast the count to the launcher badge. The tests fire the alarm themselves through
 * Robolectric's AlarmManager shadow and read the stored count and the last badge broadcast back.
 * Opening the login screen sets both to zero, and a check only ever raises the stored count.
 */
package com.drasato.epoints.controller.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;

import com.epoints.ae.fivestar.R;
import com.drasato.epoints.AppTest;
import com.drasato.epoints.controller.activities.LoginActivity;
import com.drasato.epoints.controller.activities.MainActivity;
import com.drasato.epoints.controller.managers.BadgeManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.List;

public class BackgroundOfferTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Logs in with Remember me ticked, so the background check has the cardholder's id and token. */
    private MainActivity startRemembered() {
        MainActivity main = startApp();
        LoginActivity login = follow(main, LoginActivity.class);
        ((CheckBox) login.findViewById(R.id.login_remember_me)).setChecked(true);
        logIn(main, login);
        return main;
    }

    /** Fires the alarm MainActivity scheduled, as the system would, and lets the receiver work. */
    private void fireAlarm() throws Exception {
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // peekNextScheduledAlarm leaves the alarm scheduled, so a second fireAlarm in the same
        // test finds it again; the interval check ties it to a daily repeat.
        ScheduledAlarm alarm = shadowOf(am).peekNextScheduledAlarm();
        assertNotNull("no alarm scheduled", alarm);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        // Sends the alarm's PendingIntent as the system would at trigger time, without moving the
        // clock.
        alarm.operation.send();
        settle();
    }

    private int launcherBadge() {
        // Scans newest first so the last badge broadcast wins; -1 means none was sent or it
        // carried no badge_count.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(sent.get(i).getAction())) {
                return sent.get(i).getIntExtra("badge_count", -1);
            }
        }
        return -1;
    }

    @Test
    public void dailyCheckCountsNewOffersIntoTheBadgeAndTheLoginScreenClearsIt() throws Exception {
        startRemembered();
        fireAlarm();
        // offers 1 and 3 of the seed are new
        assertEquals(2, BadgeManager.getInstance(app).getCount());
        assertEquals(2, launcherBadge());

        // A fresh app start that reaches the login screen clears both the stored count and the
        // launcher badge.
        follow(startApp(), LoginActivity.class);
        assertEquals(0, BadgeManager.getInstance(app).getCount());
        assertEquals(0, launcherBadge());
    }

    @Test
    public void checkRaisesTheBadgeButNeverLowersIt() throws Exception {
        startRemembered();
        // The check keeps the larger of the stored count and the number of new offers: with 5
        // stored and 2 new it stays 5, and with 1 stored it rises to 2.
        BadgeManager.getInstance(app).setCount(5);
        fireAlarm();
        assertEquals(5, BadgeManager.getInstance(app).getCount());
        BadgeManager.getInstance(app).setCount(1);
        fireAlarm();
        assertEquals(2, BadgeManager.getInstance(app).getCount());
    }
}
