/*
 * Checks the card-transfer screen opened from the side menu: it refuses the same card as both
 * source and target, then moves the source card's whole balance to the target card. After the
 * transfer the test opens the balance screen and reads balance, cash equivalent and under-process
 * figures for the first and second card tabs, joined by totals() with "|" between them.
 */
package com.drasato.epoints.controller.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.drasato.epoints.AppTest;
import com.drasato.epoints.controller.activities.MainActivity;
import com.epoints.ae.fivestar.R;

import org.junit.Test;

public class TransferTest extends AppTest {

    @Test
    public void movesTheBalanceOfTheFromCardToTheToCardAsPointsBalanceThenShows() {
        MainActivity main = startAppLoggedIn();
        Fragment transfer = openFromMenu(main, R.string.txt_menu_transfer);
        // The failure message is the fragment's string form, so a failing run shows which fragment
        // the menu opened instead.
        assertTrue(String.valueOf(transfer), transfer instanceof TransferFragment);
        View v = transfer.getView();
        Spinner from = v.findViewById(R.id.transfer_from);
        Spinner to = v.findViewById(R.id.transfer_to);
        // Item 1 of the target spinner is the Gift card; choosing item 1 as the source as well
        // picks the same card, which the screen rejects.
        assertEquals("Gift", to.getAdapter().getItem(1));
        to.setSelection(1);
        settle();
        from.setSelection(1);
        settle();
        v.findViewById(R.id.report_in_report_lost_card).performClick();
        settle();
        assertEquals("Please choose two different cards.", message());
        ok();

        // Source item 0 against target Gift is a valid pair: all 1500 points go over, and the side
        // menu is showing once the dialog is dismissed.
        from.setSelection(0);
        settle();
        v.findViewById(R.id.report_in_report_lost_card).performClick();
        settle();
        assertEquals("1500 points were moved from the card 6001000000000011 to the card 6001000000000029.", message());
        ok();
        assertTrue(MainActivity.menu.isMenuShowing());

        View balance = openFromMenu(main, R.string.txt_menu_balance).getView();
        // The first tab is the source card, emptied by the transfer but still with 50 under
        // process.
        assertEquals("0|0.00|50", totals(balance));
        ((ViewGroup) ((ViewGroup) balance.findViewById(R.id.sliding_tabs)).getChildAt(0)).getChildAt(1).performClick();
        settle();
        // The Gift card held 200 before, so it now shows 200 + 1500 = 1700 points and 170.00 cash,
        // at 10 points per unit.
        assertEquals("1700|170.00|0", totals(balance));
    }


    private static String totals(View v) {
        return ((TextView) v.findViewById(R.id.balance_balance)).getText() + "|"
                + ((TextView) v.findViewById(R.id.balance_cash_equivalent)).getText() + "|"
                + ((TextView) v.findViewById(R.id.balance_under_process)).getText();
    }


}
