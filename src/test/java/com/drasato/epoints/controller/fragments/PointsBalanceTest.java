/*
 * Checks the points balance screen, reached both from the side menu and from a card image on the
 * main screen as PointsBalanceActivity. Each card is a tab; choosing a tab requests that card's
 * balance, and the screen shows three totals and a per-store table. Two tests make replies arrive
 * in a chosen order to prove that a reply lands only on its own card. The last test leaves the
 * screen before replies come in. totals and table flatten the views into strings with | between
 * values.
 */
package com.drasato.epoints.controller.fragments;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.drasato.epoints.AppTest;
import com.drasato.epoints.controller.activities.MainActivity;
import com.drasato.epoints.controller.activities.PointsBalanceActivity;
import com.drasato.epoints.controller.activities.StoreDetailActivity;
import com.drasato.epoints.controller.managers.DataManager;
import com.epoints.ae.fivestar.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

public class PointsBalanceTest extends AppTest {

    @Test
    public void fromTheMenuShowsTheFirstCardsTotalsAndStoresAndARowOpensTheStore() {
        MainActivity main = startAppLoggedIn();
        View v = openFromMenu(main, R.string.txt_menu_balance).getView();
        // The totals are the sums of the store rows below: 1200+300=1500, 60.00+15.00=75.00 and
        // 50+0=50.
        assertEquals("1500|75.00|50", totals(v));
        // Row 0 of the table is the header, and rows are separated by ";".
        assertEquals("Merchant|Balance|Cash equivalent|Under process;Cafe Aroma|1200|60.00|50;Spice Garden|300|15.00|0",
                table(main, v));

        ((ViewGroup) ((ViewGroup) v.findViewById(R.id.sliding_tabs)).getChildAt(0)).getChildAt(1).performClick();
        settle();
        assertEquals("200|20.00|0", totals(v));
        assertEquals("Merchant|Balance|Cash equivalent|Under process;Urban Style|200|20.00|0", table(main, v));

        // Position 1 is the first store row, since position 0 is the header.
        clickRow(v, 1);
        StoreDetailActivity store = follow(main, StoreDetailActivity.class);
        assertEquals("Urban Style", ((TextView) store.findViewById(R.id.item_name)).getText().toString());
    }

    @Test
    public void aReplyThatArrivesAfterTheNextCardIsChosenStaysWithItsOwnCard() {
        MainActivity main = startAppLoggedIn();
        View v = openFromMenu(main, R.string.txt_menu_balance).getView();
        ViewGroup tabs = (ViewGroup) ((ViewGroup) v.findViewById(R.id.sliding_tabs)).getChildAt(0);
        tabs.getChildAt(1).performClick();
        // Both tabs are clicked before settle, so both replies are handled afterwards. The screen
        // must still show the first card, while the second card's balance is stored on its own
        // entry at index 1.
        tabs.getChildAt(0).performClick(); // back to the first card before the second card's reply is in
        settle();
        assertEquals("1500|75.00|50", totals(v));
        assertEquals("200", DataManager.getInstance().getCardholderTypes().get(1).getCardholderBalance().getBalance());
    }

    @Test
    public void fromACardImageShowsThatCardOfTheFilteredList() {
        MainActivity main = startAppLoggedIn();
        // After btn_gift, the card image leads to the card whose totals are 200|20.00|0, the same
        // as the second tab from the menu.
        main.findViewById(R.id.btn_gift).performClick();
        main.findViewById(R.id.tab_card_image).performClick();
        PointsBalanceActivity balance = follow(main, PointsBalanceActivity.class);
        View v = balance.getWindow().getDecorView();
        assertEquals("200|20.00|0", totals(v));
        assertEquals("Merchant|Balance|Cash equivalent|Under process;Urban Style|200|20.00|0", table(balance, v));

        clickRow(v, 1);
        StoreDetailActivity store = follow(balance, StoreDetailActivity.class);
        assertEquals("Urban Style", ((TextView) store.findViewById(R.id.item_name)).getText().toString());
    }

    @Test
    public void aLateReplyForTheCardLeftIsNotShownOnTheCardSelected() throws Exception {
        MainActivity main = startAppLoggedIn();
        List<Runnable> held = new ArrayList<>();
        // AsyncTask work is collected into held instead of being run, so the test decides when
        // each request runs and in what order.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        main.findViewById(R.id.tab_card_image).performClick();
        PointsBalanceActivity balance = follow(main, PointsBalanceActivity.class);
        View v = balance.getWindow().getDecorView();
        ((ViewGroup) ((ViewGroup) v.findViewById(R.id.sliding_tabs)).getChildAt(0)).getChildAt(1).performClick();
        // Two requests are held: the first card's, made on opening, and the second card's, made by
        // the tab click.
        assertEquals(2, held.size());
        // the second card's reply comes first, the first card's after it
        for (int i = held.size() - 1; i >= 0; i--) {
            // Each request runs on its own thread and is joined before settle, so its reply is
            // delivered before the next request starts.
            Thread request = new Thread(held.get(i));
            request.start();
            request.join();
            settle();
        }
        // The second card stays selected, so the first card's later reply must not replace its
        // totals or table.
        assertEquals("200|20.00|0", totals(v));
        assertEquals("Merchant|Balance|Cash equivalent|Under process;Urban Style|200|20.00|0", table(balance, v));
    }

    private static String totals(View v) {
        return ((TextView) v.findViewById(R.id.balance_balance)).getText() + "|"
                + ((TextView) v.findViewById(R.id.balance_cash_equivalent)).getText() + "|"
                + ((TextView) v.findViewById(R.id.balance_under_process)).getText();
    }

    private static String table(Activity a, View v) {
        ListView list = v.findViewById(R.id.lst_items);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Columns are looked up by the resource names row_column_1 to row_column_4. Column 1
            // starts a row with ";" except on row 0, and the other columns are preceded by "|".
            for (int c = 1; c <= 4; c++) {
                int id = a.getResources().getIdentifier("row_column_" + c, "id", a.getPackageName());
                s.append(c == 1 ? (i == 0 ? "" : ";") : "|").append(((TextView) row.findViewById(id)).getText());
            }
        }
        return s.toString();
    }

    private void clickRow(View v, int position) {
        ListView list = v.findViewById(R.id.lst_items);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        settle();
    }

    @Test
    public void repliesThatArriveAfterTheUserMovesOnAreDropped() {
        MainActivity main = startAppLoggedIn();
        leaveBeforeTheReply(main, 2); // Points balance
        // The same leaving is repeated after the server stops, so the dropped reply is then a
        // failing one.
        server.stop(); // the connection is lost
        leaveBeforeTheReply(main, 2);
    }
}
