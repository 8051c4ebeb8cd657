/*
 * Opens the Deals screen from the side menu and checks its list, its map of deal locations and the
 * deal detail screen. Titles are read from each list row, pins from the Google Map in the screen's
 * map container, and detail screens are reached by a list tap or an info-window tap. The detail
 * test also checks the Buy now button hands the deal's link to a browser. The last test stops the
 * stub server so the detail requests fail after the user has moved on.
 */
package com.drasato.epoints.controller.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drasato.epoints.AppTest;
import com.drasato.epoints.controller.activities.DealDetailActivity;
import com.drasato.epoints.controller.activities.MainActivity;
import com.drasato.epoints.controller.fragments.tabs.MapFragment;
import com.epoints.ae.fivestar.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class DealsTest extends AppTest {

    /**
     * Set by openDeals or the test itself; follow expects detail screens to be started from it.
     */
    private MainActivity main;

    /** Logged in, taps the Deals row of the side menu. */
    private View openDeals() {
        main = startAppLoggedIn();
        return openFromMenu(main, R.string.txt_menu_deals).getView();
    }



    @Test
    public void dealsLoadTheirDetailsAndShowInListAndMap() {
        View view = openDeals();
        assertEquals("Deals", ((TextView) view.findViewById(R.id.tv_title)).getText().toString());
        ListView lst = view.findViewById(R.id.lst_videos);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < lst.getAdapter().getCount(); i++) {
            titles.add(((TextView) lst.getAdapter().getView(i, null, lst).findViewById(R.id.row_item_title)).getText().toString());
        }
        assertEquals(List.of("Dinner for two - 150 AED", "100 AED voucher for 70 AED"), titles);
        // Row 1 opens the detail screen of the second deal.
        lst.performItemClick(lst.getAdapter().getView(1, null, lst), 1, 1);
        assertEquals("100 AED voucher for 70 AED", itemName(follow(main, DealDetailActivity.class)));

        // btn_compose shows the map container holding the deal locations.
        view.findViewById(R.id.btn_compose).performClick();
        assertEquals(View.VISIBLE, view.findViewById(R.id.fragment_map_container).getVisibility());
        GoogleMap map = ((SupportMapFragment) main.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        // Three pins in all; marker 0 stands at a location of the first deal.
        assertEquals(3, map.getMarkers().size());
        assertEquals("Al Majaz Waterfront, Sharjah", map.getMarkers().get(0).getTitle());
        // Calls the info-window listener directly with marker 0, which opens the first deal's
        // detail screen.
        map.getOnInfoWindowClickListener().onInfoWindowClick(map.getMarkers().get(0));
        assertEquals("Dinner for two - 150 AED", itemName(follow(main, DealDetailActivity.class)));
    }

    @Test
    public void dealDetailShowsTabsAndBuyNowOpensTheDeal() {
        View view = openDeals();
        ListView lst = view.findViewById(R.id.lst_videos);
        lst.performItemClick(lst.getAdapter().getView(1, null, lst), 1, 1);
        DealDetailActivity detail = follow(main, DealDetailActivity.class);
        assertEquals("Deals", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
        // Detail tab 0 holds the description text and tab 1 the map.
        TextView text = detailTab(detail, 0).getView().findViewById(R.id.text_view);
        assertEquals("A 100 AED voucher valid on the whole summer collection.", text.getText().toString());
        GoogleMap map = ((MapFragment) detailTab(detail, 1)).getGoogleMap();
        // Runs queued work after the map tab is shown so its markers are placed before they are
        // counted.
        settle();
        assertEquals(2, map.getMarkers().size());
        TextView buy = detail.findViewById(R.id.header_button);
        // Unlike a collect, a deal shows a header button labelled Buy now.
        assertEquals(View.VISIBLE, buy.getVisibility());
        assertEquals("Buy now", buy.getText().toString());
        buy.performClick();
        // Buy now starts ACTION_VIEW on the deal's link, leaving it to a browser.
        Intent browser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://service.example/deals/2", browser.getDataString());
    }

    @Test
    public void detailsThatFailAfterTheUserMovesOnAreDropped() {
        main = startAppLoggedIn();
        server.stop(); // the connection is lost
        // With the server stopped the detail requests fail, and those failures arrive after the
        // user has left row 8.
        leaveBeforeTheReply(main, 8); // Deals
    }
}
