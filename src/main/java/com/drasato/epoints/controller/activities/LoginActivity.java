/*
 * Runs the login screen: it checks the typed credentials, runs a LoginMobileTask through a
 * TaskExecutor, and on success queues follow-up fetches for profile, icons and card types on that
 * same executor. Once the icons arrive it also queues deal, collect and offer fetches. The task
 * callbacks copy each result into the DataManager singleton. onExecutorFinished then saves the
 * remember-me data, sets the result MainActivity reads and finishes. The surf button runs only the
 * icon check and sets isClose so the activity finishes with the skip result. The task fields,
 * isClose and TempVariableManager's user mode are the state these callbacks share.
 */
package com.drasato.epoints.controller.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;

import com.epoints.ae.fivestar.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.MapsInitializer;
import com.drasato.epoints.MyApp;
import com.drasato.epoints.controller.managers.BadgeManager;
import com.drasato.epoints.controller.managers.DataManager;
import com.drasato.epoints.controller.managers.TempVariableManager;
import com.drasato.epoints.controller.managers.UserPereferencesManager;
import com.drasato.epoints.controller.tasks.CheckIconsTask;
import com.drasato.epoints.controller.tasks.GetAvailableCardsTask;
import com.drasato.epoints.controller.tasks.GetCardholderProfileTask;
import com.drasato.epoints.controller.tasks.GetEcollectTask;
import com.drasato.epoints.controller.tasks.GetEdealsTask;
import com.drasato.epoints.controller.tasks.GetEoffersTask;
import com.drasato.epoints.controller.tasks.LoginMobileTask;
import com.drasato.epoints.model.server_models.Card;
import com.drasato.epoints.model.server_models.Icon;
import com.drasato.epoints.other.enums.UserMode;
import com.drasato.epoints.other.interfaces.TaskExecutor;
import com.drasato.epoints.other.interfaces.TaskExecutorCallback;
import com.drasato.epoints.other.interfaces.TaskResult;

import java.util.ArrayList;
import java.util.List;

import utils.MessageUtils;

/*
 * Activity Login
 */
public class LoginActivity extends Activity implements TaskExecutorCallback {
	/**
	 * onActivityResult matches on this request code; only a result equal to
	 * RESPONSE_Register_SUCCEEDED makes it refill the fields and log in.
	 */
	public static final int REQUEST_Register = 1;
	public static final int RESPONSE_Register_SUCCEEDED = 1;

	private Button vRegister, vSurfTheApp, vLogin, vForgotYourPin;
	private EditText vUserName, vPassword;
	private CheckBox vShowPassword, vRememberMe;

	/**
	 * Kept as fields so onExecutorFinished can inspect them after the executor completes;
	 * loginMobileTask stays null until the login button has run, which keeps the success branch
	 * off for a surf-only run.
	 */
	CheckIconsTask checkIconsTask;
	GetCardholderProfileTask getCardholderProfileTask;
	LoginMobileTask loginMobileTask;

	/**
	 * Set only by the surf button and read only in onExecutorFinished, where it makes the activity
	 * finish with the skip result.
	 */
	private Boolean isClose = false;
	/**
	 * Read once at the end of setViewsEvents to press login or surf automatically.
	 */
	private Boolean autoLogin = false;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		// The extra must be present and true; a missing extra or false leaves autoLogin false.
		if (getIntent().hasExtra("auto_login")) {
			if (getIntent().getBooleanExtra("auto_login", false) == true) {
				this.autoLogin = true;
			}
		}

		// setViewsEvents reads these fields and may call performClick, so the views must be found
		// first.
		initializeViews();
		setViewsEvents();

		// The user is treated as a guest until a login succeeds; onExecutorFinished switches the
		// mode to Login.
		DataManager.getInstance().setProfile(null);
		TempVariableManager.getInstance().mUserMode = UserMode.SurfTheApp;

		MyApp.getApp().setCurrentActivity(this);

		MapsInitializer.initialize(this.getApplicationContext());

		// Only the update-required status shows a message; every other Play Services status passes
		// silently.
		if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED)

			MessageUtils.showMessage(this, "Google Play Services Version Update Required", true);

		// This is the default result; the login success path replaces it with
		// RESPONSE_LOGIN_SUCCEEDED, and Back replaces it with RESULT_OK.
		setResult(MainActivity.RESPONSE_LOGIN_SKIP);
	}

	/*
	 * Initialize Views and get data in memory
	 */
	private void initializeViews() {
		vUserName = (EditText) findViewById(R.id.login_username);
		vPassword = (EditText) findViewById(R.id.login_password);

		vShowPassword = (CheckBox) findViewById(R.id.login_show_password);
		vRememberMe = (CheckBox) findViewById(R.id.login_remember_me);

		vSurfTheApp = (Button) findViewById(R.id.login_surf_the_app);
		vLogin = (Button) findViewById(R.id.login_login);
		vForgotYourPin = (Button) findViewById(R.id.login_forgot_your_pin);
		vRegister = (Button) findViewById(R.id.login_register);
	}

	/*
	 * Set controls events
	 */
	private void setViewsEvents() {
		// Login
		vLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The credentials are written onto the shared Card and the login task reads that
				// same Card, so one must exist.
				if (DataManager.getInstance().getCard() == null)
					DataManager.getInstance().setCard(new Card());

				// get username and password strings from controls
				String username = vUserName.getEditableText().toString();
				String password = vPassword.getEditableText().toString();

				// Whitespace-only input counts as empty, but the untrimmed strings are what get
				// sent.
				Boolean usernameOK = !username.trim().equals("");
				Boolean passwordOK = !password.trim().equals("");

				if (!usernameOK || !passwordOK) {
					MessageUtils.showMessage(LoginActivity.this, "", getResources().getString(R.string.login_mandatory));
				} else {
					// set username and password to be sent to server
					DataManager.getInstance().getCard().setUsername(username);
					DataManager.getInstance().getCard().setPassword(password);

					loginMobileTask = new LoginMobileTask(DataManager.getInstance().getCard());
					// The activity is both the context and the callback, and each click builds a
					// new executor.
					TaskExecutor taskExecutor = new TaskExecutor(LoginActivity.this, LoginActivity.this);
					taskExecutor.addTask(loginMobileTask);
					taskExecutor.execute();
				}
			}
		});

		// Show password
		vShowPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// A null transformation shows the text in plain form; requestLayout re-measures
				// the field after the switch.
				if (isChecked) {
					vPassword.setTransformationMethod(null);
				} else {
					vPassword.setTransformationMethod(new PasswordTransformationMethod());
				}
				vPassword.requestLayout();
			}
		});

		// forgot your pin
		vForgotYourPin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, ForgetCardholderPasswordActivity.class);
				startActivity(intent);
			}
		});

		// Register
		vRegister.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
				// Started for a result so onActivityResult can log in with the new account.
				startActivityForResult(intent, REQUEST_Register);
			}
		});
		// surf the application
		vSurfTheApp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TempVariableManager.getInstance().mUserMode = UserMode.SurfTheApp;

				// isClose is set even if the icon check fails, so the activity still closes with
				// the skip result.
				checkIconsTask = new CheckIconsTask(DataManager.getInstance().getCard());
				TaskExecutor taskExecutor = new TaskExecutor(LoginActivity.this, LoginActivity.this);
				taskExecutor.addTask(checkIconsTask);
				taskExecutor.execute();
				isClose = true;
			}
		});
		// Button facebook
		ImageButton btnFacebook = (ImageButton) findViewById(R.id.btn_facebook);
		btnFacebook.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// The shared text is the app_link string followed by the package name; any
					// exception is ignored, so the click then does nothing.
					share("facebook", getString(R.string.app_link) + getApplication().getPackageName());
				} catch (Exception e) {

				}
			}
		});
		// Button Twitter
		ImageButton btnTwitter = (ImageButton) findViewById(R.id.btn_twitter);
		btnTwitter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					share("twitter", getString(R.string.app_link) + getApplication().getPackageName());
				} catch (Exception e) {

				}
			}
		});
		// get RememberMe from Preferences Manager
		if (UserPereferencesManager.readBoolean("RememberMe", false)) {
			vRememberMe.setChecked(true);
			vUserName.setText(UserPereferencesManager.readString("UserName", ""));
			vUserName.setSelection(vUserName.getText().length());
			vPassword.setText(UserPereferencesManager.readString("Password", ""));
			// Keeps the keyboard hidden because the fields are already filled.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			if (autoLogin) {
				vLogin.performClick();
			}
		} else {
			if (autoLogin) {
				vSurfTheApp.performClick();
			}
		}
	}

	/*
	 * After finishing tasks
	 */
	@Override
	public void onExecutorFinished() {

		// Success needs a login task that exists, has a result, and that result is true;
		// otherwise, and without surf, a failed login leaves the activity open.
		if (loginMobileTask != null && loginMobileTask.getTaskResult() != null && loginMobileTask.getTaskResult().isResult()) {

			// Remember me to store login data in sharedpreferences
			if (vRememberMe.isChecked()) {
				// Saves the credentials, the token and the card holder id from the logged-in Card.
				UserPereferencesManager.writeBoolean("RememberMe", true);
				UserPereferencesManager.writeString("UserName", vUserName.getEditableText().toString());
				UserPereferencesManager.writeString("Password", vPassword.getEditableText().toString());
				UserPereferencesManager.writeString("TOKEN", DataManager.getInstance().getCard().getToken());
				UserPereferencesManager.writeString("Card_ID", DataManager.getInstance().getCard().getCardHolderId());
			} else {
				// Clearing the flag leaves any strings saved earlier in preferences.
				UserPereferencesManager.writeBoolean("RememberMe", false);
			}

			// update card holder just after taking the data from server
			if (getCardholderProfileTask != null && getCardholderProfileTask.getTaskResult() != null) {
				// The profile comes from the task created in onTaskFinished, and the typed
				// password is copied onto it.
				DataManager.getInstance().setProfile(getCardholderProfileTask.getCardholderProfile());
				if (vPassword != null && !vPassword.getText().equals("")) {
					DataManager.getInstance().getProfile().setPassword(vPassword.getText().toString());
				}
			}

			TempVariableManager.getInstance().mUserMode = UserMode.Login;
			setResult(MainActivity.RESPONSE_LOGIN_SUCCEEDED);
			finish();
		}

		// return to main activity after clicking surfAppButton
		if (isClose) {
			setResult(MainActivity.RESPONSE_LOGIN_SKIP);
			finish();
		}
	}

	/*
	 * Log user in, then queue getCardHolderProfile, Check Icons, Available
	 * CardHolder types, and deals, collects and offers depending on the icons
	 */
	@Override
	public void onTaskFinished(TaskExecutor taskExecutor, TaskResult taskResult) {
		// after login
		if (taskResult.getOwner() instanceof LoginMobileTask) {
			// Logs the ids the login task left on the shared Card, whether or not the login
			// succeeded.
			Card c = DataManager.getInstance().getCard();
			Log.d("EMP_APP", "CardholderID - " + c.getCardHolderId());
			Log.d("EMP_APP", "CloneID - " + c.getCloneId());
			Log.d("EMP_APP", "CountryID - " + c.getCountryId());
			// after succeeded login, get card holder's data
			if (taskResult.isResult()) {
				Log.d("EMP_APP", "Login Succeeded!");

				// Get Card Holder profile after login
				getCardholderProfileTask = new GetCardholderProfileTask(DataManager.getInstance().getCard());
				taskExecutor.addTask(getCardholderProfileTask);
				Log.d("EMP_APP", "getCardholderProfileTask added!");

				// Get Check Icons after login
				checkIconsTask = new CheckIconsTask(DataManager.getInstance().getCard());
				taskExecutor.addTask(checkIconsTask);
				Log.d("EMP_APP", "checkIconsTask added!");

				// Get Available Card holder types after Check Icons
				GetAvailableCardsTask getAvailableCardsTask = new GetAvailableCardsTask(DataManager.getInstance().getCard());
				taskExecutor.addTask(getAvailableCardsTask);
				Log.d("EMP_APP", "getAvailableCardsTask added!");
			}
		}

		// after Checking Icons is completed
		if (taskResult.getOwner() instanceof CheckIconsTask && taskResult.isResult()) {
			List<Icon> icons = DataManager.getInstance().getIcons();

			if (!icons.get(Icon.ICON_PURCHASE_DEALS).isHidden() && icons.get(Icon.ICON_PURCHASE_DEALS).getIconBadge() > 0) {
				// Get deals after get Check icons
				GetEdealsTask getEdealsTask = new GetEdealsTask(DataManager.getInstance().getCard());
				taskExecutor.addTask(getEdealsTask);
				Log.d("EMP_APP", "getEdealsTask added!");
			}

			if (!icons.get(Icon.ICON_EPOINTS_COLLECT).isHidden() && icons.get(Icon.ICON_EPOINTS_COLLECT).getIconBadge() > 0) {
				// Get collects (epoints collect) after get check icons
				GetEcollectTask getEcollectTask = new GetEcollectTask(DataManager.getInstance().getCard());
				taskExecutor.addTask(getEcollectTask);
				Log.d("EMP_APP", "getEcollectTask added!");
			}

			if (!icons.get(Icon.ICON_SPECIAL_OFFERS).isHidden() && icons.get(Icon.ICON_SPECIAL_OFFERS).getIconBadge() > 0) {
				// Get offers (special offers) after get check icons
				GetEoffersTask getEoffersTask = new GetEoffersTask(DataManager.getInstance().getCard());
				taskExecutor.addTask(getEoffersTask);
				Log.d("EMP_APP", "getEoffersTask added!");
			}

		}

	}

	/*
	 * Data updates after getting data from server
	 */
	@Override
	public void onExecutorProgress(TaskExecutor taskExecutor, TaskResult taskResult) {
		// set Deals to DataManager
		if (taskResult.getOwner() instanceof GetEdealsTask) {
			Log.d("EMP_APP", "setting deals!");
			DataManager.getInstance().setDeals(((GetEdealsTask) taskResult.getOwner()).getDeals());
		}

		// set collects to DataManager
		if (taskResult.getOwner() instanceof GetEcollectTask) {
			Log.d("EMP_APP", "setting collects!");
			DataManager.getInstance().setCollects(((GetEcollectTask) taskResult.getOwner()).getCollects());
		}

		// set Cardholder Types to DataManager
		if (taskResult.getOwner() instanceof GetAvailableCardsTask) {
			Log.d("EMP_APP", "setting cardholder types!");
			DataManager.getInstance().setCardholderTypes(((GetAvailableCardsTask) taskResult.getOwner()).getCardholderTypes());
		}

		// set Offers to DataManager
		if (taskResult.getOwner() instanceof GetEoffersTask) {
			Log.d("EMP_APP", "setting offers!");
			DataManager.getInstance().setOffers(((GetEoffersTask) taskResult.getOwner()).getEoffers());
		}
	}

	/*
	 * If any error occurred during getting data from server
	 */
	@Override
	public void onExecutorError(TaskResult taskResult) {
		// Icon check errors stay silent; every other failure shows the server error title with the
		// task's error text.
		if (!(taskResult.getOwner() instanceof CheckIconsTask)) {
			MessageUtils.showMessage(this, getResources().getString(R.string.error_server), taskResult.getErrorDesc());
		}
	}

	// on response from other activities
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_Register:
			if (resultCode == RESPONSE_Register_SUCCEEDED) {
				// This reads the email and password from DataManager's profile, so it needs the
				// profile that registration left there.
				vUserName.setText(DataManager.getInstance().getProfile().getEmailAddress());
				vPassword.setText(DataManager.getInstance().getProfile().getPassword());
				vLogin.performClick();
			}
			break;
		}
	}

	// if the user presses "Back" to close the application
	@Override
	public void onBackPressed() {
		// Back finishes with RESULT_OK rather than the skip result.
		setResult(RESULT_OK);
		finish();
	}

	// Clear the badge count in the notification bar
	@Override
	protected void onResume() {
		// Registers this activity as current before super.onResume, then clears the notification
		// badge count.
		MyApp.getApp().setCurrentActivity(this);
		super.onResume();
		BadgeManager.getInstance(this.getApplicationContext()).clearCount();
	}

	@Override
	protected void onDestroy() {
		// Removes this activity's reference from the app object.
		MyApp.getApp().clearReferences(this);
		super.onDestroy();
	}

	private void share(String nameApp, String text) {
		try {
			List<Intent> targetedShareIntents = new ArrayList<Intent>();
			// Finds every activity that accepts plain-text ACTION_SEND and keeps a copy of the
			// intent only for those whose package or activity name, lowercased, contains nameApp.
			Intent share = new Intent(android.content.Intent.ACTION_SEND);
			share.setType("text/plain");
			List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(share, 0);
			if (!resInfo.isEmpty()) {
				for (ResolveInfo info : resInfo) {
					Intent targetedShare = new Intent(android.content.Intent.ACTION_SEND);
					targetedShare.setType("text/plain");
					if (info.activityInfo.packageName.toLowerCase().contains(nameApp) || info.activityInfo.name.toLowerCase().contains(nameApp)) {
						Log.d("SHARE", text);
						targetedShare.putExtra(Intent.EXTRA_SUBJECT, text);
						targetedShare.putExtra(Intent.EXTRA_TEXT, text);
						targetedShare.setPackage(info.activityInfo.packageName);
						targetedShareIntents.add(targetedShare);
					}
				}
				// The first match becomes the chooser's main intent and the rest are added as
				// initial intents. If nothing matched, remove(0) throws, the catch absorbs it, and
				// no chooser opens.
				Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Select app to share");
				chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[] {}));
				startActivity(chooserIntent);
			}
		} catch (Exception e) {

		}
	}
}
