/*
 * Checks how cached server replies are weighed against the network, by running
 * SplashScreenActivity, whose tasks load the about page and categories into DataManager. Replies
 * are DatabaseManager rows keyed by API name with a save time; the helpers backdate such rows,
 * read them and rerun the splash. A copy within its lifetime is used without asking the server and
 * a stale one is fetched again and replaced. When offline, refused or unreachable, the stale copy
 * is used and left unchanged.
 */
package com.drasato.epoints.other.interfaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.epoints.ae.fivestar.R;
import com.drasato.epoints.AppTest;
import com.drasato.epoints.controller.activities.MainActivity;
import com.drasato.epoints.controller.activities.SplashScreenActivity;
import com.drasato.epoints.controller.managers.DataManager;
import com.drasato.epoints.controller.managers.DatabaseManager;
import com.drasato.epoints.model.server_models.ServerResponse;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The cache rules of Task, through the splash's cached GetAboutTask (168 h) and GetCategoriesTask (24 h). */
public class TaskCacheTest extends AppTest {

    /**
     * One hour in milliseconds; the L keeps it, and every hoursAgo * HOUR product, in long
     * arithmetic.
     */
    private static final long HOUR = 3600 * 1000L;
    private static final String CACHED_ABOUT = "{\"Result\":true,\"ErrorDesc\":\"\",\"ContentHTML\":\"<p>cached</p>\"}";
    private static final String CACHED_CATEGORIES =
            "{\"Result\":true,\"ErrorDesc\":\"\",\"Categorys\":[{\"CategoryID\":\"9\",\"CategoryName\":\"Old\"}]}";

    /**
     * Inserts a new row saved hoursAgo hours back; used where the splash has not stored that API
     * yet.
     */
    private void cache(String api, String json, long hoursAgo) {
        ServerResponse row = new ServerResponse();
        row.setResponseApiName(api);
        row.setResponseJsonValue(json);
        row.setResponseDate(System.currentTimeMillis() - hoursAgo * HOUR);
        DatabaseManager.getInstance().insertServerResponse(row);
    }

    private ServerResponse cached(String api) {
        return DatabaseManager.getInstance().readServerResponseByName(api);
    }

    /**
     * Window focus is given by hand after setup(), and settle() then lets the splash's work finish
     * before anything is read.
     */
    private SplashScreenActivity runSplash() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        splash.onWindowFocusChanged(true);
        settle();
        return splash;
    }

    private String about() {
        return DataManager.getInstance().getContentHtml();
    }

    private ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Test
    public void freshReplyIsUsedWithoutTheServerAndStaleOneIsReplaced() {
        // First run with an empty cache: both replies come from the test server and the categories
        // reply is stored.
        runSplash();
        String served = about();
        assertTrue(served.contains("ePoints"));
        assertEquals(2, DataManager.getInstance().getCategories().size());
        assertTrue(cached("GetCategories").getResponseJsonValue().contains("Restaurants"));

        // a fresh copy (1 h of 168 h) wins over the server; a stale one (25 h of 24 h) is fetched again
        ServerResponse about = cached("GetAboutForMobile");
        about.setResponseJsonValue(CACHED_ABOUT);
        about.setResponseDate(System.currentTimeMillis() - HOUR);
        DatabaseManager.getInstance().updateServerResponse(about);
        ServerResponse categories = cached("GetCategories");
        categories.setResponseJsonValue(CACHED_CATEGORIES);
        categories.setResponseDate(System.currentTimeMillis() - 25 * HOUR);
        DatabaseManager.getInstance().updateServerResponse(categories);
        runSplash();
        // The about text is the 1 h old cached copy, so no request replaced it; the 25 h old
        // categories were fetched again and saved with a new time under an hour old.
        assertEquals("<p>cached</p>", about());
        assertEquals(2, DataManager.getInstance().getCategories().size());
        assertTrue(cached("GetCategories").getResponseJsonValue().contains("Restaurants"));
        assertTrue(System.currentTimeMillis() - cached("GetCategories").getResponseDate().getTime() < HOUR);
    }

    @Test
    public void offlineOrFailingServerFallsBackToTheCacheAndABadReplyNeverReplacesIt() {
        // 200 h is past the 168 h lifetime, so the copy is used here only because there is no
        // network.
        cache("GetAboutForMobile", CACHED_ABOUT, 200);
        NetworkInfo network = connectivity().getActiveNetworkInfo();
        // A null active network makes the app act offline; the saved NetworkInfo is restored
        // afterwards so later runs can reach the server.
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        SplashScreenActivity splash = runSplash();
        assertEquals("<p>cached</p>", about());
        // No categories row is cached, so offline the list stays empty while the splash still goes
        // on to MainActivity with the no-internet toast.
        assertEquals(0, DataManager.getInstance().getCategories().size());
        follow(splash, MainActivity.class);
        assertEquals(splash.getString(R.string.internet_sorry_no_internet_access), ShadowToast.getTextOfLatestToast());
        shadowOf(connectivity()).setActiveNetworkInfo(network);

        // a refusal (Result false) does not overwrite the stale copy
        cache("GetCategories", CACHED_CATEGORIES, 30);
        long stamp = cached("GetCategories").getResponseDate().getTime();
        // The URL template's %s takes the API name, so requests now go to OldGetCategories and the
        // like; both the stored json and its save time must stay as they were.
        System.setProperty("epoints.web.url", server.getUrl().replace("%s", "Old%s"));
        runSplash();
        assertEquals(CACHED_CATEGORIES, cached("GetCategories").getResponseJsonValue());
        assertEquals(stamp, cached("GetCategories").getResponseDate().getTime());

        // the server cannot be reached: the stale copies are used
        System.setProperty("epoints.web.url", server.getUrl());
        // With the server stopped the requests fail outright, and both stale copies, about at 200
        // h and categories at 30 h, are used.
        server.stop();
        runSplash();
        assertEquals("<p>cached</p>", about());
        assertEquals("Old", DataManager.getInstance().getCategories().get(0).getCategoryName());
    }
}
