/*
 * Opens Offers from the side menu of a signed-in app and checks the offer list of each type tab,
 * the map of offer locations, and the offer detail screen with its text tab, map tab and share
 * button. openOffers sets main, and main is then used to find the detail activity each tap starts,
 * so every test must call openOffers first. A single ListView is refilled whenever another tab is
 * chosen.
 */
package com.drasato.epoints.controller.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.drasato.epoints.AppTest;
import com.drasato.epoints.controller.activities.MainActivity;
import com.drasato.epoints.controller.activities.OfferDetailActivity;
import com.drasato.epoints.controller.fragments.tabs.MapFragment;
import com.epoints.ae.fivestar.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class OffersTest extends AppTest {

    /**
     * Set by openOffers and read by follow calls afterwards.
     */
    private MainActivity main;

    /** Logged in, taps the Offers row of the side menu. */
    private View openOffers() {
        main = startAppLoggedIn();
        return openFromMenu(main, R.string.txt_menu_offers).getView();
    }

    /**
     * Inflates every row from the adapter and reads its row_item_title text, in list order.
     */
    private static List<String> titles(ListView lst) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < lst.getAdapter().getCount(); i++) {
            texts.add(((TextView) lst.getAdapter().getView(i, null, lst).findViewById(R.id.row_item_title)).getText().toString());
        }
        return texts;
    }



    @Test
    public void offersListPerTypeAndOnTheMap() {
        View view = openOffers();
        assertEquals("Offers", ((TextView) view.findViewById(R.id.tv_title)).getText().toString());
        // The first child of the sliding tab strip holds one tab view per offer type.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) view.findViewById(R.id.sliding_tabs)).getChildAt(0);
        assertEquals("Discounts", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("Buy one get one", ((TextView) tabs.getChildAt(1)).getText().toString());
        ListView lst = view.findViewById(R.id.lst_videos);
        assertEquals(List.of("20% off all coffees"), titles(lst));
        tabs.getChildAt(1).performClick();
        settle();
        // After the second tab is clicked and settled, the same ListView shows the two offers of
        // that type.
        assertEquals(List.of("Buy one shirt, get one free", "Free dessert with every main course"), titles(lst));
        lst.performItemClick(lst.getAdapter().getView(1, null, lst), 1, 1);
        assertEquals("Free dessert with every main course", itemName(follow(main, OfferDetailActivity.class)));

        // btn_compose switches the fragment from the list to the map container.
        view.findViewById(R.id.btn_compose).performClick();
        assertEquals(View.VISIBLE, view.findViewById(R.id.fragment_map_container).getVisibility());
        GoogleMap map = ((SupportMapFragment) main.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        List<String> pins = new ArrayList<>();
        map.getMarkers().forEach(m -> pins.add(m.getTitle()));
        // The markers hold the pins of offers of both types, in the order they were added.
        assertEquals(List.of("Boulevard Plaza, Downtown Dubai", "Bay Square 5, Business Bay", "The Dubai Mall, Level 1",
                "Al Majaz Waterfront, Sharjah"), pins);
        // The pin at index 2 belongs to the shirt offer, so its info window opens that offer's
        // detail.
        map.getOnInfoWindowClickListener().onInfoWindowClick(map.getMarkers().get(2));
        assertEquals("Buy one shirt, get one free", itemName(follow(main, OfferDetailActivity.class)));
    }

    @Test
    public void offerDetailShowsTextMapAndSharesItsLink() {
        View view = openOffers();
        ListView lst = view.findViewById(R.id.lst_videos);
        lst.performItemClick(lst.getAdapter().getView(0, null, lst), 0, 0);
        OfferDetailActivity detail = follow(main, OfferDetailActivity.class);
        assertEquals("20% off all coffees", itemName(detail));
        assertEquals("Offers", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
        // Tab 0 of the detail screen holds the text and tab 1 holds the MapFragment.
        TextView text = detailTab(detail, 0).getView().findViewById(R.id.text_view);
        assertEquals("Show your ePoints card and get 20% off any coffee until the end of the month.", text.getText().toString());
        GoogleMap map = ((MapFragment) detailTab(detail, 1)).getGoogleMap();
        // settle runs after the map is obtained so that its markers are added before they are
        // counted.
        settle();
        assertEquals(2, map.getMarkers().size());
        View share = detail.findViewById(R.id.btnShareOffer);
        assertEquals(View.VISIBLE, share.getVisibility());
        share.performClick();
        // The share button starts a chooser; the actual ACTION_SEND intent is carried inside it as
        // EXTRA_INTENT.
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("20% off all coffees. More details visit this link https://service.example/offers/1",
                send.getStringExtra(Intent.EXTRA_TEXT));

        // view is still the Offers fragment behind the detail screen, so its tabs and list can be
        // used again.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) view.findViewById(R.id.sliding_tabs)).getChildAt(0);
        tabs.getChildAt(1).performClick();
        settle();
        lst.performItemClick(lst.getAdapter().getView(0, null, lst), 0, 0);
        detail = follow(main, OfferDetailActivity.class);
        assertEquals("Buy one shirt, get one free", itemName(detail));
        // This offer's detail hides the share button entirely (GONE).
        assertEquals(View.GONE, detail.findViewById(R.id.btnShareOffer).getVisibility());
    }
}
