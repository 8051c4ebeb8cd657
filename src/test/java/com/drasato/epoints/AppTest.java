/*
 * Each test starts from cleared static state and a new StubServer whose URL is published as a
 * system property. Robolectric's paused AsyncTasks are sent to one shared background thread, with
 * a counter of tasks not yet finished. settle() idles the main looper until that counter is zero
 * and the looper stays idle. This lets tests drive real screens end to end: start the app, follow
 * the intents it fires, hand results back, tap menu rows and read dialogs.
 */
package com.drasato.epoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.epoints.ae.fivestar.R;

import com.drasato.epoints.controller.activities.LoginActivity;
import com.drasato.epoints.controller.activities.MainActivity;
import com.drasato.epoints.controller.activities.SplashScreenActivity;
import com.drasato.epoints.controller.fragments.AboutFragment;
import com.drasato.epoints.model.view_models.MenuItem;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import server.StubServer;

/**
 * Base of the app's tests: a fresh server stand-in per test, the app pointed at it, the app's
 * singletons reset, and AsyncTasks run on one background thread that settle() waits for.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Counts tasks handed to the executor and not yet finished; it is static because the executor
     * outlives each test.
     */
    private static final AtomicInteger running = new AtomicInteger();
    /**
     * One thread, so background tasks run one at a time, in the order they were started.
     */
    private static final ExecutorService background = Executors.newSingleThreadExecutor();

    /**
     * Maps each activity started by follow to the intent that started it, for deliverResult.
     */
    private final Map<Activity, Intent> startIntents = new HashMap<>();
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        // Runs before the server starts and before any activity, so no singleton from the previous
        // test survives into this one.
        resetStatics();
        server = StubServer.start(0);
        // Set before any activity is built, so the very first request goes to this test's server.
        System.setProperty("epoints.web.url", server.getUrl());
        ShadowPausedAsyncTask.overrideExecutor(runnable -> {
            // Counted before queuing, so settle never sees zero while a task is still waiting in
            // the queue.
            running.incrementAndGet();
            background.execute(() -> {
                try {
                    runnable.run();
                } finally {
                    // In finally, so a task that throws still counts down and settle can finish.
                    running.decrementAndGet();
                }
            });
        });
    }

    @After
    public void stopServer() {
        // Waits for outstanding tasks before stopping, so no request is still running when the
        // server goes away.
        settle();
        server.stop();
    }

    /** The app keeps singletons and caches in static fields, which outlive one test's application. */
    private static void resetStatics() throws Exception {
        String[] singletons = {
                "com.drasato.epoints.controller.managers.DataManager",
                "com.drasato.epoints.controller.managers.DatabaseManager",
                "com.drasato.epoints.controller.managers.TempVariableManager",
                "com.drasato.epoints.controller.managers.BadgeManager",
                "com.drasato.epoints.controller.data_adapters.PointsSqliteOpenHelper",
                "com.drasato.epoints.controller.view_adapters.TransactionAdapter",
                "com.drasato.epoints.controller.view_adapters.OfferAdapter",
                "com.drasato.epoints.controller.view_adapters.MerchantAdapter",
                "com.drasato.epoints.controller.view_adapters.CollectAdapter",
                "com.drasato.epoints.controller.view_adapters.MerchantLocationGroupAdapter",
                "com.drasato.epoints.controller.view_adapters.TableAdapter",
                "com.drasato.epoints.controller.view_adapters.MenuAdapter",
                "com.drasato.epoints.controller.view_adapters.BalanceTableAdapter",
                "com.drasato.epoints.controller.view_adapters.DealAdapter",
        };
        for (String name : singletons) {
            for (Field field : Class.forName(name).getDeclaredFields()) {
                int mod = field.getModifiers();
                // Only non-final reference fields are cleared: finals cannot be reassigned this
                // way, primitives cannot hold null, and strings are left as they are.
                if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && !field.getType().isPrimitive()
                        && !field.getType().equals(String.class)) {
                    field.setAccessible(true);
                    // A value that can be closed is closed before its reference is dropped, so it
                    // does not stay open into the next test.
                    if (field.get(null) instanceof AutoCloseable) {
                        ((AutoCloseable) field.get(null)).close();
                    }
                    field.set(null, null);
                }
            }
        }
        // MainActivity is not in the list, and String fields are skipped anyway, so this field is
        // reset by hand.
        MainActivity.offer_id = "";
    }

    /** Runs the main looper until no background task is left and nothing is queued. */
    protected void settle() {
        Looper main = Looper.getMainLooper();
        // Gives up after 30 seconds of wall time with a failure, rather than hanging the test run.
        long end = System.currentTimeMillis() + 30000;
        int quiet = 0;
        while (System.currentTimeMillis() < end) {
            shadowOf(main).idle();
            if (running.get() == 0 && shadowOf(main).isIdle()) {
                // Returns on the fourth quiet pass in a row, after three 10 ms sleeps, because a
                // task that is just finishing may post to the main looper right after a check.
                if (++quiet > 3) {
                    return;
                }
            } else {
                // Any activity starts the count over.
                quiet = 0;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("the app did not settle");
    }

    /** Lets delayed posts (menu animations, 250 ms and 500 ms timers) run, then settles. */
    protected void settleDelayed() {
        // Advances the main looper's clock by one second, so posts delayed by up to that long
        // become due.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        settle();
    }

    /** Starts the activity that {@code from} started last, as Android would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T follow(Activity from, Class<T> type) {
        // Takes the intent off the activity's started list, so a second call finds the next one or
        // none.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from, intent);
        if (!type.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + type.getName() + " but " + intent.getComponent().getClassName() + " was started");
        }
        // Built from the recorded intent, so the new activity sees the same extras and component
        // the app set.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        startIntents.put(activity, intent);
        settle();
        return activity;
    }

    /** Hands a finished activity's result back to the activity that started it. */
    protected void deliverResult(Activity from, Activity finished) {
        assertNotNull(finished);
        // receiveResult needs the original request intent to match the request code, which is why
        // follow recorded it.
        shadowOf(from).receiveResult(startIntents.get(finished), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        settle();
    }

    /** The seed's registered cardholder (stubs/server/seed.json). */
    protected static final String USER = "layla@example.com";
    protected static final String PASSWORD = "1234";

    /** Starts the app and logs in from its login screen; MainActivity gets the login's result. */
    protected MainActivity startAppLoggedIn() {
        MainActivity main = startApp();
        // follow takes the login start that MainActivity fired.
        logIn(main, follow(main, LoginActivity.class));
        return main;
    }

    /** Logs in as the seed's cardholder on this login screen and hands its result to MainActivity. */
    protected void logIn(MainActivity main, LoginActivity login) {
        submitLogin(login, USER, PASSWORD);
        assertTrue("login did not finish", login.isFinishing());
        deliverResult(main, login);
    }

    /** Starts the app and taps Surf the app on its login screen; MainActivity gets the login's result. */
    protected MainActivity startAppAsGuest() {
        MainActivity main = startApp();
        LoginActivity login = follow(main, LoginActivity.class);
        login.findViewById(R.id.login_surf_the_app).performClick();
        settle();
        // The login screen's result reaches MainActivity only through deliverResult.
        deliverResult(main, login);
        return main;
    }

    /** Types the user name and PIN on the login screen and taps Log in. */
    protected void submitLogin(LoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.login_username)).setText(user);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_login).performClick();
        settle();
    }

    /** The launcher start: splash, then MainActivity, which opens the login screen. */
    protected MainActivity startApp() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Delivers the window-focus callback by hand, then settles before looking for the started
        // MainActivity.
        splash.onWindowFocusChanged(true);
        settle();
        return follow(splash, MainActivity.class);
    }

    /** Taps the side-menu row with this title, as a user would, and returns the screen it opened. */
    protected Fragment openFromMenu(MainActivity main, int title) {
        ListView menu = main.menuFragment.getView().findViewById(R.id.lst_menu);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Rows are matched by title resource, not by position.
            if (((MenuItem) menu.getAdapter().getItem(i)).get_titleRes() == title) {
                // performItemClick needs a row view, so one is built from the adapter; the row
                // index also serves as the id.
                menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
                settle();
                return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            }
        }
        // fail throws, so the return below is never reached.
        fail("no menu row " + main.getString(title));
        return null;
    }

    /** The message of the latest dialog, or null when none was shown. */
    protected static String message() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Reads the latest dialog, which may be one shown earlier in the test.
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    /** Taps OK on the latest dialog. */
    protected void ok() {
        // Settles afterwards, since OK may finish the activity or start more work.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** The item name a detail screen (offer, deal, collect) shows. */
    protected static String itemName(Activity detail) {
        return ((TextView) detail.findViewById(R.id.item_name)).getText().toString();
    }

    /** Selects a tab of a detail screen (as its tab's click does) and returns the fragment its pager then shows. */
    protected static Fragment detailTab(FragmentActivity detail, int index) {
        ((TabHost) detail.findViewById(android.R.id.tabhost)).setCurrentTab(index);
        // Idles the main looper once, so the tab change has reached the pager before the fragment
        // is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The tag has the form android:switcher:<pager view id>:<index>, so index 2 looks up the
        // third page's fragment.
        return detail.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + index);
    }

    /** Taps this row of the side menu, then About (row 10) before the screen's reply is in. */
    protected void leaveBeforeTheReply(MainActivity main, int row) {
        ListView menu = main.menuFragment.getView().findViewById(R.id.lst_menu);
        // executePendingTransactions after each tap applies both fragment changes before any
        // background reply can be handled.
        for (int r : new int[] {row, 10}) {
            menu.performItemClick(menu.getAdapter().getView(r, null, menu), r, r);
            main.getSupportFragmentManager().executePendingTransactions();
        }
        settle();
        // A late reply from the first screen must not replace the About screen.
        assertEquals(AboutFragment.class, main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getClass());
    }
}
