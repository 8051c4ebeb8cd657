/*
 * Starts the app through the shared test base and checks what the splash preload leaves behind:
 * the categories, merchants, deals, HTML text and cities held by the DataManager singleton, the
 * stores fragment and side menu shown by MainActivity, and the login screen started from it. The
 * second test seeds stored preferences before start-up to check that a version change clears the
 * shown offer record.
 */
package com.drasato.epoints.controller.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.drasato.epoints.AppTest;
import com.drasato.epoints.controller.fragments.StoresFragment;
import com.drasato.epoints.controller.managers.DataManager;
import com.drasato.epoints.controller.managers.UserPereferencesManager;
import com.epoints.ae.fivestar.R;

import org.junit.Test;

/** J1 splash preload and J2 main shell start-up. */
public class StartTest extends AppTest {

    @Test
    public void splashLoadsServerDataAndOpensMainWithStoresMenuAndLogin() {
        MainActivity main = startApp();
        DataManager data = DataManager.getInstance();
        assertEquals(2, data.getCategories().size());
        assertEquals(2, data.getMerchantsByCategory(1).size());
        assertEquals("Urban Style", data.getMerchantsByCategory(2).get(0).getMerchantName());
        assertEquals(2, data.getDeals().size());
        assertTrue(data.getContentHtml().contains("Collect points at our partner stores"));
        // The first city has an empty name, so the joined text begins with "[, "; one string
        // assertion checks the count, the order and that blank entry together.
        assertEquals("[, Dubai, Sharjah]", cityNames(data));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof StoresFragment);
        assertTrue(main.menuFragment.isAdded());
        follow(main, LoginActivity.class);
    }

    @Test
    public void anUpdatedAppClearsTheOfferNotificationsItHasShown() {
        // The stored version differs from the app's "1.0", which is the case start-up treats as an
        // update; the offer record is seeded non-empty so its clearing can be seen.
        UserPereferencesManager.writeString("app_version", "0.9");
        UserPereferencesManager.writeString("location_notifi", "####7####");
        startApp();
        assertEquals("1.0", UserPereferencesManager.readString("app_version", ""));
        assertEquals("", UserPereferencesManager.readString("location_notifi", null));
    }

    /**
     * Joins city names as "[a, b, c]"; with no cities the loop never runs and only "]" is
     * returned, since "[" is added just before the first name.
     */
    private static String cityNames(DataManager data) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < data.getCities().size(); i++) {
            names.append(i == 0 ? "[" : ", ").append(data.getCities().get(i).getCityName());
        }
        return names.append("]").toString();
    }
}
