/*
 * Drives the stores screen of MainActivity through Robolectric and checks each of its views: the
 * category tabs, the location list grouped by city, the map markers and the search list. Each test
 * starts the app and pops the login screen off the started-activity queue, so the next started
 * activity is the one a later click opens. It then switches views through the toolbar buttons and
 * calls settle() after each click before reading anything. The helpers find the child fragment
 * StoresFragment currently shows, render list rows through the adapter to read their titles, click
 * a row, and check that a StoreDetailActivity was started before returning its MERCHANT_ID extra.
 */
package com.drasato.epoints.controller.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drasato.epoints.AppTest;
import com.drasato.epoints.controller.activities.MainActivity;
import com.drasato.epoints.controller.activities.StoreDetailActivity;
import com.epoints.ae.fivestar.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class StoresTest extends AppTest {

    /**
     * Returns whatever child fragment StoresFragment holds in frame_content at this moment, so the
     * tests call it again after a view switch rather than keep an earlier one; the cast fails if
     * content_frame holds another fragment.
     */
    private Fragment shown(MainActivity main) {
        StoresFragment stores = (StoresFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        return stores.getChildFragmentManager().findFragmentById(R.id.frame_content);
    }

    /**
     * Builds every row afresh through getView with no convertView, so all adapter items are read
     * even when the ListView has not been laid out; a row lacking the id TextView throws
     * NullPointerException.
     */
    private static List<String> rows(ListView lst, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < lst.getAdapter().getCount(); i++) {
            View row = lst.getAdapter().getView(i, null, lst);
            texts.add(((TextView) row.findViewById(id)).getText().toString());
        }
        return texts;
    }

    /**
     * Passes position as both position and id to performItemClick, which calls the list's
     * OnItemClickListener as a tap would; the view passed is a fresh row, not the one on screen.
     */
    private static void clickRow(ListView lst, int position) {
        lst.performItemClick(lst.getAdapter().getView(position, null, lst), position, position);
    }

    /**
     * Pops the next started activity, so each call consumes one intent; it fails unless that
     * activity is StoreDetailActivity, and gives -1 when the MERCHANT_ID extra is missing.
     */
    private static int startedMerchant(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(StoreDetailActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getIntExtra("MERCHANT_ID", -1);
    }

    @Test
    public void categoryTabsListTheirMerchantsAndOpenTheStore() {
        MainActivity main = startApp();
        shadowOf(main).getNextStartedActivity(); // the login screen
        View view = shown(main).getView();
        // The tab views are the children of the first child of sliding_tabs, so tab i is child i
        // of that strip: 0 is Restaurants and 1 is Fashion.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) view.findViewById(R.id.sliding_tabs)).getChildAt(0);
        assertEquals("Restaurants", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("Fashion", ((TextView) tabs.getChildAt(1)).getText().toString());
        ListView lst = view.findViewById(R.id.lst);
        assertEquals(List.of("Cafe Aroma", "Spice Garden"), rows(lst, R.id.row_item_title));
        // The same ListView is read before and after the tab click, so the screen reuses it and
        // only its contents change to the Fashion merchants.
        tabs.getChildAt(1).performClick();
        settle();
        assertEquals(List.of("Urban Style"), rows(lst, R.id.row_item_title));
        clickRow(lst, 0);
        // Urban Style, the only Fashion row, opens merchant 3.
        assertEquals(3, startedMerchant(main));
    }

    @Test
    public void locationListsMerchantsUnderTheirCities() {
        MainActivity main = startApp();
        shadowOf(main).getNextStartedActivity();
        main.findViewById(R.id.btn_sort).performClick();
        settle();
        ListView lst = shown(main).getView().findViewById(R.id.lst);
        // Urban Style is listed under both cities, so a merchant appears once for each city it has
        // a branch in: four rows for three merchants.
        assertEquals(List.of("Cafe Aroma", "Urban Style", "Spice Garden", "Urban Style"), rows(lst, R.id.row_item_title));
        List<String> headers = new ArrayList<>();
        // Only the first row of each city shows group_title_wrapper, so the visible headers give
        // each city once, in list order.
        for (int i = 0; i < lst.getAdapter().getCount(); i++) {
            View row = lst.getAdapter().getView(i, null, lst);
            if (row.findViewById(R.id.group_title_wrapper).getVisibility() == View.VISIBLE) {
                headers.add(((TextView) row.findViewById(R.id.txt_group_name)).getText().toString());
            }
        }
        assertEquals(List.of("Dubai", "Sharjah"), headers);
        // Row 2 is Spice Garden, the first Sharjah row, which is merchant 2.
        clickRow(lst, 2);
        assertEquals(2, startedMerchant(main));
    }

    @Test
    public void mapShowsOneMarkerPerBranchOfTheCategory() {
        MainActivity main = startApp();
        shadowOf(main).getNextStartedActivity();
        main.findViewById(R.id.btn_map).performClick();
        settle();
        // The map fragment sits in the activity's own fragment manager under R.id.map, not among
        // StoresFragment's children.
        GoogleMap map = ((SupportMapFragment) main.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        List<String> titles = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            titles.add(marker.getTitle());
        }
        // One marker per branch of the selected category, titled with the branch address;
        // Restaurants has three branches, two in Dubai and one in Sharjah.
        assertEquals(List.of("Boulevard Plaza, Downtown Dubai", "Bay Square 5, Business Bay", "Al Majaz Waterfront, Sharjah"), titles);
        // Calls the info-window listener directly with the third marker, the Sharjah branch, which
        // opens merchant 2 (Spice Garden).
        map.getOnInfoWindowClickListener().onInfoWindowClick(map.getMarkers().get(2));
        assertEquals(2, startedMerchant(main));
        ViewGroup tabs = (ViewGroup) ((ViewGroup) shown(main).getView().findViewById(R.id.sliding_tabs)).getChildAt(0);
        // The map view still shows sliding_tabs; picking Fashion replaces the markers on the same
        // map with its two branches.
        tabs.getChildAt(1).performClick();
        settle();
        assertEquals(2, map.getMarkers().size());
        assertEquals("The Dubai Mall, Level 1", map.getMarkers().get(0).getTitle());
    }

    @Test
    public void searchListsMatchingMerchantsOrNoData() {
        MainActivity main = startApp();
        shadowOf(main).getNextStartedActivity();
        main.findViewById(R.id.btn_compose).performClick();
        settle();
        View view = shown(main).getView();
        EditText search = view.findViewById(R.id.txt_search);
        ListView lst = view.findViewById(R.id.lst);
        // The list is asserted right after setText with no settle(), so filtering happens as the
        // text changes; neither matching name contains "sharjah", so the match is on the branch
        // location, and the lowercase query shows case is ignored.
        search.setText("sharjah");
        assertEquals(List.of("Spice Garden", "Urban Style"), rows(lst, R.id.row_item_title));
        assertEquals(View.GONE, view.findViewById(R.id.no_data).getVisibility());
        clickRow(lst, 1);
        // Row 1 of the filtered list is Urban Style, merchant 3.
        assertEquals(3, startedMerchant(main));
        // A query with no match empties the adapter and shows no_data.
        search.setText("pizza");
        assertEquals(0, lst.getAdapter().getCount());
        assertEquals(View.VISIBLE, view.findViewById(R.id.no_data).getVisibility());
    }
}
