/*
 * Runs the screen for adding a card, where a flag from the first DataManager icon decides the
 * mode: a typed card number, a chosen card type, or both. The add button turns the chosen input
 * into either an AddCardTask (a number) or a RequestNewCardTask (a type ID) and runs it through a
 * TaskExecutor whose callbacks come back to this activity. Card types come from a cached adapter,
 * or from GetCardTypesTask when that adapter is empty, and onTaskFinished then rebuilds the
 * spinner. cardTypeID is shared by the spinner listener, the click handler and the result
 * handlers, which reset it to 0. A left-to-right swipe on the scroll view closes the screen.
 */
package com.drasato.epoints.controller.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;

import com.epoints.ae.fivestar.R;
import com.drasato.epoints.MyApp;
import com.drasato.epoints.controller.managers.DataManager;
import com.drasato.epoints.controller.tasks.AddCardTask;
import com.drasato.epoints.controller.tasks.GetCardTypesTask;
import com.drasato.epoints.controller.tasks.RequestNewCardTask;
import com.drasato.epoints.model.server_models.CardType;
import com.drasato.epoints.other.interfaces.TaskExecutor;
import com.drasato.epoints.other.interfaces.TaskExecutorCallback;
import com.drasato.epoints.other.interfaces.TaskResult;

import utils.MessageUtils;
import utils.widget.NothingSelectedSpinnerAdapter;

public class AddNewCardActivity extends Activity implements TaskExecutorCallback, View.OnClickListener {

	private Button vAddTheCard;
	private EditText vCardNumber;
	private Spinner vCardTypeSpinner;
	private boolean isError = false;
	/**
	 * Holds the index into DataManager's card types, taken from the spinner position; -1 until
	 * something is selected.
	 */
	private int cardTypeSelectedIndex = -1;
	/**
	 * Read from the first icon; 1 shows both sections, 2 only the physical one, 3 only the virtual
	 * one, and any other value leaves the layout's visibilities as inflated.
	 */
	private int addCardFlag;
	private LinearLayout vPhysicalOrVirtual, vPhysicalCard, vVirtualCard;
	/**
	 * 0 means no card type chosen; the click handler treats it as missing input.
	 */
	private int cardTypeID = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_new_card);
		initTitleBar();
		// Must be set before initializeViews, whose switch reads it to choose which sections are
		// visible.
		addCardFlag=DataManager.getInstance().getIcons().get(0).getAddCardFlag();
		initializeViews();
		setViewsEvents();
		// The scroll view forwards every touch to handleTouch, which detects the closing swipe.
		content = (ScrollView) findViewById(R.id.scrollView);
		content.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return handleTouch(v, event);
			}
		});

	}
	
	private void initTitleBar() {
		ImageButton btnList = (ImageButton)findViewById(R.id.btn_list);
		ImageButton btnCompose = (ImageButton)findViewById(R.id.btn_compose);
		btnList.setOnClickListener(this);
		btnCompose.setOnClickListener(this);
	}
	
	private void initializeViews() {
		vCardNumber = (EditText) findViewById(R.id.add_new_card_card_number);
		vAddTheCard = (Button) findViewById(R.id.add_new_card_add_the_card);
		vCardTypeSpinner = (Spinner) findViewById(R.id.add_new_card_type_spinner);
		vPhysicalOrVirtual=(LinearLayout)findViewById(R.id.virtual_or_physical_card);
		vPhysicalCard=(LinearLayout)findViewById(R.id.add_new_physical_card);
		vVirtualCard=(LinearLayout)findViewById(R.id.add_new_virtual_card);
		switch (addCardFlag) {
		case 1: {
			vPhysicalOrVirtual.setVisibility(View.VISIBLE);
			vPhysicalCard.setVisibility(View.VISIBLE);
			vVirtualCard.setVisibility(View.VISIBLE);
			break;
		}
		case 2: {
			vPhysicalOrVirtual.setVisibility(View.GONE);
			vPhysicalCard.setVisibility(View.VISIBLE);
			vVirtualCard.setVisibility(View.GONE);
			break;
		}
		case 3: {
			vPhysicalOrVirtual.setVisibility(View.GONE);
			vPhysicalCard.setVisibility(View.GONE);
			vVirtualCard.setVisibility(View.VISIBLE);
			break;
		}
		}
		// Card types are loaded only when the virtual section shows, so flag 2 never fetches them.
		if (vVirtualCard.getVisibility() == View.VISIBLE) {
			ArrayAdapter<String> cardTypesAdapter = CardType
					.getCardTypeAdapter(getApplicationContext());
			// An empty cached adapter means no types are known yet, so the task fetches them and
			// onTaskFinished installs the spinner adapter later.
			if (cardTypesAdapter.getCount() != 0) {
				vCardTypeSpinner.setAdapter(new NothingSelectedSpinnerAdapter(
						cardTypesAdapter, R.layout.spinner_item_noselect, this));
			} else {
				GetCardTypesTask getCardTypesTask = new GetCardTypesTask(
						DataManager.getInstance().getCard());
				TaskExecutor taskExecutor = new TaskExecutor(this, this);
				taskExecutor.addTask(getCardTypesTask);
				taskExecutor.execute();
			}
		}
	}

	private void setViewsEvents() {
		vAddTheCard.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String cardNumberString = vCardNumber.getEditableText()
						.toString();
				String newCardNumber = "";
				int webAPI = 0;
				switch (AddNewCardActivity.this.addCardFlag) {
				case 1: {
					// With flag 1 a typed number wins over a chosen type: number "123" with type 5
					// sends AddCardTask("123"), and only an empty number with type 5 sends a
					// request for type "5".
					if (cardNumberString.equals("") && cardTypeID == 0) {
						MessageUtils
								.showMessage(
										AddNewCardActivity.this,
										"",
										getResources()
												.getString(
														R.string.manage_cards_card_number_empty));
						return;
					} else if (!cardNumberString.equals("")) {
						newCardNumber = cardNumberString;
						webAPI = 1;
					} else if (cardTypeID > 0) {
						webAPI = 2;
						newCardNumber = cardTypeID + "";
					}
					break;
				}
				case 2: {
					if (cardNumberString.equals("")){
						MessageUtils.showMessage(AddNewCardActivity.this,"",getResources().getString(R.string.manage_cards_card_number_empty));
						return;
					}else{
						newCardNumber = cardNumberString;
						webAPI = 1;
					}
					break;
				}

				case 3: {
					// Flag 3 needs a card type; the same empty-number message is shown when none
					// is chosen.
					if (cardTypeID == 0) {
						MessageUtils
								.showMessage(
										AddNewCardActivity.this,
										"",
										getResources()
												.getString(
														R.string.manage_cards_card_number_empty));
						return;
					} else {
						newCardNumber = cardTypeID + "";
						webAPI = 2;
					}
				}
					break;
				default:
					// Unknown flags leave webAPI at 0, so the branch below returns without running
					// any task.
					newCardNumber = "0";
				}
				isError = false;
				TaskExecutor taskExecutor = new TaskExecutor(
						AddNewCardActivity.this, AddNewCardActivity.this);
				if (webAPI == 1) {
					AddCardTask addCardTask = new AddCardTask(DataManager
							.getInstance().getCard(), newCardNumber);
					taskExecutor.addTask(addCardTask);
				} else if (webAPI == 2) {
					RequestNewCardTask requestNewCardTask = new RequestNewCardTask(
							DataManager.getInstance().getCard(), "0", newCardNumber);
					taskExecutor.addTask(requestNewCardTask);
				} else
					return;

				taskExecutor.execute();
			}
		});
		vCardTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Maps the spinner position back to a list index, one less again when a prompt is
				// set: position 3 gives index 2 without a prompt and 1 with one. A negative index
				// throws inside the try, so cardTypeID keeps its old value.
				cardTypeSelectedIndex = position - 1;
				try {
				if(vCardTypeSpinner.getPrompt() != null && vCardTypeSpinner.getPrompt().length() > 0){
					cardTypeSelectedIndex--;
				}
				cardTypeID = DataManager.getInstance().getCardTypes().get(cardTypeSelectedIndex).getCardTypeID();
				// Clearing the number makes the click handler use the chosen type, since a
				// non-empty number takes precedence in flag 1.
				vCardNumber.setText(""); 
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		// Only the list button is handled; clicks on the compose button do nothing.
		case R.id.btn_list:
			finish();
		}
	}

	@Override
	public void onExecutorFinished() {
	}

	@Override
	public void onTaskFinished(TaskExecutor taskExecutor, TaskResult result) {
		// Only the card type fetch is handled here; add and request outcomes arrive in
		// onExecutorProgress.
		if (result.getOwner() instanceof GetCardTypesTask) {
			// Setting the adapter changes views, so it is posted to the UI thread.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {

					vCardTypeSpinner
							.setAdapter(new NothingSelectedSpinnerAdapter(
									CardType
											.getCardTypeAdapter(getApplicationContext()),
									R.layout.spinner_item_noselect,
									AddNewCardActivity.this));

				}
			});
		}
	}

	@Override
	public void onExecutorProgress(TaskExecutor taskExecutor, TaskResult result) {
		// Failure shows the error text. Success with a description clears the input, resets the
		// type, updates the menu and shows the description in a dialog. Success with an empty
		// description only clears.
		if (result.getOwner() instanceof AddCardTask) {
			if (!result.isResult()) {
				MessageUtils.showMessage(this, "", result.getErrorDesc());

			} else if (!result.getErrorDesc().equals("")) {
				vCardNumber.setText("");
				cardTypeID = 0;
				MainActivity.getMainActivity().menuFragment.updateMenu();
				new AlertDialog.Builder(this)
						.setIcon(R.drawable.ic_launcher)
						.setTitle(R.string.app_name)
						.setMessage(result.getErrorDesc())
						.setPositiveButton(R.string.quit_button_ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										finishMe();
									}
								})
						.setOnKeyListener(new DialogInterface.OnKeyListener() {

							@Override
							public boolean onKey(DialogInterface dialog,
									int keyCode, KeyEvent event) {
								// Returning false leaves every key, back included, to the dialog's
								// default handling.
								return false;
							}
						}).show();
			}
			else
			{
				vCardNumber.setText("");
				cardTypeID = 0;
			}
		}
		// Handled like an add, except that the input and cardTypeID are not cleared.
		if (result.getOwner() instanceof RequestNewCardTask) {
			if (!result.isResult()) {
				MessageUtils.showMessage(this, "", result.getErrorDesc());

			} else if (!result.getErrorDesc().equals("")) {
				new AlertDialog.Builder(this)
						.setIcon(R.drawable.ic_launcher)
						.setTitle(R.string.app_name)
						.setMessage(result.getErrorDesc())
						.setPositiveButton(R.string.quit_button_ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										finishMe();
									}
								})
						.setOnKeyListener(new DialogInterface.OnKeyListener() {

							@Override
							public boolean onKey(DialogInterface dialog,
									int keyCode, KeyEvent event) {
								return false;
							}
						}).show();
			}
		}
	}

	public void finishMe() {
	
	}

	@Override
	public void onExecutorError(TaskResult result) {
		isError = true;
		// onExecutorProgress shows the failures of adding and requesting a card, not this one
		if (result.getOwner() instanceof GetCardTypesTask)
			MessageUtils.showMessage(this, "", result.getErrorDesc());
	}

	@Override
	protected void onResume() {
		// Registers this activity with the app while it is in front; onDestroy removes the
		// reference again.
		MyApp.getApp().setCurrentActivity(this);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		MyApp.getApp().clearReferences(this);
		super.onDestroy();
	}

	ScrollView content;	
	private float x1, y1;
	private float x2, y2;
	/**
	 * Minimum travel along an axis, in touch coordinate units, for a move to count as a swipe.
	 */
	static final int MIN_DISTANCE = 150;
	/**
	 * Down at (100,200) and up at (300,220) gives deltaY 20 and deltaX 200, so it is a rightward
	 * swipe and finishes. An up at (300,400) has deltaY 200 and returns false so the scroll goes
	 * on.
	 */
	private boolean handleTouch(View v, MotionEvent event) {
		boolean result = true;

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			x1 = event.getX();
			y1 = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			x2 = event.getX();
			y2 = event.getY();

			float deltaX = x2 - x1;
			float deltaY = y2 - y1;

			// check if movment is horizontal
			if (Math.abs(deltaY) > MIN_DISTANCE)
				result = false;

			else {
				if (Math.abs(deltaX) > MIN_DISTANCE) {

					// Left to right swipe
					if (x2 > x1)
						finish();

				}
			}
		} else {
			// Moves and other actions return false so the ScrollView still receives them and can
			// scroll.
			result = false;
		}
		return result;
	}
}
