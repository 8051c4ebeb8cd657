/*
 * Opens the about screen from the side menu of a logged-in app and checks its version label and
 * the server HTML loaded into its web view. It then registers two share targets with Robolectric's
 * package manager so the Twitter button has an installed app to aim at, and checks the chooser
 * intent the button starts.
 */
package com.drasato.epoints.controller.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.drasato.epoints.AppTest;
import com.drasato.epoints.controller.activities.MainActivity;
import com.epoints.ae.fivestar.R;

import org.junit.Test;

/** J40 about the programme and J12 share the app from it. */
public class AboutTest extends AppTest {

    @Test
    public void aboutShowsVersionAndServerTextAndShares() {
        MainActivity main = startAppLoggedIn();
        ListView menu = main.menuFragment.getView().findViewById(R.id.lst_menu);
        // About is the second-to-last menu row, so its position is counted from the end: with 10
        // rows it is row 8.
        int about = menu.getAdapter().getCount() - 2;
        menu.performItemClick(menu.getAdapter().getView(about, null, menu), about, about);
        settle();
        View screen = main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
        assertEquals("1.0", ((TextView) screen.findViewById(R.id.tv_version)).getText().toString());
        // The web view's last loaded data is the preloaded server HTML, matched on a phrase it
        // contains.
        String html = shadowOf((WebView) screen.findViewById(R.id.txt_about)).getLastLoadData().data;
        assertTrue(html, html.contains("Collect points at our partner stores"));

        // Both packages are registered for ACTION_SEND of image/jpeg, so the share code can find
        // Twitter among the handlers.
        for (String pkg : new String[] {"com.facebook.katana", "com.twitter.android"}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = pkg;
            info.activityInfo.name = pkg + ".ShareActivity";
            shadowOf(main.getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_SEND).setType("image/jpeg"), info);
        }
        screen.findViewById(R.id.btn_twitter).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real share intent as EXTRA_INTENT, aimed at the Twitter package
        // and carrying the app link followed by the package name.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.twitter.android", share.getPackage());
        assertEquals(main.getString(R.string.app_link) + main.getPackageName(), share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
