/*
 * Follows a guest from the stores list on the main screen to a store, then to its offers screen
 * and an offer's detail, and then through the map view of the same offers back to the detail. The
 * offers screen shows one tab here, Discounts, and its map holds one marker per location.
 */
package com.drasato.epoints.controller.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.drasato.epoints.AppTest;
import com.drasato.epoints.controller.fragments.StoresFragment;
import com.epoints.ae.fivestar.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Test;

public class MerchantOffersTest extends AppTest {

    @Test
    public void storeOffersListTheirTypesAndOpenTheOffer() {
        MainActivity main = startApp();
        // startApp also launches the login screen. Taking it off the queue of started activities
        // leaves the store detail as the next one for follow.
        shadowOf(main).getNextStartedActivity(); // the login screen
        StoresFragment stores = (StoresFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // The stores list lives in a child fragment of the stores fragment, inside frame_content.
        ListView lst = stores.getChildFragmentManager().findFragmentById(R.id.frame_content).getView().findViewById(R.id.lst);
        lst.performItemClick(lst.getAdapter().getView(0, null, lst), 0, 0);
        StoreDetailActivity store = follow(main, StoreDetailActivity.class);
        store.findViewById(R.id.header_button).performClick();
        MerchantOffersActivity offers = follow(store, MerchantOffersActivity.class);

        ViewGroup tabs = (ViewGroup) ((ViewGroup) offers.findViewById(R.id.sliding_tabs)).getChildAt(0);
        assertEquals(1, tabs.getChildCount());
        assertEquals("Discounts", ((TextView) tabs.getChildAt(0)).getText().toString());
        ListView list = offers.findViewById(R.id.lst_videos);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("20% off all coffees", ((TextView) row.findViewById(R.id.row_item_title)).getText().toString());
        list.performItemClick(row, 0, 0);
        OfferDetailActivity detail = follow(offers, OfferDetailActivity.class);
        assertEquals("20% off all coffees", ((TextView) detail.findViewById(R.id.item_name)).getText().toString());

        // The compose button switches the offers screen to its map and hides the list.
        offers.findViewById(R.id.btn_compose).performClick();
        assertEquals(View.VISIBLE, offers.findViewById(R.id.fragment_map_container).getVisibility());
        assertEquals(View.GONE, offers.findViewById(R.id.lst_items).getVisibility());
        GoogleMap map = ((SupportMapFragment) offers.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        assertEquals(2, map.getMarkers().size());
        assertEquals("Boulevard Plaza, Downtown Dubai", map.getMarkers().get(0).getTitle());
        // The info-window listener is called directly with the second marker, which leads to the
        // same offer as the list row.
        map.getOnInfoWindowClickListener().onInfoWindowClick(map.getMarkers().get(1));
        detail = follow(offers, OfferDetailActivity.class);
        assertEquals("20% off all coffees", ((TextView) detail.findViewById(R.id.item_name)).getText().toString());
        assertTrue(detail.findViewById(R.id.btnShareOffer).getVisibility() == View.VISIBLE);
    }
}
