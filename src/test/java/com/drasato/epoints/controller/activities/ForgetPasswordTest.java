/*
 * Drives the forgot-PIN screen, opened from the login screen, through three sends: an empty field,
 * an unknown e-mail and the test user. After each send it checks the dialog message, and it checks
 * that confirming the last dialog closes the screen.
 */
package com.drasato.epoints.controller.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.EditText;

import com.drasato.epoints.AppTest;
import com.epoints.ae.fivestar.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** J6 forgot password, from the login screen. */
public class ForgetPasswordTest extends AppTest {

    @Test
    public void forgotPasswordAsksTheServer() {
        LoginActivity login = follow(startApp(), LoginActivity.class);
        login.findViewById(R.id.login_forgot_your_pin).performClick();
        ForgetCardholderPasswordActivity forget = follow(login, ForgetCardholderPasswordActivity.class);

        // An empty username is refused with the screen's own prompt string, not with a message
        // from the server.
        forget.findViewById(R.id.forget_send).performClick();
        settle();
        assertEquals(forget.getString(R.string.enter_email_address), message());

        ((EditText) forget.findViewById(R.id.forget_username)).setText("nobody@example.com");
        forget.findViewById(R.id.forget_send).performClick();
        settle();
        assertEquals("No account was found for nobody@example.com.", message());

        ((EditText) forget.findViewById(R.id.forget_username)).setText(USER);
        forget.findViewById(R.id.forget_send).performClick();
        settle();
        assertEquals("Your PIN was sent to layla@example.com.", message());
        // The screen stays open after both refusals, so the same activity takes each new address.
        // Only OK on the success dialog is expected to finish it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(forget.isFinishing());
    }

}
