/*
 * Drives the store detail screen end to end: each test opens the app, logged in or as a guest,
 * taps a row of the first category's store list, and works with the StoreDetailActivity that tap
 * starts. The helpers share the main and storesList fields, so openStore or openStoreIn must run
 * before tapStore. Tabs are found by their visible titles and read through the pager's page
 * fragments. List tabs are read row by row, images by the URL their WebImageView holds, and QR
 * codes by decoding the shown bitmap with ZXing.
 */
package com.drasato.epoints.controller.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drasato.epoints.AppTest;
import com.drasato.epoints.controller.fragments.StoresFragment;
import com.drasato.epoints.controller.fragments.tabs.MapFragment;
import com.drasato.epoints.controller.managers.DataManager;
import com.epoints.ae.fivestar.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.sun.net.httpserver.HttpServer;
import com.yelp.android.webimageview.WebImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class StoreDetailTest extends AppTest {

    /**
     * Set by openStore or by tests that start the app themselves; tapStore expects the detail
     * screen to be started from this activity.
     */
    private MainActivity main;
    /**
     * The store list kept by openStoreIn, so tapStore can open a store again after an earlier
     * detail screen has finished.
     */
    private ListView storesList;

    /** Logged in, the Stores row of the side menu, then the store at this row of the first category. */
    private StoreDetailActivity openStore(int row) {
        main = startAppLoggedIn();
        return openStoreIn((StoresFragment) openFromMenu(main, R.string.txt_menu_rewarding), row);
    }

    private StoreDetailActivity openStoreIn(StoresFragment stores, int row) {
        // The stores screen hosts its list in a child fragment inside frame_content, so it is
        // reached through the child fragment manager, not the activity's.
        storesList = stores.getChildFragmentManager().findFragmentById(R.id.frame_content).getView().findViewById(R.id.lst);
        return tapStore(row);
    }

    private StoreDetailActivity tapStore(int row) {
        // Builds the row's view from the adapter and passes the row number as both position and
        // id, as the item click listener receives them.
        storesList.performItemClick(storesList.getAdapter().getView(row, null, storesList), row, row);
        return follow(main, StoreDetailActivity.class);
    }

    private static List<String> tabTitles(android.app.Activity activity) {
        // The tab strip is the first child of sliding_tabs; each of its children is a TextView
        // titled with its tab, in pager order.
        ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.sliding_tabs)).getChildAt(0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < strip.getChildCount(); i++) {
            titles.add(((TextView) strip.getChildAt(i)).getText().toString());
        }
        return titles;
    }

    /** Taps the tab and returns the fragment the pager shows for it. */
    private Fragment tab(StoreDetailActivity store, String title) {
        // An unknown title gives index -1, getChildAt then returns null, and the click fails with
        // a NullPointerException.
        int index = tabTitles(store).indexOf(title);
        ((ViewGroup) ((ViewGroup) store.findViewById(R.id.sliding_tabs)).getChildAt(0)).getChildAt(index).performClick();
        // Runs the work the click queued so the pager has attached the page fragment before it is
        // looked up.
        settle();
        // Uses the tag FragmentPagerAdapter gives its pages, android:switcher:<pager
        // id>:<position>, so the tab's index finds its fragment.
        return store.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + index);
    }

    /** Texts of the first two columns of each row of a table list. */
    private static List<String> table(ListView lst) {
        List<String> rows = new ArrayList<>();
        // Every row is built through the adapter, header row 0 included, so a list reads as
        // "Card|Balance" followed by "Gold|1200".
        for (int i = 0; i < lst.getAdapter().getCount(); i++) {
            View row = lst.getAdapter().getView(i, null, lst);
            rows.add(((TextView) row.findViewById(R.id.row_column_1)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.row_column_2)).getText());
        }
        return rows;
    }

    /**
     * Reads WebImageView's private mUrl field by reflection, the address the view was given to
     * load; left package-visible so other tests here can use it.
     */
    static String url(View image) throws Exception {
        Field field = WebImageView.class.getDeclaredField("mUrl");
        field.setAccessible(true);
        return (String) field.get(image);
    }

    @Test
    public void storeShowsItsProfileAndTabs() throws Exception {
        StoreDetailActivity store = openStore(0);
        assertEquals("Cafe Aroma", ((TextView) store.findViewById(R.id.item_name)).getText().toString());
        assertEquals("Cafe Aroma", ((TextView) store.findViewById(R.id.tv_title)).getText().toString());
        TextView balance = store.findViewById(R.id.item_balance);
        assertEquals("Balance: 1200", balance.getText().toString());
        assertEquals(View.VISIBLE, balance.getVisibility());
        assertEquals("cafe_aroma_logo.png", url(store.findViewById(R.id.item_image)));
        assertEquals("cafe_aroma_banner.jpg", url(store.findViewById(R.id.item_banner)));
        // Balance comes first only for a logged-in user; guestSeesNoBalance checks the guest list
        // without it.
        assertEquals(List.of("Balance", "Branches", "Map", "Rewards", "Gallery"), tabTitles(store));
        GoogleMap map = ((MapFragment) tab(store, "Map")).getGoogleMap();
        // Marker 1 carries the second branch's address, the same order the Branches table shows.
        assertEquals("Bay Square 5, Business Bay", map.getMarkers().get(1).getTitle());
        assertEquals(2, map.getMarkers().size());
        store.findViewById(R.id.header_button).performClick();
        Intent offers = shadowOf(store).getNextStartedActivity();
        assertEquals(MerchantOffersActivity.class.getName(), offers.getComponent().getClassName());
        // A default of 0 makes a missing extra distinguishable from merchant 1.
        assertEquals(1, offers.getIntExtra("MerchantID", 0));
    }

    @Test
    public void storeOpensWhenItsProfileRequestFails() throws Exception {
        main = startAppLoggedIn();
        StoresFragment stores = (StoresFragment) openFromMenu(main, R.string.txt_menu_rewarding);
        // Reaches the stub server's private HttpServer by reflection to add a handler for the
        // profile path.
        Field http = server.StubServer.class.getDeclaredField("http");
        http.setAccessible(true);
        ((HttpServer) http.get(server)).createContext("/MobileService2/MobileService/GetMerchantProfile", exchange -> {
            // HTTP 200 with Result false puts the failure in the body, the case the app must
            // survive without a transport error.
            byte[] out = "{\"Result\":false,\"ErrorDesc\":\"Service unavailable.\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        StoreDetailActivity store = openStoreIn(stores, 0);
        assertEquals("Cafe Aroma", ((TextView) store.findViewById(R.id.item_name)).getText().toString());
    }

    @Test
    public void guestSeesNoBalance() {
        main = startApp();
        // startApp also starts the login screen; taking that intent first leaves the store detail
        // screen as the next started activity for follow.
        shadowOf(main).getNextStartedActivity(); // the login screen
        StoreDetailActivity store = openStoreIn(
                (StoresFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame), 0);
        assertEquals("Cafe Aroma", ((TextView) store.findViewById(R.id.item_name)).getText().toString());
        // Without a login the balance line is hidden and the Balance tab is dropped, leaving four
        // tabs.
        assertEquals(View.GONE, store.findViewById(R.id.item_balance).getVisibility());
        assertEquals(List.of("Branches", "Map", "Rewards", "Gallery"), tabTitles(store));
    }

    @Test
    public void branchesTabDialsAndShowsTheBranchOnAMap() {
        StoreDetailActivity store = openStore(0);
        ListView lst = tab(store, "Branches").getView().findViewById(R.id.lst_items);
        // Row 0 is the table header; the two branches follow it.
        assertEquals(List.of("Address|Telephone", "Boulevard Plaza, Downtown Dubai|+97143000011",
                "Bay Square 5, Business Bay|+97143000012"), table(lst));
        // The telephone column starts ACTION_DIAL with a tel: URI, which opens the dialer rather
        // than placing the call.
        lst.getAdapter().getView(2, null, lst).findViewById(R.id.row_column_2).performClick();
        Intent dial = shadowOf(store).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+97143000012", dial.getDataString());
        // The address column opens a full-screen map holding only that branch's marker.
        lst.getAdapter().getView(2, null, lst).findViewById(R.id.row_column_1).performClick();
        FullScreenMapActivity map = follow(store, FullScreenMapActivity.class);
        GoogleMap googleMap = ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        assertEquals(1, googleMap.getMarkers().size());
        assertEquals("Bay Square 5, Business Bay", googleMap.getMarkers().get(0).getTitle());
    }

    @Test
    public void rewardsTabListsPointsPerCardType() {
        // Row 1 is the second store of the first category.
        StoreDetailActivity store = openStore(1);
        ListView lst = tab(store, "Rewards").getView().findViewById(R.id.lst_items);
        assertEquals(List.of("Card|Points / USD", "Gold|8", "Silver|4"), table(lst));
    }

    @Test
    public void galleryOpensTheTappedImageFullScreen() throws Exception {
        StoreDetailActivity store = openStore(0);
        GridView grid = tab(store, "Gallery").getView().findViewById(R.id.grid_view);
        // The gallery holds two images; tapping the second should open that one full screen.
        assertEquals(2, grid.getAdapter().getCount());
        grid.getAdapter().getView(1, null, grid).performClick();
        FullScreenViewActivity full = follow(store, FullScreenViewActivity.class);
        // The image view is the first child of the full-screen activity's content root.
        View image = ((ViewGroup) full.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("cafe_aroma_business_bay_1.jpg", url(image));
    }

    @Test
    public void balanceTabRowOpensTheCardQrCode() throws Exception {
        StoreDetailActivity store = openStore(0);
        ListView lst = tab(store, "Balance").getView().findViewById(R.id.lst_items);
        assertEquals(List.of("Card|Balance", "Gold|1200"), table(lst));
        View gold = lst.getAdapter().getView(1, null, lst);
        // Columns 3 and 4 of the Gold row; the 60.00 shows up again as the QR screen's balance.
        assertEquals("60.00", ((TextView) gold.findViewById(R.id.row_column_3)).getText().toString());
        assertEquals("50", ((TextView) gold.findViewById(R.id.row_column_4)).getText().toString());
        lst.performItemClick(lst.getAdapter().getView(1, null, lst), 1, 1);
        QRActivity qr = follow(store, QRActivity.class);
        assertEquals("Gold", ((TextView) qr.findViewById(R.id.tv_title)).getText().toString());
        String number = ((TextView) qr.findViewById(R.id.tab_card_id)).getText().toString();
        assertEquals("6001000000000011", number);
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.tab_card_qr_image)).getDrawable()).getBitmap();
        // Copies the shown bitmap's ARGB pixels and decodes them with ZXing, so the test proves
        // the image itself encodes the card number, not just the label beside it.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        assertEquals(number, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());
        assertEquals("Balance 60.00", ((TextView) qr.findViewById(R.id.tab_card_balancs)).getText().toString());
    }

    @Test
    public void requestCardChecksTheNumberAndAddsTheCard() {
        StoreDetailActivity store = openStore(0);
        Fragment balance = tab(store, "Balance");
        balance.getView().findViewById(R.id.request_card).performClick();
        RequestCardActivity request = follow(store, RequestCardActivity.class);
        EditText number = request.findViewById(R.id.request_new_card_card_number);
        View add = request.findViewById(R.id.request_new_card_add_the_card);
        add.performClick();
        settle();
        // No number and no type chosen gives the first validation message.
        assertEquals("Please enter a card number or choose a card type.", message());
        // 15 digits, one short of the required 16.
        number.setText("600100000000003");
        add.performClick();
        settle();
        assertEquals("The card number must be 16 digits long.", message());
        number.setText("6001000000000029");
        add.performClick();
        settle();
        // A number the user already holds is refused, and the request screen stays open.
        assertEquals("The card 6001000000000029 is already one of your cards.", message());
        assertTrue(!request.isFinishing());
        number.setText("6001000000000037");
        add.performClick();
        settle();
        assertEquals("The card 6001000000000037 was added to your cards.", message());
        // Confirming the success dialog finishes the request screen with
        // RESPONSE_NEW_CARD_SUCCEEDED.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(request.isFinishing());
        assertEquals(RequestCardActivity.RESPONSE_NEW_CARD_SUCCEEDED, shadowOf(request).getResultCode());
        // DataManager still holds 2 card types until the result reaches the store screen.
        assertEquals(2, DataManager.getInstance().getCardholderTypes().size());
        // the request screen's success code makes the Balance tab read the card list again
        deliverResult(store, request);
        // The result turns 2 card types into 3.
        assertEquals(3, DataManager.getInstance().getCardholderTypes().size());
        store.finish();
        // Finishes the old detail screen and taps the same store again through storesList, so the
        // Balance tab is rebuilt from the reloaded list with Silver at 0.
        ListView lst = tab(tapStore(0), "Balance").getView().findViewById(R.id.lst_items);
        assertEquals(List.of("Card|Balance", "Gold|1200", "Silver|0"), table(lst));
    }

    @Test
    public void requestCardAsksForAVirtualCard() {
        StoreDetailActivity store = openStore(1);
        tab(store, "Balance").getView().findViewById(R.id.request_card).performClick();
        RequestCardActivity request = follow(store, RequestCardActivity.class);
        // A virtual card asks for confirmation before the request is sent.
        request.findViewById(R.id.request_new_virtual_card).performClick();
        assertEquals("Do you want to request a new virtual card?", message());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // The reply names the new card's type and number; once its dialog is closed the screen is
        // finishing with the success code.
        assertEquals("Your new Gold card 6001000000000046 is ready to use.", message());
        ok();
        assertTrue(request.isFinishing());
        assertEquals(RequestCardActivity.RESPONSE_NEW_CARD_SUCCEEDED, shadowOf(request).getResultCode());
    }
}
