/*
 * Checks the last-visits screen that a logged-in user opens from the main screen. It covers the
 * earned and redeemed lists of each card, switching card by tab, opening straight on the card
 * chosen through a main-screen filter, and the transactions task keeping the result it returned.
 * rows flattens a list into one string, so a whole table compares in one assertion.
 */
package com.drasato.epoints.controller.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.drasato.epoints.AppTest;
import com.drasato.epoints.controller.managers.DataManager;
import com.drasato.epoints.controller.tasks.GetTransactionsTask;
import com.drasato.epoints.other.interfaces.TaskResult;
import com.epoints.ae.fivestar.R;

import org.junit.Test;

public class LastVisitsTest extends AppTest {

    @Test
    public void showsRewardsAndRedeemsOfEachCard() {
        MainActivity main = startAppLoggedIn();
        main.findViewById(R.id.lastVisitsBtn).performClick();
        LastVisitsActivity visits = follow(main, LastVisitsActivity.class);
        assertEquals(View.VISIBLE, visits.findViewById(R.id.data_wrapper).getVisibility());
        assertEquals("Date|Branch|Points Earned in AED;2024/05/12|Cafe Aroma - Downtown|6.00;"
                + "2024/05/02|Spice Garden - Al Majaz|15.00", rows(visits, R.id.rewards_list));
        assertEquals("Date|Branch|Points Redeemed in AED;2024/05/10|Spice Garden - Al Majaz|5.00",
                rows(visits, R.id.redeems_list));

        // The sliding tabs keep their tab views in their first child, a strip with one tab per
        // card. The second tab, titled Gift, shows that card's lists once it is clicked and the
        // delayed work has run.
        ViewGroup strip = (ViewGroup) ((ViewGroup) visits.findViewById(R.id.sliding_tabs)).getChildAt(0);
        assertEquals(2, strip.getChildCount());
        assertEquals("Gift", ((TextView) strip.getChildAt(1)).getText().toString());
        strip.getChildAt(1).performClick();
        settleDelayed();
        assertEquals("Date|Branch|Points Earned in AED;2024/04/20|Urban Style - Dubai Mall|20.00",
                rows(visits, R.id.rewards_list));
        // The Gift card has no redeems, so only the header row is left.
        assertEquals("Date|Branch|Points Redeemed in AED", rows(visits, R.id.redeems_list));
    }

    @Test
    public void underAFilterOpensOnTheSelectedCard() {
        MainActivity main = startAppLoggedIn();
        // Pressing the gift filter before opening the screen makes it open on that card rather
        // than on the first tab, so its rewards list matches the Gift tab above.
        main.findViewById(R.id.btn_gift).performClick();
        settle();
        main.findViewById(R.id.lastVisitsBtn).performClick();
        LastVisitsActivity visits = follow(main, LastVisitsActivity.class);
        assertEquals("Date|Branch|Points Earned in AED;2024/04/20|Urban Style - Dubai Mall|20.00",
                rows(visits, R.id.rewards_list));
    }

    @Test
    public void transactionsTaskKeepsItsResult() {
        startAppLoggedIn();
        GetTransactionsTask task = new GetTransactionsTask(DataManager.getInstance().getCard());
        // The task runs synchronously through execute with a null argument, so the result it
        // returns can be compared by identity with the one it stores.
        TaskResult result = task.execute(null);
        assertTrue(result.isResult());
        assertSame(result, task.getTaskResult());
        assertEquals(2, task.getTransactions().size());
    }

    /**
     * Renders every adapter row, with the header as row 0, joining the three columns with | and
     * the rows with ;. For example, a header and two rows give "Date|Branch|...;row1;row2".
     * Passing null as the convert view makes the adapter build a fresh view for each row.
     */
    private static String rows(LastVisitsActivity activity, int id) {
        ListView list = activity.findViewById(id);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            s.append(i == 0 ? "" : ";").append(((TextView) row.findViewById(R.id.row_column_1)).getText()).append('|')
                    .append(((TextView) row.findViewById(R.id.row_column_2)).getText()).append('|')
                    .append(((TextView) row.findViewById(R.id.row_column_3)).getText());
        }
        return s.toString();
    }
}
