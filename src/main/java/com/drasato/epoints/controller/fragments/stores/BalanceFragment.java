/*
 * Shows a table of per-merchant balances for the current card and lets the user open a QR screen
 * for a row or request a new card. onViewCreated reads the merchant id from the arguments, wires
 * the request button to RequestCardActivity for a result, and runs
 * GetMerchantsCardholderBalancesTask through a TaskExecutor. onExecutorProgress dispatches on the
 * task that owns each result. The balances task stores cardholderBalance and addCardFlag and
 * rebuilds the table, and GetAvailableCardsTask replaces DataManager's cardholder types. A
 * successful return from RequestCardActivity triggers that cards task in onActivityResult.
 */
package com.drasato.epoints.controller.fragments.stores;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.epoints.ae.fivestar.R;
import com.drasato.epoints.controller.activities.QRActivity;
import com.drasato.epoints.controller.activities.RequestCardActivity;
import com.drasato.epoints.controller.managers.DataManager;
import com.drasato.epoints.controller.tasks.GetAvailableCardsTask;
import com.drasato.epoints.controller.tasks.GetMerchantsCardholderBalancesTask;
import com.drasato.epoints.controller.tasks.RequestNewCardTask;
import com.drasato.epoints.controller.view_adapters.BalanceTableAdapter;
import com.drasato.epoints.model.server_models.CardholderBalance;
import com.drasato.epoints.model.server_models.Merchant;
import com.drasato.epoints.model.server_models.MerchantsBalance;
import com.drasato.epoints.other.interfaces.TaskExecutor;
import com.drasato.epoints.other.interfaces.TaskExecutorCallback;
import com.drasato.epoints.other.interfaces.TaskResult;

import java.util.ArrayList;
import java.util.List;

import utils.MessageUtils;

public class BalanceFragment extends Fragment implements AdapterView.OnItemClickListener, TaskExecutorCallback {
	protected static final int CAMERA_ACTIVITY = 100;
	/**
	 * Request code for RequestCardActivity; RESPONSE_NEW_CARD_SUCCEEDED is the result code checked
	 * against it in onActivityResult.
	 */
	private static final int REQUEST_NEW_CARD = 1;
	public static final int RESPONSE_NEW_CARD_SUCCEEDED = 1;
	private ListView vListView;
	public static final String MERCHANT_ID = "MerchantID";
	public static final String ITEM_MERCHANT_BALANCE = "MerchantBalance";
	private BalanceTableAdapter mBalanceTableAdapter;
	GetMerchantsCardholderBalancesTask getMerchantsCardholderBalancesTask = null;
	View view;
	int merchant_id;
	Button btnRequestCard;
	View dataWrapper;
	TextView txtNoData;
	Merchant merchant;
	CardholderBalance cardholderBalance;
	/**
	 * Sent to RequestCardActivity as ADD_CARD_FLAG; it stays 2 until the balances task supplies
	 * its own value.
	 */
	private int addCardFlag = 2;
	GetAvailableCardsTask getAvailableCardsTask;

	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_store_balance, container,
				false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		
		Log.d("EMP_APP","ON VIEW CREATED...");
		this.view = view;
		// The arguments must be present; Bundle.getInt returns 0 when the key is absent.
		merchant_id = getArguments().getInt(MERCHANT_ID);
		merchant = DataManager.getInstance().getMerchantByID(merchant_id);
		vListView = (ListView) view.findViewById(R.id.lst_items);
		btnRequestCard = (Button) view.findViewById(R.id.request_card);

		
		btnRequestCard.setOnClickListener(new View.OnClickListener() {
        
            @Override
            public void onClick(View arg0) {
                Intent requestNewCardIntent = new Intent(getActivity(), RequestCardActivity.class);
				requestNewCardIntent.putExtra(RequestCardActivity.ADD_CARD_FLAG, addCardFlag);
				requestNewCardIntent.putExtra(RequestCardActivity.MERCHANT_ID, merchant_id);
				// Started from the fragment so the result is delivered to this fragment's
				// onActivityResult.
				startActivityForResult(requestNewCardIntent, REQUEST_NEW_CARD);
         }
		     
		});

		Log.d("EMP_APP","Creating getMerchantsCardholderBalancesTask task!");
		TaskExecutor taskExecutor = new TaskExecutor(
				getActivity(), this);		
		getMerchantsCardholderBalancesTask = new GetMerchantsCardholderBalancesTask(DataManager.getInstance().getCard(), merchant);
		GetAvailableCardsTask getAvailableCardsTask = new GetAvailableCardsTask(DataManager.getInstance().getCard());
		getAvailableCardsTask.setCashable(false);
		// Only the balances task is queued here; its result arrives in onExecutorProgress, which
		// calls updateView.
		taskExecutor.addTask(getMerchantsCardholderBalancesTask);
		taskExecutor.execute();
	}

	/**
	 * Builds a fresh adapter on every call with a header row at position 0, so list positions are
	 * one past the indexes in getMerchantsBalances(). The request button starts visible. With
	 * balance data it is hidden unless the task's getIsShowAddCard() is true, and with null data
	 * only the header and the button show.
	 */
	private void updateView() {
		mBalanceTableAdapter = new BalanceTableAdapter(getActivity(), new ArrayList<List<String>>());
		vListView.setAdapter(mBalanceTableAdapter);
		mBalanceTableAdapter.clear();
		
		List<String> headerRow = new ArrayList<String>();
		headerRow.add(getResources().getString(R.string.balance_cardname));
		headerRow.add(getResources().getString(R.string.balance_balance));
		headerRow.add(getResources().getString(R.string.balance_cash_equivalent));
		headerRow.add(getResources().getString(R.string.balance_under_process));
		mBalanceTableAdapter.add(headerRow);
		btnRequestCard = (Button) view.findViewById(R.id.request_card);
		btnRequestCard.setVisibility(View.VISIBLE);
		
		if(cardholderBalance != null){
			for (int i = 0; i < cardholderBalance.getMerchantsBalances().size(); i++) {
				List<String> rowData = new ArrayList<String>();
				rowData.add(cardholderBalance.getMerchantsBalances().get(i)
						.getMerchantName());
				rowData.add(fmt(cardholderBalance.getMerchantsBalances().get(i)
						.getBalance()));
				rowData.add(cardholderBalance.getMerchantsBalances().get(i)
						.getCashEquivalent());
				rowData.add(fmt(cardholderBalance.getMerchantsBalances().get(i)
						.getPurchasesUnderProcess()));

				mBalanceTableAdapter.add(rowData);
			}
			mBalanceTableAdapter.notifyDataSetChanged();

			// The click listener is attached only once data exists, so a header-only table has no
			// row clicks.
			vListView.setOnItemClickListener(this);

			btnRequestCard.setVisibility(View.INVISIBLE);

			if(getMerchantsCardholderBalancesTask.getIsShowAddCard())
				 btnRequestCard.setVisibility(View.VISIBLE);
				 
		}
	}

	/**
	 * Prints whole values without decimals, for example 12.0 gives "12" and 12.5 gives "12.5". The
	 * int cast saturates, so 3.0E9 does not equal its cast and prints as "3.0E9".
	 */
	public static String fmt(double d) {
		if (d == (int) d)
			return String.format("%d", (int) d);
		else
			return String.format("%s", d);
	}

	@Override
	public void onItemClick(AdapterView<?> adp, View listview, int position,
			long id) {
		if (adp != null) {
			if (adp.getAdapter() instanceof BalanceTableAdapter) {
				// Position 0 is the header row and is ignored; position 3 reads balance index 2.
				if (position != 0) {
					MerchantsBalance mb = cardholderBalance.getMerchantsBalances().get(position - 1);
					Intent intent = new Intent(this.getActivity(),
							QRActivity.class);
					intent.putExtra("CARD_NAME", mb.getMerchantName());
					// The id, logo and cash equivalent are passed as strings through concatenation
					// with "".
					intent.putExtra("CARD_NUMBER", "" + mb.getMerchantId());
					intent.putExtra("CARD_IMAGE", "" + mb.getCardTypeLogo());
					intent.putExtra("CARD_BALANCE" , "" + mb.getCashEquivalent());
					startActivity(intent);
				}
			}
		}
	}

	/**
	 * On confirmation, queues a RequestNewCardTask with the merchant id as a string and "0". Its
	 * result is handled in onTaskFinished and onExecutorProgress. Cancel does nothing, and the key
	 * listener returns false so back-key handling stays the default.
	 */
	protected final void showRequestDialog() {
		AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
				// set icon
				.setIcon(R.drawable.ic_launcher)
				// set title
				.setTitle(R.string.manage_cards_request_new_card_confirmation_title)
				// set message
				.setMessage(
						R.string.manage_cards_request_new_card_confirmation)
				// set positive button
				.setPositiveButton(R.string.quit_button_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								RequestNewCardTask requestNewCardTask = new RequestNewCardTask(
										DataManager.getInstance().getCard(),
										"" + merchant_id, "0");
								TaskExecutor taskExecutor = new TaskExecutor(
										getActivity(),BalanceFragment.this);
								taskExecutor.addTask(requestNewCardTask);
								taskExecutor.execute();

							}
						})
				// set negative button
				.setNegativeButton(R.string.quit_button_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						})

				.setOnKeyListener(new DialogInterface.OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface arg0, int keyCode,
							KeyEvent event) {
						return false;
					}
				}).show();
	}

	@Override
	public void onExecutorFinished() {

	}

	@Override
	public void onTaskFinished(TaskExecutor taskExecutor, TaskResult result) {
		// After a successful card request, the same balances task instance is added to the
		// executor that ran the request, to refresh the table.
		if ((result.getOwner() instanceof RequestNewCardTask)) {
			if (result.isResult()) 
			{
				taskExecutor.addTask(getMerchantsCardholderBalancesTask);
			}
		}
	}

	@Override
	public void onExecutorProgress(TaskExecutor taskExecutor, TaskResult result) {
		
		if ((result.getOwner() instanceof RequestNewCardTask)) {
			if (result.isResult()) 
			{
				MessageUtils.showMessage(getActivity(), "",
						result.getErrorDesc());
			}
		}
		
		if (result.getOwner() instanceof GetMerchantsCardholderBalancesTask) {
			Log.d("EMP_APP","Get Merchants CardHolder Balances Task!");
			cardholderBalance = getMerchantsCardholderBalancesTask.getCardholderBalance();
			// Replaces the flag sent to RequestCardActivity on the next button press.
			addCardFlag =  getMerchantsCardholderBalancesTask.getAddCardFlag();
			updateView();
		}
		
		if ((result.getOwner() instanceof GetAvailableCardsTask)) {
			DataManager.getInstance().setCardholderTypes(
					(((GetAvailableCardsTask) result.getOwner())
							.getCardholderTypes()));
		}
		

	}

	@Override
	public void onExecutorError(TaskResult result) {
		MessageUtils.showMessage(getActivity(), getResources().getString(R.string.error_app), result.getErrorDesc());
	}
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_NEW_CARD:
		   // Any result code other than RESPONSE_NEW_CARD_SUCCEEDED is ignored; success reloads
		   // the non-cashable card types.
		   if(resultCode == RESPONSE_NEW_CARD_SUCCEEDED){
				TaskExecutor taskExecutor = new TaskExecutor(
						getActivity(), this);
				GetAvailableCardsTask getAvailableCardsTask = new GetAvailableCardsTask(DataManager.getInstance().getCard());
				getAvailableCardsTask.setCashable(false);
				taskExecutor.addTask(getAvailableCardsTask);
				taskExecutor.execute();
			}
		}
	}
	
}
