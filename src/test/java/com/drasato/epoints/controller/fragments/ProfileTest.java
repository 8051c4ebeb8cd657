/*
 * Opens the Profile screen from the side menu of a signed-in app and checks that the form is
 * filled from the stored profile. It saves an edit and reads it back at the next start, raises
 * each validation message in turn, and changes the PIN through ChangePasswordActivity. The helpers
 * read and type into views of main, and update taps the update button, settles, and returns the
 * newest dialog's message. A last test checks that DateTimeUtils gives 0 for a date string that
 * does not fit the given format.
 */
package com.drasato.epoints.controller.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.epoints.ae.fivestar.R;
import com.drasato.epoints.AppTest;
import com.drasato.epoints.controller.activities.ChangePasswordActivity;
import com.drasato.epoints.controller.activities.LoginActivity;
import com.drasato.epoints.controller.activities.MainActivity;
import com.drasato.epoints.controller.managers.DataManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import utils.DateTimeUtils;

public class ProfileTest extends AppTest {

    /**
     * Set by openProfile; text, type, update and string all read from it, so openProfile must run
     * first.
     */
    private MainActivity main;

    private ProfileFragment openProfile() {
        main = startAppLoggedIn();
        return (ProfileFragment) openFromMenu(main, R.string.txt_menu_profile);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private void type(int id, String value) {
        ((EditText) main.findViewById(id)).setText(value);
    }

    private String update() {
        main.findViewById(R.id.profile_update_profile).performClick();
        settle();
        // The message is that of the newest alert dialog, so every check must raise a dialog of
        // its own.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private String string(int id) {
        return main.getString(id);
    }

    @Test
    public void profileShowsTheCardholderAndSavesAnUpdate() {
        openProfile();
        assertEquals("Layla", text(R.id.register_firstname));
        assertEquals("Haddad", text(R.id.register_lastname));
        assertEquals(USER, text(R.id.register_email));
        assertEquals(USER, text(R.id.register_confirm_email));
        assertEquals("0501234567", text(R.id.register_phone_number));
        assertEquals("Villa 12, Al Wasl Road", text(R.id.register_address));
        assertEquals("Dubai", ((Spinner) main.findViewById(R.id.register_city)).getSelectedItem().toString());
        assertEquals("Female", ((Spinner) main.findViewById(R.id.register_gender)).getSelectedItem().toString());
        assertEquals("12345", text(R.id.register_zip));
        assertEquals("05-31-1990", text(R.id.register_date_of_birth));

        type(R.id.register_firstname, "Lina");
        type(R.id.register_phone_number, "0507654321");
        Spinner city = main.findViewById(R.id.register_city);
        // City position 2 is expected to be the third city in the spinner, which the next
        // assertion confirms.
        city.setSelection(2);
        settle();
        assertEquals("Sharjah", city.getSelectedItem().toString());
        // The current PIN is entered twice because the save checks the password fields too, as the
        // validation test shows.
        type(R.id.register_password, PASSWORD);
        type(R.id.register_password_confirm, PASSWORD);
        assertEquals("Your profile was updated.", update());
        // A successful save updates the profile held by DataManager and the name shown in the
        // title.
        assertEquals("Lina", DataManager.getInstance().getProfile().getFirstName());
        assertEquals("0507654321", DataManager.getInstance().getProfile().getCellPhoneNumber());
        assertEquals("Lina Haddad", text(R.id.txt_title));
        // Confirming the success dialog leaves the menu open.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(main.getMenu().isMenuShowing());

        // read back: the next login shows the saved data
        main.finish();
        openProfile();
        assertEquals("Lina", text(R.id.register_firstname));
        assertEquals("0507654321", text(R.id.register_phone_number));
        assertEquals("Female", ((Spinner) main.findViewById(R.id.register_gender)).getSelectedItem().toString());
        assertEquals("Sharjah", ((Spinner) main.findViewById(R.id.register_city)).getSelectedItem().toString());
        assertEquals("05-31-1990", text(R.id.register_date_of_birth));
    }

    @Test
    public void profileChecksGiveTheirMessages() {
        openProfile();
        // Every step repairs the previous fault and breaks exactly one field, so each message
        // belongs to one check. The order shown is required fields, e-mail format, e-mail match,
        // phone, empty confirmation, differing confirmation, and PIN against the current one.
        type(R.id.register_password, PASSWORD);
        type(R.id.register_password_confirm, PASSWORD);
        type(R.id.register_firstname, "");
        assertEquals(string(R.string.enter_all_fields), update());
        type(R.id.register_firstname, "Layla");
        type(R.id.register_email, "layla-at-example");
        assertEquals(string(R.string.register_invalid_email), update());
        type(R.id.register_email, USER);
        type(R.id.register_confirm_email, "other@example.com");
        assertEquals(string(R.string.register_emails_are_different), update());
        type(R.id.register_confirm_email, USER);
        type(R.id.register_phone_number, "");
        assertEquals(string(R.string.enter_all_fields), update());
        type(R.id.register_phone_number, "0501234567");
        type(R.id.register_password_confirm, "");
        assertEquals(string(R.string.register_passwords_are_empty), update());
        type(R.id.register_password_confirm, "9999");
        assertEquals(string(R.string.register_passwords_are_different), update());
        // Password and confirmation now match each other at 9999, but they differ from the current
        // PIN, so this message is the one returned.
        type(R.id.register_password, "9999");
        assertEquals(string(R.string.register_change_password_different), update());
        type(R.id.register_password, PASSWORD);
        type(R.id.register_password_confirm, PASSWORD);
        type(R.id.register_zip, "12345678901234567890");
        // A 20-digit zip exceeds this limit, and the message is the text followed by a space and
        // the limit.
        int limit = main.getResources().getInteger(R.integer.zip_code_id_length);
        assertEquals(string(R.string.register_zipcode_length) + " " + limit, update());
        // No failed update changed the stored profile.
        assertEquals("Layla", DataManager.getInstance().getProfile().getFirstName());
    }

    @Test
    public void changePasswordRefusesAWrongOldOneAndTheNewOneWorksAtTheNextLogin() {
        openProfile();
        main.findViewById(R.id.change_button).performClick();
        ChangePasswordActivity change = follow(main, ChangePasswordActivity.class);
        ((EditText) change.findViewById(R.id.register_firstname)).setText("9999");
        ((EditText) change.findViewById(R.id.register_password)).setText("5678");
        ((EditText) change.findViewById(R.id.register_password_confirm)).setText("5678");
        change.findViewById(R.id.register_register).performClick();
        settle();
        assertEquals(string(R.string.register_change_password_different),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ((EditText) change.findViewById(R.id.register_firstname)).setText(PASSWORD);
        ((EditText) change.findViewById(R.id.register_password_confirm)).setText("");
        // No settle is needed here: the empty confirmation and, next, the mismatch show their
        // dialog right after the tap.
        change.findViewById(R.id.register_register).performClick();
        assertEquals(string(R.string.register_passwords_are_empty),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ((EditText) change.findViewById(R.id.register_password_confirm)).setText("5679");
        change.findViewById(R.id.register_register).performClick();
        assertEquals(string(R.string.register_passwords_are_different),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ((EditText) change.findViewById(R.id.register_password_confirm)).setText("5678");
        // With the right old PIN and matching new ones, the change succeeds, and confirming its
        // dialog finishes the activity.
        change.findViewById(R.id.register_register).performClick();
        settle();
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Your PIN was changed.", shadowOf(done).getMessage().toString());
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(change.isFinishing());

        // the old password is refused at the next login, the new one works
        MainActivity next = startApp();
        LoginActivity login = follow(next, LoginActivity.class);
        submitLogin(login, USER, PASSWORD);
        assertEquals("Wrong user name or PIN.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        submitLogin(login, USER, "5678");
        assertTrue(login.isFinishing());
        assertEquals("Layla", DataManager.getInstance().getProfile().getFirstName());
    }

    @Test
    public void aDateOfBirthInAnotherFormatReadsAsNoDate() {
        String format = DateTimeUtils.DATEFORMAT_yyyy_MM_dd_slash;
        // For a string in the format, StringDateToLong equals the millis of StringDateToDate; a
        // dash-separated month-day-year string yields 0 instead.
        assertEquals(DateTimeUtils.StringDateToDate("1990/05/12", format).getTime(),
                DateTimeUtils.StringDateToLong("1990/05/12", format));
        assertEquals(0, DateTimeUtils.StringDateToLong("05-12-1990", format));
    }
}
