/*
 * As a guest, fills the register form shown first in the content frame using
 * RegisterTest.checkTheForm and submits it. The test then signs in with the new account through
 * the last menu row; a finishing LoginActivity shows the login was accepted.
 */
package com.drasato.epoints.controller.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.drasato.epoints.AppTest;
import com.drasato.epoints.controller.activities.LoginActivity;
import com.drasato.epoints.controller.activities.MainActivity;
import com.drasato.epoints.controller.activities.RegisterTest;
import com.epoints.ae.fivestar.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** J7 register from the guest menu; the new account then logs in from the login screen. */
public class RegisterFragmentTest extends AppTest {

    @Test
    public void registerFromTheGuestMenu() {
        MainActivity main = startAppAsGuest();
        // the guest lands on the menu's first row, Register
        RegisterFragment register = (RegisterFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        View form = register.getView();
        // The shared form check leaves the form filled and ready to submit, and it gets settle for
        // the steps that wait on work.
        RegisterTest.checkTheForm(form, this::settle);
        form.findViewById(R.id.register_register).performClick();
        settle();
        assertEquals("Your account was created. Sign in with your e-mail address and PIN.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        ListView menu = main.menuFragment.getView().findViewById(R.id.lst_menu);
        // Sign in is the last row, so its position is computed from the row count rather than
        // fixed.
        int signIn = menu.getAdapter().getCount() - 1;
        menu.performItemClick(menu.getAdapter().getView(signIn, null, menu), signIn, signIn);
        LoginActivity login = follow(main, LoginActivity.class);
        // These are the e-mail and PIN entered into the form by checkTheForm.
        submitLogin(login, "sami@example.com", "5678");
        assertTrue(login.isFinishing());
    }
}
