/*
 * Drives the login screen against the test server in several paths: a remembered login and what it
 * leaves in the data manager, the menu and the next login screen; refused logins; browsing as a
 * guest with the server up or stopped; leaving the app with back; and sharing through apps
 * registered in the package manager shadow. deliverResult hands the login activity's result back
 * to the main activity, so each path is checked both on the finished login screen and on the main
 * screen.
 */
package com.drasato.epoints.controller.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drasato.epoints.AppTest;
import com.drasato.epoints.controller.fragments.ManageCardsFragment;
import com.drasato.epoints.controller.managers.DataManager;
import com.drasato.epoints.model.view_models.MenuItem;
import com.epoints.ae.fivestar.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** J3 log in, J8 remember me, J4 browse as guest, J11 leave the app, J12 share from the login screen. */
public class LoginTest extends AppTest {

    @Test
    public void loginWithRememberMeFillsTheSessionAndTheMenu() {
        MainActivity main = startApp();
        LoginActivity login = follow(main, LoginActivity.class);
        ((CheckBox) login.findViewById(R.id.login_remember_me)).setChecked(true);
        submitLogin(login, USER, PASSWORD);
        assertTrue(login.isFinishing());
        // The login reports success only as a result code, and the main activity reacts to it once
        // deliverResult passes it on.
        assertEquals(MainActivity.RESPONSE_LOGIN_SUCCEEDED, shadowOf(login).getResultCode());
        deliverResult(main, login);

        DataManager data = DataManager.getInstance();
        assertEquals("1001", data.getCard().getCardHolderId());
        assertFalse(data.getCard().getToken().isEmpty());
        assertEquals("Haddad", data.getProfile().getLastName());
        assertEquals(PASSWORD, data.getProfile().getPassword());
        // Besides the card and the profile, the login fills every catalogue the data manager
        // holds, so each one is checked here by its size.
        assertEquals(11, data.getIcons().size());
        assertEquals(2, data.getCardholderTypes().size());
        assertEquals(2, data.getDeals().size());
        assertEquals(2, data.getCollects().size());
        assertEquals(3, data.getOffers().size());
        assertEquals("Layla Haddad", ((TextView) main.menuFragment.getView().findViewById(R.id.txt_title)).getText());
        List<String> menu = menuTitles(main);
        // The logged-in menu must hold the account rows and must lack the guest rows. The list is
        // printed on failure to show what came out.
        assertTrue(menu.toString(), menu.contains("My cards") && menu.contains("Log out") && menu.contains("Collect"));
        assertFalse(menu.contains("Sign in") || menu.contains("Register"));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ManageCardsFragment);
        // After a login the main screen shows the card manager with the menu closed. The guest
        // path below opens the menu instead.
        assertFalse(main.getMenu().isMenuShowing());

        // the next start of the app fills the login screen from Remember me
        LoginActivity next = follow(startApp(), LoginActivity.class);
        assertTrue(((CheckBox) next.findViewById(R.id.login_remember_me)).isChecked());
        assertEquals(USER, ((EditText) next.findViewById(R.id.login_username)).getText().toString());
        assertEquals(PASSWORD, ((EditText) next.findViewById(R.id.login_password)).getText().toString());

        // a login without Remember me leaves the next login screen empty
        ((CheckBox) next.findViewById(R.id.login_remember_me)).setChecked(false);
        // The fields are still filled from the remembered login, so only the checkbox changes
        // before logging in again.
        next.findViewById(R.id.login_login).performClick();
        settle();
        assertTrue(next.isFinishing());
        next = follow(startApp(), LoginActivity.class);
        assertFalse(((CheckBox) next.findViewById(R.id.login_remember_me)).isChecked());
        assertEquals("", ((EditText) next.findViewById(R.id.login_username)).getText().toString());
    }

    @Test
    public void loginRefusals() {
        LoginActivity login = follow(startApp(), LoginActivity.class);
        // A blank PIN is refused locally with the mandatory-fields message. A wrong PIN reaches
        // the server and comes back under the server-error title with the server's text.
        submitLogin(login, USER, " ");
        assertEquals(login.getString(R.string.login_mandatory), shadowOf(latestDialog()).getMessage());

        submitLogin(login, USER, "9999");
        assertEquals(login.getString(R.string.error_server), shadowOf(latestDialog()).getTitle());
        assertEquals("Wrong user name or PIN.", shadowOf(latestDialog()).getMessage());
        assertFalse(login.isFinishing());
    }

    @Test
    public void surfTheAppOpensTheGuestMenu() {
        MainActivity main = startApp();
        LoginActivity login = follow(main, LoginActivity.class);
        login.findViewById(R.id.login_surf_the_app).performClick();
        settle();
        assertTrue(login.isFinishing());
        deliverResult(main, login);
        settleDelayed();
        assertTrue(main.getMenu().isMenuShowing());
        assertEquals("Welcome", ((TextView) main.menuFragment.getView().findViewById(R.id.txt_title)).getText());
        assertEquals("[Register, Report a lost card, Stores, Offers, Deals, About, Sign in]", menuTitles(main).toString());
        assertEquals(3, DataManager.getInstance().getOffers().size());
    }

    @Test
    public void surfTheAppWithTheServerStoppedFinishesTheLoginScreen() {
        MainActivity main = startApp();
        LoginActivity login = follow(main, LoginActivity.class);
        // The server is stopped only after the login screen is up, so only the guest request
        // fails. The screen still finishes, with result code 2.
        server.stop();
        login.findViewById(R.id.login_surf_the_app).performClick();
        settle();
        assertTrue(login.isFinishing());
        assertEquals(2, shadowOf(login).getResultCode());
    }

    @Test
    public void backOnTheLoginScreenLeavesTheApp() {
        MainActivity main = startApp();
        LoginActivity login = follow(main, LoginActivity.class);
        login.onBackPressed();
        assertTrue(login.isFinishing());
        // The main activity ends the process with System.exit after the login screen is backed out
        // of. A security manager whose checkExit throws records the status and keeps the exit from
        // ending the test JVM. checkPermission is overridden empty so that every other check
        // passes.
        SecurityManager before = System.getSecurityManager();
        int[] exit = {-1};
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exit[0] = status;
                throw new SecurityException("exit " + status);
            }
        });
        try {
            deliverResult(main, login);
        } catch (SecurityException expected) {
            // System.exit(0) was called
        } finally {
            // The previous security manager is restored in finally, so later tests run and exit as
            // before, whether or not the exit was reached.
            System.setSecurityManager(before);
        }
        assertEquals(0, exit[0]);
        assertTrue(main.isFinishing());
    }

    @Test
    public void shareOffersTheMatchingApps() {
        LoginActivity login = follow(startApp(), LoginActivity.class);
        // Share targets exist only once they are registered with the package manager shadow for
        // text/plain sends.
        addShareApps(login, "text/plain");
        login.findViewById(R.id.btn_facebook).performClick();
        Intent chosen = chosenShare(login);
        assertEquals("com.facebook.katana", chosen.getPackage());
        // The shared text is the app link string followed by the package name.
        assertEquals(login.getString(R.string.app_link) + login.getPackageName(), chosen.getStringExtra(Intent.EXTRA_TEXT));
        login.findViewById(R.id.btn_twitter).performClick();
        assertEquals("com.twitter.android", chosenShare(login).getPackage());
    }

    /** Installs a Facebook and a Twitter app that take ACTION_SEND of the given type. */
    static void addShareApps(android.content.Context context, String type) {
        // Both packages are registered under the same ACTION_SEND intent of the given type, so a
        // query for that intent resolves to both of them.
        for (String pkg : new String[] {"com.facebook.katana", "com.twitter.android"}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new android.content.pm.ActivityInfo();
            info.activityInfo.packageName = pkg;
            info.activityInfo.name = pkg + ".ShareActivity";
            shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_SEND).setType(type), info);
        }
    }

    static Intent chosenShare(android.app.Activity from) {
        // Each share button starts a chooser, and the intent for the app that was picked is
        // carried as its EXTRA_INTENT.
        Intent chooser = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Maps each menu adapter item, in adapter order, to its title string from the main activity's
     * resources, so a whole menu can be compared as one list.
     */
    static List<String> menuTitles(MainActivity main) {
        ListView list = main.menuFragment.getView().findViewById(R.id.lst_menu);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(main.getString(((MenuItem) list.getAdapter().getItem(i)).get_titleRes()));
        }
        return titles;
    }
}
