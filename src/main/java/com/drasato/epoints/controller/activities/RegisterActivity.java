/*
 * Runs the sign-up screen. On a register tap it reads every field and checks them in a fixed
 * order, showing the message for the first check that fails. When all checks pass it builds a
 * Profile, stores it in DataManager and runs MobileRegisterTask through a TaskExecutor; the
 * executor then calls back into onExecutorProgress or onExecutorError. The city spinner is filled
 * from DataManager's city list, and citySelectedIndex maps the chosen row back into that same
 * list. The date picker writes the year, month and day fields that the register tap reads, and a
 * long rightward swipe on the scroll content closes the screen.
 */
package com.drasato.epoints.controller.activities;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.epoints.ae.fivestar.R;
import com.drasato.epoints.MyApp;
import com.drasato.epoints.controller.fragments.ProfileFragment;
import com.drasato.epoints.controller.managers.DataManager;
import com.drasato.epoints.controller.tasks.MobileRegisterTask;
import com.drasato.epoints.model.server_models.City;
import com.drasato.epoints.model.server_models.Gender;
import com.drasato.epoints.model.server_models.Profile;
import com.drasato.epoints.other.interfaces.TaskExecutor;
import com.drasato.epoints.other.interfaces.TaskExecutorCallback;
import com.drasato.epoints.other.interfaces.TaskResult;

import java.util.ArrayList;
import java.util.Calendar;

import utils.DateTimeUtils;
import utils.MessageUtils;
import utils.widget.DatePickerFragment;
import utils.widget.NothingSelectedSpinnerAdapter;

/**
 * Acts as the TaskExecutor callback for the registration request and as the listener for the date
 * picker opened from the date-of-birth button.
 */
public class RegisterActivity extends FragmentActivity implements TaskExecutorCallback,
        DatePickerDialog.OnDateSetListener {

    private EditText vFirstName;
    private EditText vLastName;
    private EditText vEmail;
    private EditText vConfirmEmail;
    private EditText vPhoneNumber;
    private EditText vAddress;
    private Spinner vCity;
    private Button vDateOfBirth;
    private Spinner vGender;
    private EditText vPassword;
    private EditText vConfirmPassword;
    private EditText vZip;
    private Button vRegister;
    private ImageButton btnBack;

    private ScrollView content;

    MobileRegisterTask mobileRegisterTask;

    /**
     * Start as today's date in initializeViews and are replaced by onDateSet, with a zero-based
     * month as in Calendar.MONTH. They seed the picker and are formatted for the server only when
     * the date button shows text.
     */
    private int year = 0;
    private int month = 0;
    private int day = 0;

    /**
     * Coordinates of the last ACTION_DOWN, compared with x2/y2 from ACTION_UP in handleTouch.
     */
    private float x1;
    private float y1;

    private float x2;
    private float y2;

    /**
     * Minimum horizontal travel, in the event's pixel units, for a swipe to close the screen; the
     * vertical limit of 200 is written inline in handleTouch.
     */
    static final int MIN_DISTANCE = 400;

    /**
     * Index into DataManager's city list, or -1 for no city. Spinner position 0 becomes -1 and
     * position 3 becomes city 2, because onItemSelected subtracts one while the spinner has a
     * prompt.
     */
    private int citySelectedIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        // Views must be looked up before setViewsEvents attaches listeners to them.
        initializeViews();
        setViewsEvents();
        setMandatoryFields();

        content = (ScrollView) findViewById(R.id.registerContent);

        // handleTouch returns true for down and up events, so the listener consumes those; other
        // actions return false and reach the scroll view.
        content.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return handleTouch(v, event);
            }
        });
    }

    /**
     * Marks the titles of the seven fields that the register check rejects when empty: first name,
     * last name, email, confirm email, phone, password and confirm password. Address, city, date,
     * gender and zip are not marked.
     */
    private void setMandatoryFields() {
        int[] titlesIds = new int[] {R.id.register_firstname_title, R.id.register_lastname_title,
                R.id.register_email_title, R.id.register_confirm_email_title,
                R.id.register_phone_number_title, R.id.register_password_title,
                R.id.register_password_confirm_title};

        TextView titleView;

        for (int i = 0; i < titlesIds.length; i++) {
            titleView = (TextView) findViewById(titlesIds[i]);
            ProfileFragment.setMandatoryText(titleView);
        }
    }

    private void initializeViews() {
        vFirstName = (EditText) findViewById(R.id.register_firstname);
        vLastName = (EditText) findViewById(R.id.register_lastname);
        vEmail = (EditText) findViewById(R.id.register_email);
        vConfirmEmail = (EditText) findViewById(R.id.register_confirm_email);
        vPhoneNumber = (EditText) findViewById(R.id.register_phone_number);
        vAddress = (EditText) findViewById(R.id.register_address);
        vCity = (Spinner) findViewById(R.id.register_city);
        vDateOfBirth = (Button) findViewById(R.id.register_date_of_birth);
        vGender = (Spinner) findViewById(R.id.register_gender);
        vPassword = (EditText) findViewById(R.id.register_password);
        vConfirmPassword = (EditText) findViewById(R.id.register_password_confirm);
        vZip = (EditText) findViewById(R.id.register_zip);
        vRegister = (Button) findViewById(R.id.register_register);
        btnBack = (ImageButton) findViewById(R.id.btn_list);

        // Lets the spinners and the date button take focus on touch, the same way the text fields
        // do.
        vGender.setFocusable(true);
        vGender.setFocusableInTouchMode(true);

        vCity.setFocusable(true);
        vCity.setFocusableInTouchMode(true);

        vDateOfBirth.setFocusable(true);
        vDateOfBirth.setFocusableInTouchMode(true);
        // Empty text is how the register tap tells that no date has been picked yet.
        vDateOfBirth.setText("");

        final Calendar cal = Calendar.getInstance();
        year = cal.get(Calendar.YEAR);
        month = cal.get(Calendar.MONTH);
        day = cal.get(Calendar.DAY_OF_MONTH);

        vDateOfBirth.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Passing this activity makes onDateSet receive the chosen date; the stored fields
                // become the picker's starting date.
                DialogFragment newFragment = new DatePickerFragment(RegisterActivity.this,
                        RegisterActivity.this.year, RegisterActivity.this.month, RegisterActivity.this.day);
                newFragment.show(getSupportFragmentManager(), "datePicker");
            }
        });

        // Names are added in the same order as DataManager's list, so a spinner index maps
        // straight back to a City. A null or empty list gives an empty adapter.
        ArrayList<String> cities = new ArrayList<String>();

        if (DataManager.getInstance().getCities() != null
                && DataManager.getInstance().getCities().size() > 0) {
            for (int i = 0; i < DataManager.getInstance().getCities().size(); i++) {
                City city = DataManager.getInstance().getCities().get(i);
                cities.add(city.getCityName());
            }
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                R.layout.spinner_item, cities);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

        // A non-empty prompt is the condition onItemSelected checks before subtracting one from
        // the position.
        vCity.setPrompt(getResources().getText(R.string.spinner_select));
        vCity.setAdapter(new NothingSelectedSpinnerAdapter(adapter,
                R.layout.spinner_item_noselect, this));

        vGender.setPrompt(getResources().getText(R.string.spinner_select));
        vGender.setAdapter(new NothingSelectedSpinnerAdapter(Gender.
                getGenderAdapter(getApplicationContext()),
                R.layout.spinner_item_noselect, this));
    }

    private void setViewsEvents() {
        vCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                citySelectedIndex = position;

                // If reading the prompt throws, the stack trace is printed and the raw position is
                // kept as the index.
                try {
                    //if exists spinner prompt and not selected any item
                    if (vCity.getPrompt() != null && vCity.getPrompt().length() > 0) {
                        citySelectedIndex = citySelectedIndex - 1;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        vRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String firstName = vFirstName.getEditableText().toString();
                String lastName = vLastName.getEditableText().toString();
                String email = vEmail.getEditableText().toString();
                String confirmEmail = vConfirmEmail.getEditableText().toString();
                String phoneNumber = vPhoneNumber.getEditableText().toString();
                String password = vPassword.getEditableText().toString();
                String confirmPassword = vConfirmPassword.getEditableText()
                        .toString();

                // An empty string is sent when nothing is selected; otherwise the selected item's
                // toString() is used.
                String gender;
                if (vGender.getSelectedItem() == null) {
                    gender = "";
                } else {
                    gender = vGender.getSelectedItem().toString();
                }
                // Date of Birth
                String dateOfBirth = vDateOfBirth.getText().toString().trim();
                // With no date picked the field stays empty. Otherwise the stored date is
                // formatted with the flag set to true, while onDateSet passes false for the text
                // shown on the button.
                if (dateOfBirth.equals("")) {
                    dateOfBirth = "";
                } else {
                    dateOfBirth = DateTimeUtils
                            .getDateInDefaultFormat(year, month, day,
                                    true);
                }

                // State is always sent empty.
                String state = "";
                String city = "";

                // City stays empty when the list is null or empty, or when no row maps to a city
                // (index -1).
                if (DataManager.getInstance().getCities() != null
                        && DataManager.getInstance().getCities().size() > 0
                        && citySelectedIndex != -1) {
                    city = DataManager.getInstance().getCities()
                            .get(citySelectedIndex).getCityName();
                }

                String address = vAddress.getEditableText().toString();
                String zipcode = vZip.getEditableText().toString().trim();

                // Only the first failing check shows its message, and only the final else branch
                // sends the request. Emails are compared ignoring case, and passwords are compared
                // exactly.
                if (vFirstName.getEditableText().toString().equals("")) {
                    MessageUtils.showMessage(RegisterActivity.this, ""
                            , getResources()
                            .getString(R.string.enter_all_fields));
                } else if (vLastName.getEditableText().toString().equals("")) {

                    MessageUtils.showMessage(RegisterActivity.this, ""
                            , getResources()
                            .getString(R.string.enter_all_fields));
                } else if (vEmail.getEditableText().toString().equals("")) {

                    MessageUtils.showMessage(RegisterActivity.this, ""
                            , getResources()
                            .getString(R.string.enter_all_fields));
                } else if (!isValidEmail(vEmail.getEditableText().toString())) {

                    MessageUtils.showMessage(RegisterActivity.this, ""
                            , getResources()
                            .getString(R.string.register_invalid_email));
                } else if (vConfirmEmail.getEditableText().toString()
                        .equals("")) {

                    MessageUtils.showMessage(RegisterActivity.this, ""
                            , getResources()
                            .getString(R.string.enter_all_fields));

                } else if (!email.equalsIgnoreCase(confirmEmail)) {

                    MessageUtils.showMessage(RegisterActivity.this, ""
                            , getResources()
                            .
                            getString(R.string.register_emails_are_different));
                } else if (phoneNumber.equals("")) {
                    MessageUtils.showMessage(RegisterActivity.this, ""
                            , getResources()
                            .getString(R.string.enter_all_fields));
                } else if (password.trim().equals("")
                        || confirmPassword.trim().equals("")) {

                    MessageUtils.showMessage(RegisterActivity.this, ""
                            , getResources()
                            .getString(R.string.register_passwords_are_empty));
                } else if (!password.equals(confirmPassword)) {

                    MessageUtils.showMessage(RegisterActivity.this, ""
                            , getResources().
                                    getString(R.string.register_passwords_are_different));
                } else if (zipcode.length() > getResources()
                        .getInteger(R.integer.zip_code_id_length)) {
                    MessageUtils.showMessage(RegisterActivity.this, ""
                            , getResources()
                            .getString(R.string.register_zipcode_length) + " "
                            + getResources().getInteger(R.integer.zip_code_id_length));
                } else {
                    Profile profile = new Profile();

                    profile.setFirstName(firstName);
                    profile.setLastName(lastName);
                    profile.setEmailAddress(email);
                    profile.setCellPhoneNumber(phoneNumber);
                    profile.setState(state);
                    profile.setAddress(address);
                    profile.setCity(city);
                    profile.setDateOfBirthInServerFormat(dateOfBirth);
                    profile.setGender(gender);
                    profile.setPassword(password);
                    profile.setZip(zipcode);

                    // Stored before the task runs, so DataManager holds this profile whether or
                    // not registration succeeds.
                    DataManager.getInstance().setProfile(profile);

                    // The request carries DataManager's current card along with the new profile.
                    mobileRegisterTask = new MobileRegisterTask(DataManager.getInstance().getCard(), profile);
                    // This activity is both the context and the callback that receives the task's
                    // result.
                    TaskExecutor taskExecutor = new TaskExecutor(RegisterActivity.this, RegisterActivity.this);

                    taskExecutor.addTask(mobileRegisterTask);
                    taskExecutor.execute();
                }
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RegisterActivity.this.finish();
            }
        });
    }

    /**
     * Saves the chosen date so it becomes the picker's next starting value and is reformatted for
     * the server on register.
     */
    @Override
    public void onDateSet(DatePicker datePicker, int selectedYear, int selectedMonth, int selectedDay) {
        year = selectedYear;
        month = selectedMonth;
        day = selectedDay;
        String strDate = utils.DateTimeUtils.getDateInDefaultFormat(selectedYear, selectedMonth, selectedDay, false);
        vDateOfBirth.setText(strDate);
    }

    /**
     * Per-task completion is not used; results are handled in onExecutorProgress.
     */
    @Override
    public void onTaskFinished(TaskExecutor executor, TaskResult result) {

    }

    @Override
    public void onExecutorFinished() {

    }

    /**
     * Acts only on a successful MobileRegisterTask result. It sets the success result code for the
     * caller, then shows the result's description in a dialog whose OK button finishes the
     * activity. An unsuccessful result shows nothing here.
     */
    @Override
    public void onExecutorProgress(TaskExecutor executor, TaskResult result) {
        if (result.getOwner() instanceof MobileRegisterTask) {
            if (result.isResult()) {
                setResult(LoginActivity.RESPONSE_Register_SUCCEEDED);
                new AlertDialog.Builder(RegisterActivity.this)
                        .setIcon(R.drawable.ic_launcher)
                        .setTitle(R.string.app_name)
                        .setMessage(result.getErrorDesc())
                        .setPositiveButton(R.string.quit_button_ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int whichButton) {
                                        finish();
                                    }
                                })
                        .setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog,
                                                 int keyCode, KeyEvent event) {
                                // Returning false leaves key presses to the dialog's default
                                // handling.
                                return false;
                            }
                        }).show();
            }
        }
    }

    /**
     * Executor-level failures are shown under the app error title with the result's description.
     */
    @Override
    public void onExecutorError(TaskResult result) {
        MessageUtils.showMessage(RegisterActivity.this, getResources()
                .getString(R.string.error_app), result.getErrorDesc());
    }

    @Override
    protected void onResume() {
        // Registers this screen as the app's current activity before resuming; onDestroy removes
        // it again.
        MyApp.getApp().setCurrentActivity(this);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        MyApp.getApp().clearReferences(this);
        super.onDestroy();
    }

    private boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email)
                && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Detects a swipe from one down/up pair. For example, down at x=50 and up at x=500 with 100 px
     * of vertical drift gives deltaX 450 > 400 and |deltaY| < 200 with x2 > x1, so the screen
     * finishes. A leftward swipe of the same length does nothing.
     */
    private boolean handleTouch(View v, MotionEvent event) {
        // every time the user touch the screen
        boolean result = true;

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // get x,y values of touched point
            x1 = event.getX();
            y1 = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            x2 = event.getX();
            // A zero start coordinate is replaced by the end one, making that delta zero so the
            // swipe cannot trigger on it.
            if (x1 == 0) {
                x1 = x2;
            }
            y2 = event.getY();
            if (y1 == 0) {
                y1 = y2;
            }
            float deltaX = x2 - x1;
            float deltaY = y2 - y1;

            // a long horizontal swipe to the right closes the screen
            if (Math.abs(deltaX) > MIN_DISTANCE && Math.abs(deltaY) < 200) {
                if (x2 > x1) {
                    finish();
                }
            }
        } else {
            // Events other than down and up are not consumed.
            result = false;
        }

        return result;
    }
}
