/*
 * Lets a logged-in cardholder report a lost card and ask for a replacement. The user picks one of
 * the cards held in DataManager from a spinner, enters the stored password and, optionally, a new
 * 16-character card number. A ReplaceLostCardTask then runs on a TaskExecutor with this fragment
 * as the callback. Successful results show a dialog that brings up the side menu, and errors show
 * a message. The title-bar list button and horizontal swipes on the scrollable content open and
 * close the side menu.
 */
package com.drasato.epoints.controller.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.epoints.ae.fivestar.R;
import com.drasato.epoints.controller.activities.MainActivity;
import com.drasato.epoints.controller.managers.DataManager;
import com.drasato.epoints.controller.tasks.ReplaceLostCardTask;
import com.drasato.epoints.controller.tasks.ReportLostCardLoggedInCardholderTask;
import com.drasato.epoints.other.interfaces.TaskExecutor;
import com.drasato.epoints.other.interfaces.TaskExecutorCallback;
import com.drasato.epoints.other.interfaces.TaskResult;

import java.util.ArrayList;

import utils.MessageUtils;

public class ReportLostCardLoggedInFragment extends Fragment implements
		TaskExecutorCallback, View.OnClickListener {

	/**
	 * Root of the inflated layout; every findViewById below goes through it, so the init methods
	 * must run only after inflation.
	 */
	private View vLayout;
	private EditText vPassword;
	private Spinner vCardIds;
	private EditText vNewCardNumber;
	private Button vReportLostCard;

	private ReportLostCardLoggedInCardholderTask reportLostCardLoggedInCardholderTask;
	private ReplaceLostCardTask replaceLostCardTask;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// With no parent container no view is built, and none of the view fields get assigned.
		if (container == null) {
			return null;
		}

		vLayout = inflater.inflate(
				R.layout.fragment_report_lost_card_logged_in, container, false);

		// initializeViews must run before setViewsEvents, because the listeners are attached to
		// the fields it assigns.
		initTitleBar();
		initializeViews();
		setViewsEvents();

		content = (ScrollView) vLayout.findViewById(R.id.reportContent);

		content.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return handleTouch(v, event);
			}

		});

		return vLayout;
	}

	private void initTitleBar() {

		ImageButton btnList = (ImageButton) vLayout.findViewById(
				R.id.btn_list);
		ImageButton btnCompose = (ImageButton) vLayout
				.findViewById(R.id.btn_compose);

		btnList.setOnClickListener(this);
		btnCompose.setOnClickListener(this);
	}

	private void initializeViews() {

		TextView report_in_password_title = (TextView) vLayout
				.findViewById(R.id.report_in_password_title);
		vPassword = (EditText) vLayout.findViewById(R.id.report_in_password);
		vCardIds = (Spinner) vLayout
				.findViewById(R.id.report_in_witch_card_would_etc);
		vNewCardNumber = (EditText) vLayout
				.findViewById(R.id.report_in_new_card_number);
		vReportLostCard = (Button) vLayout
				.findViewById(R.id.report_in_report_lost_card);

		// Marks the password title as a required field.
		ProfileFragment.setMandatoryText(report_in_password_title);

		// check first the card number
		if (vNewCardNumber.length() > 0
				&& vNewCardNumber.length() != 16) {
			MessageUtils.showMessage(
					getActivity(),
					"",
					getResources()
							.getString(
									R.string.manage_cards_card_number_length));
		} else {

			// The spinner lists card type names in the order of getCardholderTypes, so a spinner
			// position is also an index into that list.
			ArrayList<String> cardIds = new ArrayList<String>();

			for (int i = 0; i < DataManager.getInstance().getCardholderTypes()
					.size(); i++) {
				cardIds.add(DataManager.getInstance()
						.getCardholderTypes().get(i).getCardTypeName());
			}

			// Uses the application context, not the activity, for the spinner's item views.
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					this.getActivity().getApplicationContext(),
					R.layout.spinner_item, cardIds);

			adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

			vCardIds.setAdapter(adapter);
		}
	}

	/**
	 * Kept as fields so that onExecutorProgress can build a ReplaceLostCardTask with the same ids
	 * chosen at click time.
	 */
	String oldCardID;
	String newCardID;

	private void setViewsEvents() {

		vCardIds.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});

		vReportLostCard.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String password = vPassword.getEditableText().toString();

				// getSelectedItemPosition is -1 when nothing is selected, for example when the
				// card list is empty.
				if ((password.length() == 0)
						|| (vCardIds.getSelectedItemPosition() < 0)) {

					MessageUtils
							.showMessage(
									getActivity(),
									"",
									getResources().getString(
											R.string.enter_pin_select_card));
				} else if (vNewCardNumber.length() > 0
						&& vNewCardNumber.length() != 16) {

					MessageUtils.showMessage(getActivity(), "",
							getResources().getString(
									R.string.manage_cards_card_number_length));
				} else {

					// The typed password must equal the one stored in the profile before anything
					// is sent.
					if (!password.equals(DataManager.getInstance()
							.getProfile().getPassword())) {

						MessageUtils
								.showMessage(
										getActivity(),
										"",
										getResources()
												.getString(
														R.string.register_change_password_different));
					} else {

						// Uses the same index into getCardholderTypes that filled the spinner.
						int selectedIndex = vCardIds.getSelectedItemPosition();
						oldCardID = DataManager.getInstance()
								.getCardholderTypes().get(selectedIndex)
								.getCardholderId();
						newCardID = vNewCardNumber.getText().toString();

						replaceLostCardTask = new ReplaceLostCardTask(
								DataManager.getInstance().getCard(), oldCardID,
								newCardID);

						// A new executor is made for each click, and its results come back through
						// onExecutorProgress and onExecutorError on this fragment.
						TaskExecutor taskExecutor = new TaskExecutor(
								getActivity(),
								ReportLostCardLoggedInFragment.this);
						taskExecutor.addTask(replaceLostCardTask);
						taskExecutor.execute();

					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {

		// Toggles the side menu, and only when the host is MainActivity.
		if ((v.getId() == R.id.btn_list)
				&& (getActivity() instanceof MainActivity)) {

			MainActivity mActivity = (MainActivity) getActivity();

			if (mActivity.getMenu().isMenuShowing())
				mActivity.getMenu().showContent();
			else
				mActivity.getMenu().showMenu();
		}

		if (v.getId() == R.id.btn_compose) {
			// do logic for search buttons

		}

	}

	@Override
	public void onTaskFinished(TaskExecutor taskExecutor, TaskResult result) {

	}

	@Override
	public void onExecutorProgress(TaskExecutor taskExecutor, TaskResult result) {

		// Dispatches on which task produced the result. A successful report queues the replace
		// task on the same executor, reusing the stored ids.
		if (result.getOwner() instanceof ReportLostCardLoggedInCardholderTask) {

			if (result.isResult() == true) {

				replaceLostCardTask = new ReplaceLostCardTask(DataManager
						.getInstance().getCard(), oldCardID, newCardID);

				taskExecutor.addTask(replaceLostCardTask);
			}
		} else if (result.getOwner() instanceof ReplaceLostCardTask) {
			if (result.isResult() == true) {

				// The dialog shows the result's description text. Pressing OK opens the side menu
				// when the host is MainActivity.
				new AlertDialog.Builder(getActivity())
						.setIcon(R.drawable.ic_launcher)
						.setTitle(R.string.app_name)
						.setMessage(result.getErrorDesc())
						.setPositiveButton(R.string.quit_button_ok,
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int whichButton) {

										if (getActivity() instanceof MainActivity) {

											MainActivity mActivity = (MainActivity) getActivity();
											mActivity.getMenu().showMenu();

										}

									}
								})
						.setOnKeyListener(new DialogInterface.OnKeyListener() {
							public boolean onKey(DialogInterface dialog,
									int keyCode, KeyEvent event) {

								// Returning false leaves every key, including back, to the
								// dialog's default handling.
								return false;
							}
						}).show();
			}
		}
	}

	@Override
	public void onExecutorError(TaskResult result) {

		// Every executor error is shown as a plain message with an empty title.
		MessageUtils.showMessage(this.getActivity(), "", result.getErrorDesc());
	}

	@Override
	public void onExecutorFinished() {

	}

	ScrollView content;

	/**
	 * x1 and y1 are recorded on finger down, and x2 and y2 on finger up; only their difference
	 * matters.
	 */
	private float x1, x2;
	private float y1, y2;
	/**
	 * Minimum travel in pixels along the swipe axis, and the maximum allowed across it.
	 */
	static final int MIN_DISTANCE = 150;

	// A horizontal swipe to the right opens the side menu
	private boolean handleTouch(View v, MotionEvent event) {

		boolean handled = false;

		if (event.getAction() == MotionEvent.ACTION_DOWN) {

			x1 = event.getX();
			y1 = event.getY();

			v.setClickable(false);
			// Returning true for ACTION_DOWN makes the view keep getting this gesture, so the
			// ACTION_UP below arrives.
			handled = true;
		}

		else if (event.getAction() == MotionEvent.ACTION_UP) {

			x2 = event.getX();
			y2 = event.getY();

			float deltaX = x2 - x1;
			float deltaY = y2 - y1;

			// Example: down at (100,200) and up at (300,260) gives deltaX 200 > 150 and deltaY 60
			// < 150, so the menu opens. The same swipe to the left is consumed but does nothing.
			if ((Math.abs(deltaX) > MIN_DISTANCE)
					&& (Math.abs(deltaY) < MIN_DISTANCE)) {

				if (x2 > x1) {
					MainActivity.getMainActivity().getMenu().showMenu(true);
				}

				handled = true;
			}

			else {
				// A tap or short move closes the menu if it is open, and counts as handled only in
				// that case.
				if (MainActivity.getMainActivity().getMenu().isMenuShowing()) {

					MainActivity.getMainActivity().getMenu().showContent();
					handled = true;
				}
			}
		}

		return handled;
	}
}
