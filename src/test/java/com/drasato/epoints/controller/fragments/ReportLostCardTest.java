/*
 * Reports a lost card from the signed-in side menu. The test first triggers the messages for a
 * missing PIN, a wrong PIN and a new card number of the wrong length, each closed with ok. It then
 * reports with an empty new number, and the card list shows two cards, with the replacement as the
 * second tab.
 */
package com.drasato.epoints.controller.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.drasato.epoints.AppTest;
import com.drasato.epoints.controller.activities.MainActivity;
import com.epoints.ae.fivestar.R;

import org.junit.Test;

public class ReportLostCardTest extends AppTest {

    @Test
    public void checksThePinThenReplacesTheCardAndTheCardListShowsIt() {
        MainActivity main = startAppLoggedIn();
        Fragment report = openFromMenu(main, R.string.txt_menu_report);
        // If the wrong fragment opens, the message prints the fragment that was found.
        assertTrue(String.valueOf(report), report instanceof ReportLostCardLoggedInFragment);
        View v = report.getView();
        View button = v.findViewById(R.id.report_in_report_lost_card);
        // The first tap has no PIN entered.
        button.performClick();
        settle();
        assertEquals(main.getString(R.string.enter_pin_select_card), message());
        ok();
        EditText pin = v.findViewById(R.id.report_in_password);
        pin.setText("9999");
        button.performClick();
        settle();
        assertEquals(main.getString(R.string.register_change_password_different), message());
        ok();
        pin.setText(PASSWORD);
        EditText newNumber = v.findViewById(R.id.report_in_new_card_number);
        // A number with one digit too few is refused by the length check.
        newNumber.setText("600100000000004"); // 15 digits
        button.performClick();
        settle();
        assertEquals(main.getString(R.string.manage_cards_card_number_length), message());
        ok();
        // With the field empty, the replacement card number comes back in the reply, as the
        // success message shows.
        newNumber.setText("");

        pin.setText(PASSWORD);
        button.performClick();
        settle();
        assertEquals("The card 6001000000000011 was blocked and its balance moved to the card 6001000000000046.", message());
        ok();
        // After the report the static MainActivity.menu is open again.
        assertTrue(MainActivity.menu.isMenuShowing());

        View cards = openFromMenu(main, R.string.txt_menu_cards).getView();
        ViewGroup strip = (ViewGroup) ((ViewGroup) cards.findViewById(R.id.sliding_tabs)).getChildAt(0);
        // The strip holds two cards, the blocked one no longer among them; the second tab is the
        // replacement card.
        assertEquals(2, strip.getChildCount());
        assertEquals("6001000000000029", ((TextView) cards.findViewById(R.id.tab_card_id)).getText().toString());
        strip.getChildAt(1).performClick();
        assertEquals("6001000000000046", ((TextView) cards.findViewById(R.id.tab_card_id)).getText().toString());
        assertEquals("Balance 75.00", ((TextView) cards.findViewById(R.id.tab_card_balancs)).getText().toString());
    }



}
