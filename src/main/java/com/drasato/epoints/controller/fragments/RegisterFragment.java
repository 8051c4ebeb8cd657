/*
 * Builds and runs a registration form inside a fragment. It fills the city and gender spinners and
 * sets up a date-of-birth picker. It checks the required fields in a fixed order, saves a Profile
 * in DataManager, and sends it with the card through a MobileRegisterTask run by a TaskExecutor.
 * The executor reports back through the callback methods, which show the server's reply or error.
 * A touch listener on the scroll view turns horizontal swipes into opening the side menu of
 * MainActivity.
 */
package com.drasato.epoints.controller.fragments;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.drasato.epoints.controller.activities.MainActivity;
import com.drasato.epoints.controller.managers.DataManager;
import com.drasato.epoints.controller.tasks.MobileRegisterTask;
import com.drasato.epoints.model.server_models.Gender;
import com.drasato.epoints.model.server_models.Profile;
import com.drasato.epoints.other.interfaces.TaskExecutor;
import com.drasato.epoints.other.interfaces.TaskExecutorCallback;
import com.drasato.epoints.other.interfaces.TaskResult;

import java.util.ArrayList;
import java.util.Calendar;

import utils.DateTimeUtils;
import utils.MessageUtils;
import utils.widget.NothingSelectedSpinnerAdapter;

/**
 * Serves as its own TaskExecutorCallback, so the results of the registration task it starts come
 * back to the methods below.
 */
public class RegisterFragment extends Fragment implements View.OnClickListener,
        TaskExecutorCallback {
    private EditText vFirstName;
    private EditText vLastName;
    private EditText vEmail;
    private EditText vConfirmEmail;
    private EditText vPhoneNumber;
    private EditText vPassword;
    private EditText vConfirmPassword;
    private EditText vAddress;
    private Spinner vCity;
    private EditText vZip;
    private Button vDateOfBirth;
    private Spinner vGender;
    private Button vRegister;
    private ImageButton btnBack;
    View vw_layout;
    /**
     * The picked date of birth as year, zero-based month and day. The picker dialog reads them as
     * its start date and the register handler reads them to format the value sent to the server.
     */
    private int year = 0;
    private int month = 0;
    private int day = 0;
    private ScrollView content;
    private int stateSelectedIndex = -1;
    private int citySelectedIndex = -1;
    /**
     * Kept in a field because the click handler that creates it sits inside an anonymous listener.
     */
    MobileRegisterTask mobileRegisterTask;

    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // With no container no view is inflated, so none of the setup below runs.
        if (container == null) {
            return null;
        }

        // The setup calls run in this order because each looks up views in vw_layout, which must
        // exist first.
        vw_layout = inflater.inflate(R.layout.fragment_register, container,
                false);
        initTitleBar();
        initializeViews();
        setViewsEvents();
        setMandatoryFields();
        // The touch listener goes on the scroll view so that swipes anywhere over the form reach
        // handleTouch.
        content = (ScrollView) vw_layout.findViewById(R.id.registerContent);
        content.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                return handleTouch(v, event);
            }
        });
        return vw_layout;
    }

    /**
     * Wires the title bar list button to this fragment's onClick, which opens or closes the side
     * menu.
     */
    private void initTitleBar() {

        ImageButton btnList = (ImageButton) vw_layout
                .findViewById(R.id.btn_list);

        btnList.setOnClickListener(this);

    }

    /**
     * Looks up every form view and fills the spinners. The city spinner's item order must match
     * DataManager's city list, because the register handler uses the selected position as an index
     * into that list.
     */
    private void initializeViews() {
        vFirstName = (EditText) vw_layout
                .findViewById(R.id.register_firstname);
        vLastName = (EditText) vw_layout.findViewById(R.id.register_lastname);
        vEmail = (EditText) vw_layout.findViewById(R.id.register_email);
        vConfirmEmail = (EditText) vw_layout
                .findViewById(R.id.register_confirm_email);
        vPhoneNumber = (EditText) vw_layout
                .findViewById(R.id.register_phone_number);
        vAddress = (EditText) vw_layout.findViewById(R.id.register_address);
        vCity = (Spinner) vw_layout.findViewById(R.id.register_city);
        vDateOfBirth = (Button) vw_layout
                .findViewById(R.id.register_date_of_birth);
        vGender = (Spinner) vw_layout.findViewById(R.id.register_gender);
        vPassword = (EditText) vw_layout.findViewById(R.id.register_password);
        vConfirmPassword = (EditText) vw_layout
                .findViewById(R.id.register_password_confirm);
        vZip = (EditText) vw_layout.findViewById(R.id.register_zip);
        vRegister = (Button) vw_layout
                .findViewById(R.id.register_register);
        btnBack = (ImageButton) vw_layout.findViewById(R.id.btn_list);

        // Lets the spinners and the date button take focus in touch mode like the text fields do.
        vGender.setFocusable(true);
        vGender.setFocusableInTouchMode(true);
        vCity.setFocusable(true);
        vCity.setFocusableInTouchMode(true);

        vDateOfBirth.setFocusable(true);
        vDateOfBirth
                .setFocusableInTouchMode(true);

        // The empty text marks that no date has been picked. The register handler tests this text,
        // not the year, month and day fields, to decide whether to send a date.
        vDateOfBirth.setText("");
        // SETTING DEFAULT YEAR TO NOW
        final Calendar c = Calendar.getInstance();
        // Calendar.MONTH is zero-based, the same as DatePickerDialog expects, so these values can
        // go straight into the dialog.
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
        // Each tap builds a new dialog that starts at the last picked date, or today if none has
        // been picked.
        vDateOfBirth.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                DatePickerDialog datePickerDialog = new DatePickerDialog(
                        getActivity(), datePickerListener, year, month, day);
                datePickerDialog.show();
            }

        });

        // Names are added in the same order as DataManager.getCities(). An empty or null city list
        // leaves the spinner with no city entries.
        ArrayList<String> cities = new ArrayList<String>();

        if (DataManager.getInstance().getCities() != null
                && DataManager.getInstance().getCities().size() > 0) {
            for (int i = 0; i < DataManager.getInstance().getCities().size(); i++) {
                cities.add(DataManager.getInstance().getCities().get(i)
                        .getCityName());
            }
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                R.layout.spinner_item, cities);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        vCity.setPrompt(getResources().getText(R.string.spinner_select));
        // The plain adapter is wrapped with a separate layout for the no-selection state, so the
        // spinner can show the prompt before any choice is made.
        vCity.setAdapter(new NothingSelectedSpinnerAdapter(adapter,
                R.layout.spinner_item_noselect, getActivity()));

        vGender.setPrompt(getResources().getText(R.string.spinner_select));
        // Gender uses the same wrapping. Its selected item's toString() becomes the gender string
        // sent in the profile.
        vGender.setAdapter(new NothingSelectedSpinnerAdapter(Gender
                .getGenderAdapter(getActivity().getApplicationContext()),
                R.layout.spinner_item_noselect, getActivity()));
    }

    /**
     * Stores the chosen date in the shared fields and shows it on the button.
     */
    private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

        // when dialog box is closed, below method will be called.
        public void onDateSet(DatePicker view, int selectedYear,
                              int selectedMonth, int selectedDay) {
            year = selectedYear;
            month = selectedMonth;
            day = selectedDay;

            // Called with false here for the button's display text. The register handler calls it
            // with true for the value put into the profile.
            String dateOfBirth = DateTimeUtils.getDateInDefaultFormat(selectedYear, selectedMonth, selectedDay, false);

            vDateOfBirth.setText(dateOfBirth);

        }
    };

    /**
     * Attaches the city selection tracker and the register button handler.
     */
    private void setViewsEvents() {
        vCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {

                // The adapter position is turned into an index into DataManager's city list. For
                // example, position 3 with a prompt set becomes index 2. Position 0 with a prompt
                // becomes -1, which the register handler treats as no city.
                citySelectedIndex = position;

                try {
                    // The decrement assumes that when a prompt is set, the first row is the
                    // no-selection entry and not a city.
                    if (vCity.getPrompt() != null && vCity.getPrompt().length() > 0)
                        citySelectedIndex--;
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        // Reads every field, then runs the checks in order. The first check that fails shows a
        // message and returns, so only one problem is reported per tap.
        vRegister.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                String firstName = vFirstName.getEditableText().toString();
                String lastName = vLastName.getEditableText().toString();
                String email = vEmail.getEditableText().toString();
                String confirmEmail = vConfirmEmail.getEditableText().toString();
                String phoneNumber = vPhoneNumber.getEditableText().toString();
                String password = vPassword.getEditableText().toString();
                String confirmPassword = vConfirmPassword.getEditableText()
                        .toString();
                // Gender, date of birth, address and city are optional, and each becomes an empty
                // string when not given.
                String gender = vGender.getSelectedItem() == null ? "" : vGender
                        .getSelectedItem().toString();
                // The date comes from the stored year, month and day, not from the button text,
                // which only shows whether a date was picked.
                String dateOfBirth = vDateOfBirth.getText().toString().trim()
                        .equals("") ? "" : DateTimeUtils.getDateInDefaultFormat(year, month, day, true);
                // State is always sent as an empty string. stateSelectedIndex is never read here.
                String state = "";
                String city = "";
                // A city name is looked up only when the list is non-empty and a real city is
                // selected.
                if (DataManager.getInstance().getCities() != null
                        && DataManager.getInstance().getCities().size() > 0
                        && citySelectedIndex != -1) {
                    city = DataManager.getInstance().getCities()
                            .get(citySelectedIndex).getCityName();
                }
                String address = vAddress.getEditableText().toString();
                String zipcode = vZip.getEditableText().toString().trim();

                // These emptiness checks cover the same seven fields that setMandatoryFields
                // marks, and run in the same order as the form.
                if (vFirstName.getEditableText().toString().equals("")) {
                    MessageUtils.showMessage(getActivity(), "",
                            getResources().getString(R.string.enter_all_fields));
                    return;
                } else if (vLastName.getEditableText().toString().equals("")) {
                    MessageUtils.showMessage(getActivity(), "",
                            getResources().getString(R.string.enter_all_fields));
                    return;
                } else if (vEmail.getEditableText().toString().equals("")) {
                    MessageUtils.showMessage(getActivity(), "",
                            getResources().getString(R.string.enter_all_fields));
                    return;
                } else if (!isValidEmail(vEmail.getEditableText().toString())) {
                    MessageUtils.showMessage(getActivity(), "",
                            getResources()
                                    .getString(R.string.register_invalid_email));
                    return;
                } else if (vConfirmEmail.getEditableText().toString()
                        .equals("")) {
                    MessageUtils.showMessage(getActivity(), "",
                            getResources().getString(R.string.enter_all_fields));
                    return;
                } else if (!email.equalsIgnoreCase(confirmEmail)) {
                    MessageUtils
                            .showMessage(
                                    getActivity(),
                                    "",
                                    getResources()
                                            .getString(
                                                    R.string.register_emails_are_different));
                    return;
                } else if (phoneNumber.equals("")) {
                    MessageUtils.showMessage(getActivity(), "",
                            getResources().getString(R.string.enter_all_fields));
                    return;
                } else if (password.trim().equals("")
                        || confirmPassword.trim().equals("")) {
                    // A password made only of spaces counts as empty here, but the untrimmed
                    // password is what gets compared and sent.
                    MessageUtils
                            .showMessage(
                                    getActivity(),
                                    "",
                                    getResources()
                                            .getString(
                                                    R.string.register_passwords_are_empty));
                    return;
                } else if (password.equals(confirmPassword) == false) {
                    // Unlike the emails, passwords must match exactly, case included.
                    MessageUtils
                            .showMessage(
                                    getActivity(),
                                    "",
                                    getResources()
                                            .getString(
                                                    R.string.register_passwords_are_different));
                    return;
                } else if (zipcode.length() > getResources().getInteger(
                        R.integer.zip_code_id_length)) {
                    // The trimmed zip may be at most the zip_code_id_length resource long. The
                    // limit itself is appended to the message so the user sees the number.
                    MessageUtils
                            .showMessage(
                                    getActivity(),
                                    "",
                                    getResources().getString(
                                            R.string.register_zipcode_length)
                                            + " "
                                            + getResources().getInteger(
                                            R.integer.zip_code_id_length));
                    return;
                } else {
                    // Reached only when every check passes. The same Profile object is stored in
                    // DataManager and handed to the task.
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

                    DataManager.getInstance().setProfile(profile);

                    // The task also takes the card held by DataManager, so that card must be set
                    // before registration.
                    mobileRegisterTask = new MobileRegisterTask(DataManager
                            .getInstance().getCard(), profile);

                    // The executor reports to this fragment. Progress results reach
                    // onExecutorProgress and failures reach onExecutorError.
                    TaskExecutor taskExecutor = new TaskExecutor(
                            getActivity(), RegisterFragment.this);
                    taskExecutor.addTask(mobileRegisterTask);
                    taskExecutor.execute();
                }
            }

        });
    }

    /**
     * Passes the title label of each required field to ProfileFragment.setMandatoryText.
     */
    private void setMandatoryFields() {

        int titlesIds[] = {R.id.register_firstname_title,
                R.id.register_lastname_title, R.id.register_email_title,
                R.id.register_confirm_email_title,
                R.id.register_phone_number_title,
                R.id.register_password_title, R.id.register_password_confirm_title};

        for (int i = 0; i < titlesIds.length; i++) {
            TextView titleView = (TextView) vw_layout
                    .findViewById(titlesIds[i]);
            ProfileFragment.setMandatoryText(titleView);
        }
    }

    /**
     * Toggles the side menu only when the host is a MainActivity. In any other host the tap does
     * nothing.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.btn_list) {
            if (getActivity() instanceof MainActivity) {
                MainActivity mActivity = (MainActivity) getActivity();
                if (mActivity.getMenu().isMenuShowing()) {
                    mActivity.getMenu().showContent();
                } else {
                    mActivity.getMenu().showMenu();
                }
            }
        }
    }

    public void onExecutorFinished() {

    }

    public void onTaskFinished(TaskExecutor taskExecutor, TaskResult result) {

    }

    /**
     * Handles only results owned by the registration task. A true result shows a dialog whose
     * message is the result's error description, so the server's success text is carried in that
     * field.
     */
    public void onExecutorProgress(TaskExecutor taskExecutor, TaskResult result) {
        if (result.getOwner() instanceof MobileRegisterTask) {
            // The OK listener and key listener do nothing, so the dialog just closes and the user
            // stays on this form.
            if (result.isResult()) {

                // Show alert
                new AlertDialog.Builder(getActivity())
                        .setIcon(R.drawable.ic_launcher)
                        .setTitle(R.string.app_name)
                        .setMessage(result.getErrorDesc())
                        .setPositiveButton(R.string.quit_button_ok,
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {

                                    }
                                })
                        .setOnKeyListener(new DialogInterface.OnKeyListener() {

                            public boolean onKey(DialogInterface dialog,
                                                 int keyCode, KeyEvent event) {
                                return false;
                            }
                        }).show();
            }
        }

    }

    /**
     * Any executor failure is shown with the app error title and the description from the result.
     */
    public void onExecutorError(TaskResult result) {
        MessageUtils.showMessage(getActivity(), getResources()
                .getString(R.string.error_app), result.getErrorDesc());
    }

    /**
     * Empty input returns false before the pattern is tried. Otherwise the whole string must match
     * Android's EMAIL_ADDRESS pattern.
     */
    private boolean isValidEmail(String email) {
        if (TextUtils.isEmpty(email)) {
            return false;
        } else {
            return android.util.Patterns.EMAIL_ADDRESS.matcher(email)
                    .matches();
        }
    }

    /**
     * Start and end points of the current touch, kept between the down and up events of one
     * gesture.
     */
    private float x1;
    private float y1;
    private float x2;
    private float y2;
    /**
     * Minimum horizontal travel in pixels for a swipe. Vertical travel must stay below the same
     * value.
     */
    static final int MIN_DISTANCE = 150;

    /**
     * Returning true consumes the event. Down and move events always return false, so scrolling
     * keeps working.
     */
    private boolean handleTouch(View v, MotionEvent event) {
        boolean res = false;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            x1 = event.getX();
            y1 = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            x2 = event.getX();
            y2 = event.getY();
            float deltaX = x2 - x1;
            float deltaY = y2 - y1;
            // For example, down at (100, 200) and up at (300, 220) gives deltaX 200 and deltaY 20,
            // which counts as a swipe to the right and opens the menu.
            if (Math.abs(deltaX) > MIN_DISTANCE
                    && Math.abs(deltaY) < MIN_DISTANCE) {
                // a horizontal swipe is consumed in either direction
                if (x2 > x1) {
                    MainActivity.getMainActivity().getMenu().showMenu(true);
                }
                // A left swipe is consumed as well, but does nothing.
                res = true;
            } else {
                // A tap or vertical drag while the menu is open closes it and is consumed. With
                // the menu closed it passes through to the scroll view.
                if (MainActivity.getMainActivity().getMenu().isMenuShowing()) {
                    MainActivity.getMainActivity().getMenu().showContent();
                    res = true;
                }
            }
        }
        return res;
    }

}
