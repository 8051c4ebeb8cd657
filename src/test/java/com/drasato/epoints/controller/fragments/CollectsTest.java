/*
 * Opens the Collect screen from the side menu and checks its list, its map of collect locations
 * and the detail screen both open. Titles are read from each list row, pins from the Google Map in
 * the screen's map container, and detail screens are reached by a list tap or by an info-window
 * tap. The last test stops the stub server so the detail requests fail while the user has already
 * left the screen.
 */
package com.drasato.epoints.controller.fragments;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drasato.epoints.AppTest;
import com.drasato.epoints.controller.activities.CollectDetailActivity;
import com.drasato.epoints.controller.activities.MainActivity;
import com.drasato.epoints.controller.fragments.tabs.MapFragment;
import com.epoints.ae.fivestar.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Test;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class CollectsTest extends AppTest {

    /**
     * Set by openCollects or the test itself; follow expects detail screens to be started from it.
     */
    private MainActivity main;

    /** Logged in, taps the Collect row of the side menu. */
    private View openCollects() {
        main = startAppLoggedIn();
        return openFromMenu(main, R.string.txt_menu_collect).getView();
    }



    @Test
    public void collectsLoadTheirDetailsAndShowInListAndMap() {
        View view = openCollects();
        assertEquals("Collect", ((TextView) view.findViewById(R.id.tv_title)).getText().toString());
        ListView lst = view.findViewById(R.id.lst_videos);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < lst.getAdapter().getCount(); i++) {
            titles.add(((TextView) lst.getAdapter().getView(i, null, lst).findViewById(R.id.row_item_title)).getText().toString());
        }
        assertEquals(List.of("Collect 10 stamps, get a free coffee", "Double points weekend"), titles);
        // Row 1 opens the detail screen of the second collect.
        lst.performItemClick(lst.getAdapter().getView(1, null, lst), 1, 1);
        assertEquals("Double points weekend", itemName(follow(main, CollectDetailActivity.class)));

        // btn_compose shows the map container holding the collect locations.
        view.findViewById(R.id.btn_compose).performClick();
        assertEquals(View.VISIBLE, view.findViewById(R.id.fragment_map_container).getVisibility());
        GoogleMap map = ((SupportMapFragment) main.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        Set<String> pins = new LinkedHashSet<>(); // the pins are placed when the map loads and again when the details are in
        map.getMarkers().forEach(m -> pins.add(m.getTitle()));
        // Four titles remain once repeats are dropped, in the order they were first placed.
        assertEquals(List.of("Boulevard Plaza, Downtown Dubai", "Bay Square 5, Business Bay", "The Dubai Mall, Level 1",
                "Sahara Centre, Al Nahda, Sharjah"), new ArrayList<>(pins));
        // Calls the info-window listener directly with marker 0, a location of the first collect,
        // which opens its detail screen.
        map.getOnInfoWindowClickListener().onInfoWindowClick(map.getMarkers().get(0));
        assertEquals("Collect 10 stamps, get a free coffee", itemName(follow(main, CollectDetailActivity.class)));
    }

    @Test
    public void collectDetailShowsTextAndMapTabs() {
        View view = openCollects();
        ListView lst = view.findViewById(R.id.lst_videos);
        lst.performItemClick(lst.getAdapter().getView(1, null, lst), 1, 1);
        CollectDetailActivity detail = follow(main, CollectDetailActivity.class);
        assertEquals("Collect", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
        // Detail tab 0 holds the description text and tab 1 the map.
        TextView text = detailTab(detail, 0).getView().findViewById(R.id.text_view);
        assertEquals("Earn double points on every purchase on Fridays and Saturdays.", text.getText().toString());
        GoogleMap map = ((MapFragment) detailTab(detail, 1)).getGoogleMap();
        // Runs queued work after the map tab is shown so its markers are placed before they are
        // counted.
        settle();
        assertEquals(2, map.getMarkers().size());
        // A collect's detail screen hides the share button.
        assertEquals(View.GONE, detail.findViewById(R.id.btnShareOffer).getVisibility());
    }

    @Test
    public void detailsThatFailAfterTheUserMovesOnAreDropped() {
        main = startAppLoggedIn();
        server.stop(); // the connection is lost
        // With the server stopped the detail requests fail, and those failures arrive after the
        // user has left row 7.
        leaveBeforeTheReply(main, 7); // Collect
    }
}
