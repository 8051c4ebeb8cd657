/*
 * A guest opens the report-lost-card screen from the menu and sends it through each check: a
 * missing card number, a short card number, a mobile number that is too long, an unknown card, and
 * a known card that gets blocked, after which the screen closes. send presses the report button,
 * reads the dialog's message and dismisses it, so each call starts with no dialog open.
 */
package com.drasato.epoints.controller.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import com.drasato.epoints.AppTest;
import com.drasato.epoints.model.view_models.MenuItem;
import com.epoints.ae.fivestar.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ReportLostCardLoggedOutTest extends AppTest {

    @Test
    public void aGuestOpensItFromTheMenuAndReportsAKnownCardAfterItsChecks() {
        MainActivity main = startAppAsGuest();
        ListView menu = main.menuFragment.getView().findViewById(R.id.lst_menu);
        int row = -1;
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // The row is found by its title resource rather than by position; if several rows
            // match, the last one wins.
            row = ((MenuItem) menu.getAdapter().getItem(i)).get_titleRes() == R.string.txt_menu_report ? i : row;
        }
        if (row < 0) {
            fail("no report lost card row in the guest menu");
        }
        // The row index is passed as both the position and the id.
        menu.performItemClick(menu.getAdapter().getView(row, null, menu), row, row);
        ReportLostCardLoggedOutActivity report = follow(main, ReportLostCardLoggedOutActivity.class);

        EditText card = report.findViewById(R.id.report_out_card_number);
        EditText mobile = report.findViewById(R.id.report_out_phone_number);
        assertEquals(report.getString(R.string.enter_card_number), send(report));
        card.setText("600100000000004");
        assertEquals(report.getString(R.string.report_out_card_number_length_should_be_x), send(report));
        card.setText("");
        // The card field is cleared, so this step checks only the mobile length; the limit of 15
        // follows the message.
        mobile.setText("0559876543000000");
        assertEquals(report.getString(R.string.report_out_mobile_no_length_should_not_more_than_x) + " 15", send(report));

        mobile.setText("");
        card.setText("6001000000000099");
        assertEquals("No active card was found for this card number or mobile number.", send(report));
        card.setText("6001000000000045");
        assertEquals("The card 6001000000000045 was blocked. Visit one of our stores to get a new card.", send(report));
        // Only the successful report finishes the screen; each refusal leaves it open for the next
        // try.
        assertTrue(report.isFinishing());
    }

    /** Presses the report button, returns the message shown and presses its OK. */
    private String send(ReportLostCardLoggedOutActivity report) {
        report.findViewById(R.id.report_out_report_lost_card).performClick();
        settle();
        // The message is read before OK dismisses the dialog.
        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        return message;
    }
}
