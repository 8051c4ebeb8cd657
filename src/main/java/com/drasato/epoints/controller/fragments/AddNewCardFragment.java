/*
 * Lets the user add a card, either by typing a card number or by choosing a card type to request a
 * new card; which of the two is offered depends on a flag read from the first icon entry in
 * DataManager. onCreateView reads that flag before initializeViews and the submit handler use it,
 * then wires the title bar, inputs and swipe handling. Card types come from a cached adapter, or
 * from a GetCardTypesTask whose completion refills the spinner in onTaskFinished. Each submit runs
 * one AddCardTask or RequestNewCardTask through a TaskExecutor, and onExecutorProgress shows the
 * outcome.
 */
package com.drasato.epoints.controller.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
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
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;

import com.epoints.ae.fivestar.R;
import com.drasato.epoints.controller.activities.MainActivity;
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

/**
 * Fragment to add a new card
 */
public class AddNewCardFragment extends Fragment implements View.OnClickListener, TaskExecutorCallback {

	/**
	 * Set by onExecutorError and cleared before each submit.
	 */
	private boolean isError = false;
	/**
	 * 1 shows both the typed-number and card-type sections, 2 only the typed number, 3 only the
	 * card type; any other value leaves the inflated visibility and makes submit return without
	 * running a task.
	 */
	private int addCardFlag;
	/**
	 * Index into DataManager's card types, derived from the spinner position; -1 until a row is
	 * picked.
	 */
	private int cardTypeSelectedIndex = -1;
	/**
	 * 0 means no card type chosen, which the submit checks treat as an empty choice; reset to 0
	 * after an add-card success.
	 */
	private int cardTypeID = 0;

	private EditText vCardNumber;
	private Spinner vCardTypeSpinner;
	private Button vAddTheCard;
	private LinearLayout vPhysicalCard;
	private LinearLayout vVirtualCard;
	private LinearLayout vPhysicalOrVirtual;
	ScrollView content;
	View vw_layout;
	/**
	 * A gesture counts as a horizontal swipe only when x moves more than 150 and y moves less than
	 * 150.
	 */
	static final int MIN_DISTANCE = 150;
	/**
	 * x1 and y1 come from ACTION_DOWN, x2 and y2 from ACTION_UP of the same gesture.
	 */
	private float x1, x2;
	private float y1, y2;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = null;
		// With no parent container nothing is inflated, so none of the setup below runs.
		if (container == null) {
			return null;
		} else {
			vw_layout = inflater.inflate(R.layout.fragment_add_new_card, container, false);
			// The icons list must be non-empty or get(0) throws; the flag has to be set before
			// initializeViews, whose switch reads it.
			addCardFlag = DataManager.getInstance().getIcons().get(0).getAddCardFlag();
			initTitleBar();
			initializeViews();
			setViewsEvents();
			content = (ScrollView) vw_layout.findViewById(R.id.scrollView);
			// Every touch on the scroll view goes through handleTouch, which decides whether the
			// event is consumed.
			content.setOnTouchListener(new View.OnTouchListener() {


				@Override
				public boolean onTouch(View v, MotionEvent event) {

					return handleTouch(v, event);
				}
			});
			view = vw_layout;
		}
		return view;
	}

	private void initTitleBar() {
		ImageButton btnList = (ImageButton) vw_layout.findViewById(R.id.btn_list);
		btnList.setOnClickListener(this);
	}

	private void initializeViews() {
		vCardNumber = (EditText) vw_layout.findViewById(R.id.add_new_card_card_number);
		vAddTheCard = (Button) vw_layout.findViewById(R.id.add_new_card_add_the_card);
		vCardTypeSpinner = (Spinner) vw_layout.findViewById(R.id.add_new_card_type_spinner);
		vPhysicalOrVirtual = (LinearLayout) vw_layout.findViewById(R.id.virtual_or_physical_card);
		vPhysicalCard = (LinearLayout) vw_layout.findViewById(R.id.add_new_physical_card);
		vVirtualCard = (LinearLayout) vw_layout.findViewById(R.id.add_new_virtual_card);

		switch (addCardFlag) {
		case 1:
			vPhysicalOrVirtual.setVisibility(View.VISIBLE);
			vPhysicalCard.setVisibility(View.VISIBLE);
			vVirtualCard.setVisibility(View.VISIBLE);
			break;
		case 2:
			vPhysicalOrVirtual.setVisibility(View.GONE);
			vPhysicalCard.setVisibility(View.VISIBLE);
			vVirtualCard.setVisibility(View.GONE);
			break;
		case 3:
			vPhysicalOrVirtual.setVisibility(View.GONE);
			vPhysicalCard.setVisibility(View.GONE);
			vVirtualCard.setVisibility(View.VISIBLE);
			break;
		}

		// Fill the spinner
		if (vVirtualCard.getVisibility() == View.VISIBLE) {
			// Only flags 1 and 3 show the card-type section; NothingSelectedSpinnerAdapter puts a
			// prompt row at position 0, which onItemSelected subtracts.
			ArrayAdapter<String> cardTypesAdapter = CardType.getCardTypeAdapter(getActivity().getApplicationContext());
			if (cardTypesAdapter.getCount() != 0) {
				vCardTypeSpinner.setAdapter(new NothingSelectedSpinnerAdapter(
						cardTypesAdapter,
						R.layout.spinner_item_noselect,
						getActivity()));
			} else {
				// With no cached card types they are fetched, and onTaskFinished installs the
				// adapter once the task ends.
				GetCardTypesTask cardTypesTask = new GetCardTypesTask(DataManager.getInstance().getCard());
				TaskExecutor executor = new TaskExecutor(getActivity(), this);
				executor.addTask(cardTypesTask);
				executor.execute();
			}
		}

	}

	private void setViewsEvents() {
		vAddTheCard.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String cardNumber = vCardNumber.getEditableText().toString();
				String newCardNumber = "";
				int webAPI = 0;
				Log.d("EMP_APP", "Add Card Flag: " + addCardFlag);
				switch (addCardFlag) {
				case 1:
					// Under flag 1 a typed number wins over a chosen type: number "1234" with
					// cardTypeID 5 sends AddCardTask with "1234"; only when both are empty is the
					// message shown.
					if (cardNumber.equals("") && cardTypeID == 0) {
						MessageUtils.showMessage(getActivity(), "", getActivity().getResources().getString(R.string.manage_cards_card_number_empty));
						return;
					}

					if (!cardNumber.equals("")) {
						newCardNumber = cardNumber;
						webAPI = 1;
					} else if (cardTypeID > 0) {
						// The type ID is sent as text, so type 7 becomes "7".
						newCardNumber = cardTypeID + "";
						webAPI = 2;
					}
					break;
				case 2:
					if (cardNumber.equals("")) {
						MessageUtils.showMessage(getActivity(), "", getActivity().getResources().getString(R.string.manage_cards_card_number_empty));
						return;
					}
					newCardNumber = cardNumber;
					webAPI = 1;
					break;
				case 3:
					if (cardTypeID == 0) {
						MessageUtils.showMessage(getActivity(), "", getActivity().getResources().getString(R.string.manage_cards_card_number_empty));
						return;
					}
					newCardNumber = cardTypeID + "";
					webAPI = 2;
					break;
				default:
					// webAPI stays 0 here, so the handler returns further down without running any
					// task.
					newCardNumber = "0";
					break;
				}
				// Cleared so an error from an earlier submit does not carry over to this one.
				isError = false;
				TaskExecutor taskExecutor = new TaskExecutor(getActivity(), AddNewCardFragment.this);
				if (webAPI == 1) {
					AddCardTask addCardTask = new AddCardTask(DataManager.getInstance().getCard(), newCardNumber);
					taskExecutor.addTask(addCardTask);
				} else if (webAPI == 2) {
					Log.d("EMP_APP", "newCardNumber: " + newCardNumber);

					Log.d("EMP_APP", "cardTypeID: " + cardTypeID);

					// The request task gets "0" followed by the card type ID string.
					RequestNewCardTask requestNewCardTask = new RequestNewCardTask(DataManager.getInstance().getCard(), "0", newCardNumber);
					taskExecutor.addTask(requestNewCardTask);
				} else {
					return;
				}
				// One task per click; its result comes back through onExecutorProgress.
				taskExecutor.execute();
			}
		});

		vCardTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
				// Position 0 is the "nothing selected" row added by NothingSelectedSpinnerAdapter,
				// so one is taken off, and a non-empty prompt takes off one more. Without a
				// prompt, position 3 gives card type index 2. If the lookup throws, the exception
				// is caught and cardTypeID keeps its previous value.
				cardTypeSelectedIndex = position - 1;

				try {
					if (vCardTypeSpinner.getPrompt() != null && vCardTypeSpinner.getPrompt().length() > 0) {
						cardTypeSelectedIndex--;
					}
					cardTypeID = DataManager.getInstance().getCardTypes().get(cardTypeSelectedIndex).getCardTypeID();
					// Clearing the typed number matters under flag 1, where a leftover number
					// would win over the chosen type.
					vCardNumber.setText("");
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}

		});
	}

	@SuppressWarnings("RedundantIfStatement")
	@Override
	public void onClick(View v) {
		// The title-bar button toggles the side menu, and only when the host is MainActivity.
		switch (v.getId()) {
		case R.id.btn_list:
			if (getActivity() instanceof MainActivity) {
				MainActivity mActivity = (MainActivity) getActivity();
				if (mActivity.getMenu().isMenuShowing()) {
					mActivity.getMenu().showContent();
				} else {
					mActivity.getMenu().showMenu();
				}
			}
			break;
		default:
			//do nothing
		}
	}

	@Override
	public void onExecutorFinished() {

	}

	@Override
	public void onTaskFinished(TaskExecutor taskExecutor, final TaskResult result) {

		// Only the card-type fetch is handled here, by building a fresh adapter from
		// CardType.getCardTypeAdapter.
		if (result.getOwner() instanceof GetCardTypesTask) {
			// runOnUiThread keeps the adapter change on the UI thread, whichever thread reports
			// the finished task. Once the user has left this screen there is no spinner to fill.
			final Activity activity = getActivity();
			if (activity == null)
				return;
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (!isAdded())
						return;
					vCardTypeSpinner.setAdapter(new NothingSelectedSpinnerAdapter(
							CardType.getCardTypeAdapter(getActivity().getApplicationContext()),
							R.layout.spinner_item_noselect,
							getActivity()));
				}
			});
		}
	}

	@Override
	public void onExecutorProgress(final TaskExecutor taskExecutor, final TaskResult result) {
		// A failed add shows its description; a successful add clears the inputs and, when the
		// description is non-empty, shows it in a dialog.
		if (result.getOwner() instanceof AddCardTask) {
			if (!result.isResult()) {
				MessageUtils.showMessage(getActivity(), "", result.getErrorDesc());
			} else {
				// equals is called on the description, so this branch expects it to be non-null.
				if (!result.getErrorDesc().equals("")) {
					vCardNumber.setText("");
					cardTypeID = 0;
					new AlertDialog.Builder(getActivity())
						.setIcon(R.drawable.ic_launcher)
						.setTitle(R.string.app_name)
						.setMessage(result.getErrorDesc())
						.setPositiveButton(R.string.quit_button_ok, new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int whichButton) {
								// finishMe has an empty body, so OK only closes the dialog.
								finishMe();
							}
						}).setOnKeyListener(new DialogInterface.OnKeyListener() {

						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							// Returning false leaves every key, Back included, to the dialog's
							// default handling.
							return false;
						}
					}).show();
				} else {
					//clean
					vCardNumber.setText("");
					cardTypeID = 0;
				}

			}
		}
		// Same messages as for an added card, but a request success leaves the typed number and
		// cardTypeID unchanged.
		if (result.getOwner() instanceof RequestNewCardTask) {
			if (!result.isResult()) {
				MessageUtils.showMessage(getActivity(), "", result.getErrorDesc());
			} else {
				if (!result.getErrorDesc().equals("")) {
					new AlertDialog.Builder(getActivity())
						.setIcon(R.drawable.ic_launcher)
						.setTitle(R.string.app_name)
						.setMessage(result.getErrorDesc())
						.setPositiveButton(R.string.quit_button_ok, new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int whichButton) {
								finishMe();
							}
						}).setOnKeyListener(new DialogInterface.OnKeyListener() {

						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							return false;
						}
					}).show();
				}

			}
		}
	}

	public void finishMe() {
	}

	@Override
	public void onExecutorError(TaskResult result) {
		// Only the flag is set; no message is shown here for a failed task.
		isError = true;
	}

	private boolean handleTouch(View v, MotionEvent event) {

		/*
		 * The ‘ACTION_DOWN’ means
		 * that the user has touch the screen and hasn't removed his hand yet.
		 */
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			/*
			 * We want to know where user
			 * touch the screen , this ‘where’ we call it x1 and y1.
			 */
			x1 = event.getX();
			y1 = event.getY();
			// Consuming ACTION_DOWN lets this view go on receiving the gesture up to its
			// ACTION_UP.
			return true;
		}

		/*
		 * When the user remove his finger
		 * from the screen the ACTION_UP is fired.
		 */
		else if (event.getAction() == MotionEvent.ACTION_UP) {
			/*
			 * We want to know where are the x2,y2 position when
			 * the user runs his finger across the screen.
			 * */
			x2 = event.getX();
			y2 = event.getY();

			/*
			 * We calculate the delta of x and y
			 */
			float deltaX = x2 - x1;
			float deltaY = y2 - y1;

			/*
			 * We are comparing here if there is a major movement
			 * on x axis or y axis
			 */

			if (Math.abs(deltaX) > MIN_DISTANCE
				&& Math.abs(deltaY) < MIN_DISTANCE) {

				// a left-to-right swipe opens the menu
				if (x2 > x1) {
					// Example: down at x=100, up at x=300 with y moving 40 gives deltaX 200 and
					// deltaY 40, so the menu opens; the same swipe right-to-left changes nothing
					// but is still consumed.
					MainActivity.getMainActivity().getMenu().showMenu(true);
				}
			} else {
				// A short or mostly vertical gesture closes an open menu; with the menu closed the
				// event is not consumed.
				if (MainActivity.getMainActivity().getMenu().isMenuShowing()) {
					MainActivity.getMainActivity().getMenu().showContent();
				} else {
					return false;
				}
			}
			return true;
		}

		// Moves and any other action are not consumed.
		return false;
	}
}
