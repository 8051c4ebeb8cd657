/*
 * Changes the cardholder password. It checks the old password against the profile password in
 * DataManager, requires the new and confirm fields to be filled and equal, then runs
 * ChangeCardholderPasswordTask through a TaskExecutor. updatedPassword carries the new value from
 * the click to onExecutorProgress, which on success writes it to the card, the profile and the
 * stored preferences. It then shows the server's description in a dialog whose OK closes the
 * screen.
 */
package com.drasato.epoints.controller.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.epoints.ae.fivestar.R;
import com.drasato.epoints.MyApp;
import com.drasato.epoints.controller.managers.DataManager;
import com.drasato.epoints.controller.managers.UserPereferencesManager;
import com.drasato.epoints.controller.tasks.ChangeCardholderPasswordTask;
import com.drasato.epoints.other.interfaces.TaskExecutor;
import com.drasato.epoints.other.interfaces.TaskExecutorCallback;
import com.drasato.epoints.other.interfaces.TaskResult;

import utils.MessageUtils;

public class ChangePasswordActivity extends FragmentActivity implements
		TaskExecutorCallback {

	private EditText vOldPassword;
	private EditText vPassword;
	private EditText vConfirmPassword;
	private Button vRegister;
	private ImageButton btnBack;
	/**
	 * Seeded with the card's password and replaced by the new entry just before the task runs, so
	 * the callback stores exactly what was sent.
	 */
	private String updatedPassword = "";
	ChangeCardholderPasswordTask changeCardholderPasswordTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		updatedPassword = DataManager.getInstance().getCard().getPassword();
		initializeViews();
		setViewsEvents();
	}

	private void initializeViews() {
		vOldPassword = (EditText) findViewById(R.id.register_firstname);
		vPassword = (EditText) findViewById(R.id.register_password);
		vConfirmPassword = (EditText) findViewById(R.id.register_password_confirm);
		vRegister = (Button) findViewById(R.id.register_register);
		btnBack = (ImageButton) findViewById(R.id.btn_list);
	}

	private void setViewsEvents() {
		vRegister.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String oldPassword = vOldPassword.getEditableText().toString();
				String password = vPassword.getEditableText().toString();
				String confirmPassword = vConfirmPassword.getEditableText()
						.toString();
				String currentPassword = DataManager.getInstance()
						.getProfile().getPassword();
				// Checks run in order and only the first failure is shown: correct old password,
				// new "a" and confirm "b" reports that the passwords differ.
				if (!currentPassword.equals(oldPassword)) {
					MessageUtils.showMessage(ChangePasswordActivity.this, "",
							getResources().getString(
									R.string.register_change_password_different));
				} else if (password.equals("") || confirmPassword.equals("")) {
					MessageUtils.showMessage(ChangePasswordActivity.this, "",
							getResources().getString(
									R.string.register_passwords_are_empty));
				} else if (!password.equals(confirmPassword)) {
					MessageUtils.showMessage(ChangePasswordActivity.this, "",
							getResources().getString(
									R.string.register_passwords_are_different));
				} else {
					// Set before the task starts, because the success callback reads it instead of
					// the fields.
					updatedPassword = password;
					changeCardholderPasswordTask = new ChangeCardholderPasswordTask(
							DataManager.getInstance().getCard(), password);
					TaskExecutor taskExecutor = new TaskExecutor(
							ChangePasswordActivity.this,
							ChangePasswordActivity.this);
					taskExecutor.addTask(changeCardholderPasswordTask);
					taskExecutor.execute();
				}
			}
		});
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	@Override
	public void onExecutorFinished() {
	}

	@Override
	public void onTaskFinished(TaskExecutor taskExecutor, TaskResult result) {

	}

	@Override
	public void onExecutorProgress(TaskExecutor taskExecutor, TaskResult result) {
		// Success is checked first, so any successful result gets the dialog, but only the
		// password task updates the stored password.
		if (result.isResult()) {
			if (result.getOwner() instanceof ChangeCardholderPasswordTask) {
				DataManager.getInstance().getCard()
						.setPassword(updatedPassword);
				DataManager.getInstance().getProfile()
						.setPassword(updatedPassword);
				// Written to preferences under "Password" next to the in-memory card and profile
				// updates.
				UserPereferencesManager.writeString("Password",
						updatedPassword);
			}

			new AlertDialog.Builder(this)
					.setIcon(R.drawable.ic_launcher)
					.setTitle(R.string.app_name)
					.setMessage(result.getErrorDesc())
					.setPositiveButton(R.string.quit_button_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									finish();
								}
							})
					.setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog,
								int keyCode, KeyEvent event) {
							// Returning false keeps default key handling in the dialog.
							return false;
						}
					}).show();

		} else {
			MessageUtils.showMessage(this, "", result.getErrorDesc());
		}
	}

	@Override
	public void onExecutorError(TaskResult result) {
		// Executor errors carry the error_app title, unlike the untitled validation and result
		// messages.
		MessageUtils.showMessage(
				this,
				getResources().getString(
						R.string.error_app), result.getErrorDesc());
	}

	@Override
	protected void onResume() {
		MyApp.getApp().setCurrentActivity(this);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		MyApp.getApp().clearReferences(this);
		super.onDestroy();
	}
}
