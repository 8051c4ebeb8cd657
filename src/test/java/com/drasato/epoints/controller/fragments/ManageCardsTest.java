/*
 * Checks the cards screen, which holds one pager tab per card with its number, balance, logo and a
 * QR code of the number, plus gift, loyalty and all filters that rebuild the tabs. For an account
 * with no cards it follows the add card screen that opens first, adds cards there, and checks they
 * appear once its result reaches MainActivity. Such an account is made by registerAndLogIn, which
 * walks the login and register screens and hands each finished screen's result back to the one
 * that started it. The last test leaves the screen before its replies arrive, once with the server
 * up and once after stopping it.
 */
package com.drasato.epoints.controller.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.drasato.epoints.AppTest;
import com.drasato.epoints.controller.activities.AddNewCardActivity;
import com.drasato.epoints.controller.activities.LoginActivity;
import com.drasato.epoints.controller.activities.MainActivity;
import com.drasato.epoints.controller.activities.RegisterActivity;
import com.epoints.ae.fivestar.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;

public class ManageCardsTest extends AppTest {

    @Test
    public void showsOneTabPerCardWithNumberBalanceLogoAndQrAndFilters() {
        MainActivity main = startAppLoggedIn();
        // A logged-in user with cards gets the cards screen as the first content.
        Fragment cards = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(String.valueOf(cards), cards instanceof ManageCardsFragment);
        View v = cards.getView();
        // The first tab is selected at start, so its card's details are the ones shown.
        assertEquals("Gold,Gift", tabs(v));
        assertCard(v, "6001000000000011", "Balance 75.00", "card_gold.png");
        assertEquals(View.VISIBLE, v.findViewById(R.id.lastVisitsBtn).getVisibility());

        tab(v, 1).performClick();
        settle();
        assertCard(v, "6001000000000029", "Balance 20.00", "card_gift.png");

        // Each filter rebuilds the pager: gift cards only, loyalty cards only, then all cards
        // again.
        v.findViewById(R.id.btn_gift).performClick();
        assertEquals("Gift", tabs(v));
        assertCard(v, "6001000000000029", "Balance 20.00", "card_gift.png");
        v.findViewById(R.id.btn_loyalty).performClick();
        assertEquals("Gold", tabs(v));
        assertCard(v, "6001000000000011", "Balance 75.00", "card_gold.png");
        v.findViewById(R.id.btn_all).performClick();
        assertEquals("Gold,Gift", tabs(v));
    }

    /** J31 without cards, and J34 from the screen it opens: refused when empty, a number and a type both added. */
    @Test
    public void withoutCardsTheAddCardScreenOpensFirstAndItsCardsShowUp() {
        // A new account has no cards, so the add card screen opens on top of main.
        MainActivity main = registerAndLogIn();

        AddNewCardActivity add = follow(main, AddNewCardActivity.class);
        View cards = main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
        // The no-cards message shows under the add card screen while the list is still empty.
        assertEquals(View.VISIBLE, cards.findViewById(R.id.manage_cards_no_cards_message).getVisibility());

        add.findViewById(R.id.add_new_card_add_the_card).performClick();
        settle();
        assertEquals(add.getString(R.string.manage_cards_card_number_empty), message());
        ((EditText) add.findViewById(R.id.add_new_card_card_number)).setText("6001000000000037");
        add.findViewById(R.id.add_new_card_add_the_card).performClick();
        settle();
        assertEquals("The card 6001000000000037 was added to your cards.", message());
        ok();
        ((Spinner) add.findViewById(R.id.add_new_card_type_spinner)).setSelection(1);
        settle();
        add.findViewById(R.id.add_new_card_add_the_card).performClick();
        settle();
        assertEquals("Your new Gold card 6001000000000046 is ready to use.", message());
        ok();
        // btn_list finishes the add card screen; handing its result to main lets the cards screen
        // load the new cards.
        add.findViewById(R.id.btn_list).performClick();
        assertTrue(add.isFinishing());
        deliverResult(main, add);
        // Runs pending work, delayed tasks included, before the tabs are read.
        settleDelayed();
        // The card added by number comes back as Silver, ahead of the Gold card requested by type,
        // and the empty message goes.
        assertEquals("Silver,Gold", tabs(cards));
        assertEquals(View.GONE, cards.findViewById(R.id.manage_cards_no_cards_message).getVisibility());
        // A new card starts at balance 0.00 with the Silver logo.
        assertCard(cards, "6001000000000037", "Balance 0.00", "card_silver.png");
    }

    /** J31 without cards while the server cannot be reached: the add card screen says its card types did not load. */
    @Test
    public void withoutCardsTheAddCardScreenReportsCardTypesThatDidNotLoad() {
        MainActivity main = registerAndLogIn();
        server.stop();
        follow(main, AddNewCardActivity.class);
        // With the server stopped, the card types request fails and its connection error is shown
        // as the message text.
        assertEquals("Connection refused", message());
    }

    /** Registers a new account (with no cards) from the login screen, which then logs it in. */
    private MainActivity registerAndLogIn() {
        MainActivity main = startApp();
        LoginActivity login = follow(main, LoginActivity.class);
        login.findViewById(R.id.login_register).performClick();
        RegisterActivity register = follow(login, RegisterActivity.class);
        // Fields and values pair by index; each confirm field repeats its original so registration
        // passes its checks.
        int[] fields = {R.id.register_firstname, R.id.register_lastname, R.id.register_email, R.id.register_confirm_email,
                R.id.register_phone_number, R.id.register_password, R.id.register_password_confirm};
        String[] values = {"Omar", "Saleh", "omar@example.com", "omar@example.com", "0507654321", "4321", "4321"};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) register.findViewById(fields[i])).setText(values[i]);
        }
        register.findViewById(R.id.register_register).performClick();
        settle();
        // Closes the registration success dialog, which finishes the register screen.
        ok();
        // The register result lets the login screen log in and finish; login's result then reaches
        // main.
        deliverResult(login, register);
        assertTrue("login did not finish", login.isFinishing());
        deliverResult(main, login);
        return main;
    }

    private void assertCard(View v, String number, String balance, String logo) {
        assertEquals(number, ((TextView) v.findViewById(R.id.tab_card_id)).getText().toString());
        assertEquals(balance, ((TextView) v.findViewById(R.id.tab_card_balancs)).getText().toString());
        Bitmap qr = ((BitmapDrawable) ((ImageView) v.findViewById(R.id.tab_card_qr_image)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // Decoding and reflection throw checked exceptions, which are rethrown unchecked so
        // callers need no throws clause.
        try {
            assertEquals(number, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText());
            // Reads the card image's private mUrl; only the file name at its end is compared, so
            // the rest of the address does not matter.
            java.lang.reflect.Field url = v.findViewById(R.id.tab_card_image).getClass().getDeclaredField("mUrl");
            url.setAccessible(true);
            String shown = (String) url.get(v.findViewById(R.id.tab_card_image));
            assertTrue(shown, shown.endsWith(logo));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static View tab(View v, int i) {
        // The strip is the first child of sliding_tabs; child i is tab i's title view.
        return ((ViewGroup) ((ViewGroup) v.findViewById(R.id.sliding_tabs)).getChildAt(0)).getChildAt(i);
    }

    /**
     * Counts pages from the pager's adapter and joins their titles with commas, as "Gold,Gift"; no
     * pages gives an empty string.
     */
    private static String tabs(View v) {
        ViewPager pager = v.findViewById(R.id.viewpager);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            s.append(i == 0 ? "" : ",").append(((TextView) tab(v, i)).getText());
        }
        return s.toString();
    }



    @Test
    public void repliesThatArriveAfterTheUserMovesOnAreDropped() {
        MainActivity main = startAppLoggedIn();
        // Row 0 of the side menu is My cards; the check runs with the server up and again after it
        // is stopped, so replies that fail are dropped as well.
        leaveBeforeTheReply(main, 0); // My cards
        server.stop(); // the connection is lost
        leaveBeforeTheReply(main, 0);
    }
}
