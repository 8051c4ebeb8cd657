/*
 * Exercises the add card fragment reached from the side menu, then checks the cards screen shows
 * what was added. One test drives the same button through four cases in order, since each step
 * changes the cards the stub server holds: empty input, a number already held, a new number, and a
 * card type with no number. The other starts the card type request and leaves the screen before
 * its reply.
 */
package com.drasato.epoints.controller.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.drasato.epoints.AppTest;
import com.drasato.epoints.controller.activities.MainActivity;
import com.epoints.ae.fivestar.R;

import org.junit.Test;

public class AddCardTest extends AppTest {

    @Test
    public void fromTheMenuRefusesEmptyInputAttachesANumberAndRequestsAType() {
        MainActivity main = startAppLoggedIn();
        Fragment add = openFromMenu(main, R.string.txt_menu_add_card);
        assertTrue(String.valueOf(add), add instanceof AddNewCardFragment);
        View v = add.getView();
        View button = v.findViewById(R.id.add_new_card_add_the_card);
        button.performClick();
        settle();
        // Nothing typed and no type selected gives the empty-number message.
        assertEquals(main.getString(R.string.manage_cards_card_number_empty), message());
        ok();

        ((EditText) v.findViewById(R.id.add_new_card_card_number)).setText("6001000000000011");
        button.performClick();
        settle();
        // The number held by the logged-in user is refused.
        assertEquals("The card 6001000000000011 is already one of your cards.", message());
        ok();

        ((EditText) v.findViewById(R.id.add_new_card_card_number)).setText("6001000000000037");
        button.performClick();
        settle();
        assertEquals("The card 6001000000000037 was added to your cards.", message());
        ok();

        // The spinner holds three entries; position 2 requests a Silver card with the number field
        // still holding the last number.
        Spinner types = v.findViewById(R.id.add_new_card_type_spinner);
        assertEquals(3, types.getAdapter().getCount());
        types.setSelection(2);
        settle();
        button.performClick();
        settle();
        assertEquals("Your new Silver card 6001000000000046 is ready to use.", message());
        ok();

        View cards = openFromMenu(main, R.string.txt_menu_cards).getView();
        ViewGroup strip = (ViewGroup) ((ViewGroup) cards.findViewById(R.id.sliding_tabs)).getChildAt(0);
        // Four tabs: the two cards held at start, the number just added, and the new Silver card
        // last.
        assertEquals(4, strip.getChildCount());
        assertEquals("Silver", ((TextView) strip.getChildAt(3)).getText().toString());
        strip.getChildAt(2).performClick();
        // Tab 2 is the card added by number and tab 3 the card requested by type, each showing its
        // own number.
        assertEquals("6001000000000037", ((TextView) cards.findViewById(R.id.tab_card_id)).getText().toString());
        strip.getChildAt(3).performClick();
        assertEquals("6001000000000046", ((TextView) cards.findViewById(R.id.tab_card_id)).getText().toString());
    }




    @Test
    public void cardTypesThatArriveAfterTheUserMovesOnAreDropped() {
        MainActivity main = startAppLoggedIn();
        // Row 1 of the side menu is Add a card, handed to the shared leave-early check.
        leaveBeforeTheReply(main, 1); // Add a card
    }
}
