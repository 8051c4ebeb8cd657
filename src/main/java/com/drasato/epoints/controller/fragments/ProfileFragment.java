/*
 * Shows the signed-in cardholder's profile as an editable form, checks the edits and sends them to
 * the server, then reloads the profile. onCreateView inflates the layout, binds the views, wires
 * listeners, fills the fields from the profile held by DataManager and marks required titles.
 * Pressing update checks the fields in a fixed order and then queues an update task followed by a
 * fetch task on one TaskExecutor. onExecutorProgress reacts to each task's result and replaces
 * DataManager's profile with the fetched one. Horizontal swipes on the scroll area open the side
 * menu of MainActivity.
 */
package com.drasato.epoints.controller.fragments;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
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
import com.drasato.epoints.controller.activities.ChangePasswordActivity;
import com.drasato.epoints.controller.activities.MainActivity;
import com.drasato.epoints.controller.managers.DataManager;
import com.drasato.epoints.controller.tasks.GetCardholderProfileTask;
import com.drasato.epoints.controller.tasks.UpdateCardholderProfileTask;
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

/**
 * Acts as the callback for the task executor, for the date picker and for the title bar buttons,
 * so all three feed results back into the same fields.
 */
public class ProfileFragment extends Fragment implements
        TaskExecutorCallback, DatePickerDialog.OnDateSetListener, View.OnClickListener {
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
    private Button vUpdateProfile;
    private Button vCahngePassword;

    /**
     * Date of birth as Calendar fields, with the month zero-based. These are seeded from the
     * stored profile, changed by onDateSet, handed to the picker as its starting date and read
     * when the form is submitted.
     */
    private int year = 0;
    private int month = 0;
    private int day = 0;
    /**
     * Index into DataManager's city list that is used on submit. It is set from the profile's city
     * at start and then from the spinner's selection.
     */
    private int citySelectedIndex = 0;
    private int mGenderIndex = 0;

    /**
     * Kept so that onExecutorProgress can tell the update result apart from the fetch result by
     * the owner's type.
     */
    private UpdateCardholderProfileTask updateCardholderProfileTask;
    private View vLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no parent container no view is built, and none of the fields below get bound.
        if (container == null) {
            return null;
        }

        vLayout = inflater.inflate(R.layout.fragment_profile, container, false);
        initTitleBar();

        // Order matters: the listeners and default values use the fields bound here, and the
        // mandatory marks change the title texts of the inflated layout.
        initializeViews();
        setViewsEvents();
        setDefaultValues();
        setMandatoryFields();

        // The scroll area takes the swipe gestures, because it covers the form and would otherwise
        // consume the touches.
        content = (ScrollView) vLayout.findViewById(R.id.profileContent);
        content.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return handleTouch(v, event);
            }
        });

        return vLayout;
    }

    /**
     * Appends a red asterisk to the title of every field that the update check requires.
     */
    private void setMandatoryFields() {
        int[] titlesIds = new int[]{
                R.id.register_firstname_title,
                R.id.register_lastname_title,
                R.id.register_email_title,
                R.id.register_confirm_email_title,
                R.id.register_phone_number_title,
                R.id.register_password_title,
                R.id.register_password_confirm_title,
        };

        for(int i=0; i<titlesIds.length;i++) {
            TextView titleView = (TextView) vLayout.findViewById(titlesIds[i]);
            setMandatoryText(titleView);
        }
    }

    /**
     * Rewrites the view's current text as black and adds a red " *". Each call reads the text
     * already shown, so calling it twice on one view gives two asterisks.
     */
    public static void setMandatoryText(TextView textView) {
        String text = "<font color=" + "#000000" + ">" + textView.getText() + "</font>"
                + " <font color=" + "#ff0000" + "> *</font>";
        textView.setText(Html.fromHtml(text));
    }

    private void initTitleBar() {
        ImageButton btnList = (ImageButton) vLayout.findViewById(R.id.btn_list);
        ImageButton btnCompose = (ImageButton) vLayout.findViewById(R.id.btn_compose);
        btnList.setOnClickListener(this);
        btnCompose.setOnClickListener(this);
    }

    /**
     * Binds the form views, seeds the date fields from the stored profile and fills both spinners.
     */
    private void initializeViews() {
        vFirstName = (EditText) vLayout.findViewById(R.id.register_firstname);
        vLastName = (EditText) vLayout.findViewById(R.id.register_lastname);
        vEmail = (EditText) vLayout.findViewById(R.id.register_email);
        vConfirmEmail = (EditText) vLayout.findViewById(R.id.register_confirm_email);
        vPhoneNumber = (EditText) vLayout.findViewById(R.id.register_phone_number);
        vAddress = (EditText) vLayout.findViewById(R.id.register_address);
        vCity = (Spinner) vLayout.findViewById(R.id.register_city);
        vDateOfBirth = (Button) vLayout.findViewById(R.id.register_date_of_birth);
        vGender = (Spinner) vLayout.findViewById(R.id.register_gender);
        vPassword = (EditText) vLayout.findViewById(R.id.register_password);
        vConfirmPassword = (EditText) vLayout.findViewById(R.id.register_password_confirm);
        vZip = (EditText) vLayout.findViewById(R.id.register_zip);
        vUpdateProfile = (Button) vLayout.findViewById(R.id.profile_update_profile);
        vCahngePassword = (Button) vLayout.findViewById(R.id.change_button);

        // Cleared here and filled later by setDefaultValues with the profile's date in app format;
        // an empty label means no date is sent on submit.
        vDateOfBirth.setText("");
        // Splits the stored date of birth into year, month and day so that the picker can open on
        // it. If getDateOfBirth returned null, setTime would throw.
        Calendar c = Calendar.getInstance();
        c.setTime(DataManager.getInstance().getProfile().getDateOfBirth());
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
        vDateOfBirth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker reports back through onDateSet on this fragment.
                DialogFragment newFragment = new DatePickerFragment(ProfileFragment.this, year, month, day);
                newFragment.show(getFragmentManager(), "datePicker");
            }
        });

        // City names are copied in list order, so a spinner position maps to the same index in
        // DataManager's cities. A null or empty list leaves the spinner empty.
        ArrayList<String> cities = new ArrayList<String>();
        if (DataManager.getInstance().getCities() != null && DataManager.getInstance().getCities().size() > 0) {
            for (int i = 0; i < DataManager.getInstance().getCities().size(); i++) {
                cities.add(DataManager.getInstance().getCities().get(i).getCityName());
            }
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, cities);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        vCity.setAdapter(adapter);

        vGender.setAdapter(Gender.getGenderAdapter(getActivity().getApplicationContext()));
    }

    private void setViewsEvents() {
        vCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int position, long id) {
                // When the spinner has a non-empty prompt, the position is shifted down by one;
                // for example, position 3 becomes index 2. If getPrompt returns null, the
                // exception is caught and the raw position is kept.
                citySelectedIndex = position;
                try {
                    if (vCity.getPrompt().length() > 0)
                        citySelectedIndex--;
                } catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        vGender.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                mGenderIndex = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Reads every field, runs the checks in order and shows only the first failure. Only when
        // all checks pass are the tasks queued.
        vUpdateProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String firstName = vFirstName.getEditableText().toString();
                String lastName = vLastName.getEditableText().toString();
                String email = vEmail.getEditableText().toString();
                String confirmEmail = vConfirmEmail.getEditableText().toString();
                String phoneNumber = vPhoneNumber.getEditableText().toString();
                String password = vPassword.getEditableText().toString();
                String confirmPassword = vConfirmPassword.getEditableText().toString();
                // Gender is sent as the text of the selected spinner item, not as mGenderIndex.
                String gender = vGender.getSelectedItem().toString();
                String dateOfBirth = "";
                // A blank date label means no date was ever set, so an empty string is sent
                // instead of the year, month and day fields.
                if (vDateOfBirth.getText().toString().trim().equals("")) {
                    dateOfBirth = "";
                } else {
                    dateOfBirth = DateTimeUtils.getDateInDefaultFormat(year, month, day, true);
                }
                String state = "";
                String city = "";
                // City is looked up by citySelectedIndex only when the list is non-empty;
                // otherwise an empty city is sent.
                if (DataManager.getInstance().getCities() != null && DataManager.getInstance().getCities().size() > 0) {
                    city = DataManager.getInstance().getCities().get(citySelectedIndex).getCityName() + "";
                }
                String address = vAddress.getEditableText().toString();
                String zipcode = vZip.getEditableText().toString().trim();

                // Check order: first name, last name, email present and valid, confirm email
                // present and equal ignoring case, phone, both passwords present, passwords equal,
                // password equal to the stored one, zip not longer than the configured length.
                if (vFirstName.getEditableText().toString().equals("")) {
                    MessageUtils.showMessage(getActivity(), "", getResources().getString(R.string.enter_all_fields));
                } else if (vLastName.getEditableText().toString().equals("")) {
                    MessageUtils.showMessage(getActivity(), "", getResources().getString(R.string.enter_all_fields));
                } else if (vEmail.getEditableText().toString().equals("")) {
                    MessageUtils.showMessage(getActivity(), "", getResources().getString(R.string.enter_all_fields));
                } else if (!isValidEmail(vEmail.getEditableText().toString())) {
                    MessageUtils.showMessage(getActivity(), "", getResources().getString(R.string.register_invalid_email));
                } else if (vConfirmEmail.getEditableText().toString().equals("")) {
                    MessageUtils.showMessage(getActivity(), "", getResources().getString(R.string.enter_all_fields));
                } else if (!email.equalsIgnoreCase(confirmEmail)) {
                    MessageUtils.showMessage(getActivity(), "", getResources().getString(R.string.register_emails_are_different));
                } else if (phoneNumber.equals("")) {
                    MessageUtils.showMessage(getActivity(), "", getResources().getString(R.string.enter_all_fields));
                } else if (password.equals("") || confirmPassword.equals("")) {
                    MessageUtils.showMessage(getActivity(), "", getResources().getString(R.string.register_passwords_are_empty));
                } else if (!password.equals(confirmPassword)) {
                    MessageUtils.showMessage(getActivity(), "", getResources().getString(R.string.register_passwords_are_different));
                } else if (!DataManager.getInstance().getProfile().getPassword().equals(password)) {
                    MessageUtils.showMessage(getActivity(), "", getResources().getString(R.string.register_change_password_different));
                } else if (zipcode.length() > getResources().getInteger(R.integer.zip_code_id_length)) {
                    MessageUtils.showMessage(getActivity(), "", getResources().getString(R.string.register_zipcode_length) + " " + getResources().getInteger(R.integer.zip_code_id_length));
                } else {
                    Log.d("EMP_APP", "UPDATING PROFILE");
                    Log.d("EMP_APP", "firstName: " + firstName);
                    Log.d("EMP_APP", "lastName: " + lastName);
                    Log.d("EMP_APP", "email: " + email);
                    Log.d("EMP_APP", "phoneNumber: " + phoneNumber);
                    Log.d("EMP_APP", "state: " + state);
                    Log.d("EMP_APP", "city: " + city);
                    Log.d("EMP_APP", "address: " + address);
                    Log.d("EMP_APP", "dateOfBirth: " + dateOfBirth);
                    Log.d("EMP_APP", "gender: " + gender);
                    Log.d("EMP_APP", "zipcode: " + zipcode);

                    // A new Profile holds only the form values; state is always sent as an empty
                    // string.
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
                    Log.d("EMP_APP", "Profile: " + profile.getGender() + ", " + profile.getCity() + ", " + profile.getState());
                    // Both tasks use the same card; the update is added first so that the fetch
                    // reads the profile after it has been changed.
                    updateCardholderProfileTask = new UpdateCardholderProfileTask(DataManager.getInstance().getCard(), profile);
                    GetCardholderProfileTask getCardholderProfileTask = new GetCardholderProfileTask(DataManager.getInstance().getCard());
                    // setCashable(false) is called on the fetch task before it is queued.
                    getCardholderProfileTask.setCashable(false);
                    TaskExecutor taskExecutor = new TaskExecutor(ProfileFragment.this.getActivity(), ProfileFragment.this);
                    taskExecutor.addTask(updateCardholderProfileTask);
                    taskExecutor.addTask(getCardholderProfileTask);
                    taskExecutor.execute();
                }
            }
        });

        // Opens the separate password screen; nothing on this form is saved first.
        vCahngePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ChangePasswordActivity.class);
                getActivity().startActivity(intent);
            }
        });
    }

    /**
     * Copies the stored profile into the form. Confirm email starts equal to email, so an
     * unchanged email passes the match check.
     */
    private void setDefaultValues() {
        vFirstName.setText(DataManager.getInstance().getProfile().getFirstName());
        vLastName.setText(DataManager.getInstance().getProfile().getLastName());
        vEmail.setText(DataManager.getInstance().getProfile().getEmailAddress());
        vConfirmEmail.setText(DataManager.getInstance().getProfile().getEmailAddress());
        vPhoneNumber.setText(DataManager.getInstance().getProfile().getCellPhoneNumber());
        vAddress.setText(DataManager.getInstance().getProfile().getAddress());
        // The index is computed from the profile's city name. Setting the selection can trigger
        // onItemSelected, which then recomputes it with the prompt adjustment.
        citySelectedIndex = City.getIndexOfCityByName(DataManager.getInstance().getProfile().getCity());
        vCity.setSelection(citySelectedIndex);

        String dateOfBirth = DataManager.getInstance().getProfile().getDateOfBirthInAppFormat();
        vDateOfBirth.setText(dateOfBirth);
        mGenderIndex = Gender.getIndexOfGenderByName(getActivity(), DataManager.getInstance().getProfile().getGender());
        vGender.setSelection(mGenderIndex);

        // getZip must not return null here, or trim throws.
        vZip.setText(DataManager.getInstance().getProfile().getZip().trim());
    }

    @Override
    public void onClick(View v) {

        // The list button toggles MainActivity's side menu and does nothing when hosted by another
        // activity.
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

        if (v.getId() == R.id.btn_compose) {

        }
    }

    /**
     * Stores the picked date for submit and for reopening the picker, and shows it on the button.
     */
    @Override
    public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
        year = selectedYear;
        month = selectedMonth;
        day = selectedDay;
        String dateOfBirth = DateTimeUtils.getDateInDefaultFormat(selectedYear, selectedMonth, selectedDay, false);
        vDateOfBirth.setText(dateOfBirth);
    }

    @Override
    public void onExecutorFinished() {

    }

    @Override
    public void onTaskFinished(TaskExecutor taskExecutor, TaskResult result) {

    }

    /**
     * Called once per finished task; the owner's type selects the branch.
     */
    @Override
    public void onExecutorProgress(TaskExecutor taskExecutor, TaskResult result) {

        if (result.getOwner() instanceof UpdateCardholderProfileTask) {

            // On success, the dialog shows result.getErrorDesc() as its message, and pressing OK
            // opens the side menu.
            if (result.isResult()) {
                new AlertDialog.Builder(getActivity())
                        .setIcon(R.drawable.ic_launcher)
                        .setTitle(R.string.app_name)
                        .setMessage(result.getErrorDesc())
                        .setPositiveButton(R.string.quit_button_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                if (getActivity() instanceof MainActivity) {
                                    MainActivity mActivity = (MainActivity) getActivity();
                                    mActivity.getMenu().showMenu();
                                }
                            }
                        })
                        .setOnKeyListener(new DialogInterface.OnKeyListener() {
                            // Returning false leaves key handling, such as back, to the dialog's
                            // default behaviour.
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                                return false;
                            }
                        })
                        .show();
            }

        } else if (result.getOwner() instanceof GetCardholderProfileTask) {

            // The fetched profile replaces the one in DataManager. An empty password from the
            // server is filled from the form so that the next update's password check still
            // matches.
            Profile profile = (Profile) result.getResultObject();
            if (profile.getPassword().equals(""))
                profile.setPassword(vPassword.getEditableText().toString());
            // State is cleared to match what the update sends.
            profile.setState("");
            DataManager.getInstance().setProfile(profile);

            // Refreshes the side menu so that it shows the reloaded profile.
            if (getActivity() instanceof MainActivity) {
                MainActivity mActivity = (MainActivity) getActivity();
                mActivity.menuFragment.updateMenu();
            }
        }
    }

    @Override
    public void onExecutorError(TaskResult result) {
        MessageUtils.showMessage(getActivity(), getResources().getString(R.string.error_app), result.getErrorDesc());
    }

    /**
     * Empty text fails before the platform email pattern is tried.
     */
    private boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    //used for menu toggle
    private float x1, x2, y1, y2;
    /**
     * A swipe must move more than 150 pixels horizontally and less than 150 vertically.
     */
    static final int MIN_DISTANCE = 150;
    ScrollView content;

    /**
     * Compares the down and up points of one touch. For example, down at (100, 400) and up at
     * (300, 420) gives deltaX 200 and deltaY 20, a swipe to the right that opens the menu. A left
     * swipe is consumed without action. Any other touch closes an open menu and is consumed only
     * then.
     */
    private boolean handleTouch(View v, MotionEvent event) {
        boolean result = false;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            x1 = event.getX();
            y1 = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            x2 = event.getX();
            y2 = event.getY();
            float deltaX = x2 - x1;
            float deltaY = y2 - y1;
            if (Math.abs(deltaX) > MIN_DISTANCE && Math.abs(deltaY) < MIN_DISTANCE) {
                // Only a rightward movement opens the menu.
                if (x2 > x1) {
                    MainActivity.getMainActivity().getMenu().showMenu(true);
                }
                result = true;
            } else {
                // Touches that are not swipes close a showing menu, so tapping the form dismisses
                // it.
                if (MainActivity.getMainActivity().getMenu().isMenuShowing()) {
                    MainActivity.getMainActivity().getMenu().showContent();
                    result = true;
                }
            }
        }
        // Returning false lets the scroll view keep scrolling for moves that are not swipes.
        return result;
    }
}
