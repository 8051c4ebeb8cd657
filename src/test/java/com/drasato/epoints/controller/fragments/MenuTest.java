/*
 * Drives the side menu of MainActivity in three cases: signed in, as a guest, and while logging
 * out. The helpers read the menu's ListView inside menuFragment and the fragment currently in the
 * content frame. Each test taps a row by its adapter position, then checks which fragment replaced
 * the content, along with the row titles, badges and icons. All positions are hard-coded indexes
 * into the menu adapter, so reordering the menu breaks these tests.
 */
package com.drasato.epoints.controller.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drasato.epoints.AppTest;
import com.drasato.epoints.controller.activities.LoginActivity;
import com.drasato.epoints.controller.activities.MainActivity;
import com.drasato.epoints.controller.managers.DataManager;
import com.drasato.epoints.model.view_models.MenuItem;
import com.epoints.ae.fivestar.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** J13 side menu per mode, J9 sign in from the guest menu, J10 log out. */
public class MenuTest extends AppTest {

    /**
     * Compared with titles(main).toString(), so it keeps the List.toString form: brackets, with ",
     * " between titles.
     */
    private static final String GUEST_MENU = "[Register, Report a lost card, Stores, Offers, Deals, About, Sign in]";

    @Test
    public void loggedInMenuOpensEachScreenWithIconsAndBadges() {
        MainActivity main = startAppLoggedIn();
        assertEquals("[My cards, Add a card, Points balance, Report a lost card, Transfer points, Stores, Offers, "
                + "Collect, Deals, Profile, About, Log out]", titles(main).toString());
        // badge gives null whenever the badge panel is hidden, so row 5 must show no badge while
        // rows 6 to 8 show their counts.
        assertEquals("3", badge(main, 6));
        assertEquals("2", badge(main, 7));
        assertEquals("2", badge(main, 8));
        assertNull(badge(main, 5));
        // Indexes match menu positions 0 to 10; position 11, Log out, is left out because it opens
        // a dialog rather than a fragment.
        Class<?>[] screens = {ManageCardsFragment.class, AddNewCardFragment.class, PointsBalanceFragment.class,
                ReportLostCardLoggedInFragment.class, TransferFragment.class, StoresFragment.class, OffersFragment.class,
                CollectsFragment.class, DealsFragment.class, ProfileFragment.class, AboutFragment.class};
        for (int i = 0; i < screens.length; i++) {
            // The menu is reopened before every tap because a tap closes it, which the last
            // assertion of the loop checks.
            main.getMenu().showMenu();
            click(main, i);
            assertEquals(screens[i], content(main).getClass());
            assertFalse(main.getMenu().isMenuShowing());
        }
        // The loop ends on About at position 10, so that row carries its _sel drawable while row 5
        // keeps mnu_rewarding.
        assertEquals(R.drawable.mnu_about_sel, icon(main, 10));
        assertEquals(R.drawable.mnu_rewarding, icon(main, 5));
    }

    @Test
    public void guestMenuOpensItsScreensAndSignsIn() {
        MainActivity main = startAppAsGuest();
        assertEquals(GUEST_MENU, titles(main).toString());
        // A guest starts on the first menu row, Register.
        assertTrue(content(main) instanceof RegisterFragment);
        // The menu is asserted open only after settleDelayed, so the test waits for delayed tasks
        // before checking that it shows.
        settleDelayed();
        assertTrue(main.getMenu().isMenuShowing());
        // With the menu open, back closes the menu and does not finish the activity.
        main.onBackPressed();
        assertFalse(main.getMenu().isMenuShowing());
        assertFalse(main.isFinishing());
        click(main, 2);
        assertTrue(content(main) instanceof StoresFragment);
        // Position 6 is Sign in, the last entry of GUEST_MENU.
        click(main, 6);
        logIn(main, follow(main, LoginActivity.class));
        assertTrue(content(main) instanceof ManageCardsFragment);
    }

    @Test
    public void logoutAsksThenReturnsToGuestAndLogin() {
        MainActivity main = startAppLoggedIn();
        main.getMenu().showMenu();
        // Position 11 is Log out; the negative button below must leave the user signed in with the
        // menu closed.
        click(main, 11);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.quit_content_tip), shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertFalse(main.getMenu().isMenuShowing());
        assertEquals("Log out", titles(main).get(11));

        click(main, 11);
        // The positive button confirms: the menu switches to guest entries, the header reads
        // Welcome, the card token is emptied and the login screen is started.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // the icons stay those of the signed-in user until the next login screen asks again
        assertTrue(titles(main).contains("Sign in") && !titles(main).contains("Log out"));
        assertEquals("Welcome", ((TextView) main.menuFragment.getView().findViewById(R.id.txt_title)).getText());
        assertEquals("", DataManager.getInstance().getCard().getToken());
        follow(main, LoginActivity.class);
    }

    /**
     * The row view is built fresh from the adapter, and the position is passed as both position
     * and id; settle then runs the posted work, such as the fragment change.
     */
    private void click(MainActivity main, int position) {
        ListView list = list(main);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        settle();
    }

    private static ListView list(MainActivity main) {
        return main.menuFragment.getView().findViewById(R.id.lst_menu);
    }

    private static Fragment content(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Each call inflates a new row from the adapter, so it reflects the adapter's current state,
     * not a view on screen.
     */
    private static View row(MainActivity main, int position) {
        return list(main).getAdapter().getView(position, null, list(main));
    }

    private static String badge(MainActivity main, int position) {
        View row = row(main, position);
        return row.findViewById(R.id.pnl_badge).getVisibility() == View.VISIBLE
                ? ((TextView) row.findViewById(R.id.text_badge)).getText().toString() : null;
    }

    /**
     * Robolectric's shadow gives the resource id the drawable was created from, so the result
     * compares directly with R.drawable ids.
     */
    private static int icon(MainActivity main, int position) {
        return shadowOf(((ImageView) row(main, position).findViewById(R.id.image)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Titles come from each MenuItem's string resource rather than from the rendered row text.
     */
    private static List<String> titles(MainActivity main) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list(main).getAdapter().getCount(); i++) {
            titles.add(main.getString(((MenuItem) list(main).getAdapter().getItem(i)).get_titleRes()));
        }
        return titles;
    }
}
