/*
 * Registers a new account from the login screen. checkTheForm walks the form through each
 * validation, the server refuses a duplicate e-mail, and it accepts a fresh one. The register
 * screen's result then logs the new account in on the login screen. checkTheForm takes the form's
 * root view and a settle action, so it can walk the same fields inside either an activity or a
 * fragment.
 */
package com.drasato.epoints.controller.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.drasato.epoints.AppTest;
import com.drasato.epoints.controller.managers.DataManager;
import com.epoints.ae.fivestar.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** J7 register from the login screen, then log in with the new account. */
public class RegisterTest extends AppTest {

    @Test
    public void registerFromTheLoginScreenThenLogsIn() {
        LoginActivity login = follow(startApp(), LoginActivity.class);
        login.findViewById(R.id.login_register).performClick();
        RegisterActivity register = follow(login, RegisterActivity.class);
        View form = register.getWindow().getDecorView();
        // this::settle is passed because the static helper cannot reach the instance's settle.
        checkTheForm(form, this::settle);

        ((EditText) form.findViewById(R.id.register_email)).setText(USER);
        ((EditText) form.findViewById(R.id.register_confirm_email)).setText(USER);
        form.findViewById(R.id.register_register).performClick();
        settle();
        assertEquals("An account with the e-mail address " + USER + " already exists.", message());

        ((EditText) form.findViewById(R.id.register_email)).setText("sami@example.com");
        ((EditText) form.findViewById(R.id.register_confirm_email)).setText("SAMI@example.com");
        form.findViewById(R.id.register_register).performClick();
        settle();
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Your account was created. Sign in with your e-mail address and PIN.", shadowOf(done).getMessage());
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(register.isFinishing());

        // Delivering the register result to the login screen logs the new account in and finishes
        // that screen.
        deliverResult(login, register);
        assertTrue("the new account logs in", login.isFinishing());
        assertEquals("1002", DataManager.getInstance().getCard().getCardHolderId());
        assertEquals("Dubai", DataManager.getInstance().getProfile().getCity());
        assertEquals("Sami", DataManager.getInstance().getProfile().getFirstName());
    }

    /**
     * Walks the register form (RegisterActivity or RegisterFragment) through each check in order,
     * leaving it filled and valid with the Dubai city, PIN 5678 and e-mail sami@example.com.
     */
    public static void checkTheForm(View form, Runnable settle) {
        android.content.res.Resources res = form.getResources();
        String all = res.getString(R.string.enter_all_fields);
        // Each step is {field id, text to set or null, message expected after pressing register or
        // null}. The first step sets nothing and checks the empty form, and later steps fill one
        // field at a time, so each expected message names the first check still failing. For
        // example, after the phone number all text fields are filled and the next failure is the
        // empty PIN.
        Object[][] steps = {
                {0, null, all},
                {R.id.register_firstname, "Sami", all},
                {R.id.register_lastname, "Karim", all},
                {R.id.register_email, "sami@", res.getString(R.string.register_invalid_email)},
                {R.id.register_email, "sami@example.com", all},
                {R.id.register_confirm_email, "other@example.com", res.getString(R.string.register_emails_are_different)},
                {R.id.register_confirm_email, "SAMI@example.com", all},
                {R.id.register_phone_number, "0507654321", res.getString(R.string.register_passwords_are_empty)},
                {R.id.register_password, "5678", res.getString(R.string.register_passwords_are_empty)},
                {R.id.register_password_confirm, "567", res.getString(R.string.register_passwords_are_different)},
                {R.id.register_password_confirm, "5678", null},
                {R.id.register_zip, "12345678901", res.getString(R.string.register_zipcode_length) + " 10"},
        };
        for (Object[] step : steps) {
            if (step[1] != null) {
                ((EditText) form.findViewById((Integer) step[0])).setText((String) step[1]);
            }
            // The step with a null message sets matching PINs and is not submitted, so the form is
            // not sent while it is still valid.
            if (step[2] != null) {
                form.findViewById(R.id.register_register).performClick();
                settle.run();
                // On failure, the message names the text that was just set.
                assertEquals("after " + step[1], step[2], message());
            }
        }
        ((EditText) form.findViewById(R.id.register_zip)).setText("12345");
        // the city list starts with a blank city; the spinner adds its "nothing selected" row
        ((Spinner) form.findViewById(R.id.register_city)).setSelection(2);
        settle.run();
    }

}
