/*
 * This task requests the card types available for the card's clone, country and username, logging
 * the request fields under the "STC" tag. parse turns each entry of the CardholderTypes array into
 * a CardholderType and sets the list as the result.
 */
package com.drasato.epoints.controller.tasks;

import android.util.Log;

import com.drasato.epoints.model.server_models.Card;
import com.drasato.epoints.model.server_models.CardholderType;
import com.drasato.epoints.other.interfaces.Task;
import com.drasato.epoints.other.interfaces.TaskResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetAvailableCardsTask extends Task {
		
	public final static String API_NAME = "GetAvailableCards";
	
	public final static String OUTPUT_CARDHOLDER_TYPES = "CardholderTypes";
	
	/**
	 * The type's id is read from the "CardholderID" key of each entry.
	 */
	public final static String OUTPUT_CARDHOLDER_TYPE_ID = "CardholderID";
	public final static String OUTPUT_CARDHOLDER_TYPE_NAME = "CardTypeName";
	public final static String OUTPUT_CARDHOLDER_CashEquivalent = "CashEquivalent";
	public final static String OUTPUT_CARDHOLDER_IsGiftCard = "IsGiftCard";
    public final static String OUTPUT_CARDHOLDER_CardTypeLogo = "CardTypeLogo";

	
	/**
	 * parse appends to this list without clearing it first.
	 */
	private List<CardholderType> cardholderTypes = new ArrayList<CardholderType>();


	public GetAvailableCardsTask(Card card) {
		super();
		setApiName(API_NAME);
		setStatusMessage("Reading data from server...");
		setBlookable(false);
		setCashable(false);
		
		postData.put("CloneID", "" + card.getCloneId());
                postData.put("CountryID", "" + card.getCountryId());
		postData.put("Token", card.getToken());
		postData.put("Username", card.getUsername());

        Log.d("STC", "GetAvailableCards");
        Log.d("STC", "CloneID: " + card.getCloneId());
        Log.d("STC", "CountryID: " + card.getCountryId());
        Log.d("STC", "Username: " + card.getUsername());
	}
	
	
	public List<CardholderType> getCardholderTypes() {
		return cardholderTypes;
	}

	@Override
	protected TaskResult parse(String data) throws Exception {
		JSONObject jObj = new JSONObject(data);
		
		TaskResult tr = parseMetaData(jObj);
		
		JSONArray jCardholderTypes = jObj.getJSONArray(OUTPUT_CARDHOLDER_TYPES);
		
		for (int i = 0; i < jCardholderTypes.length(); i++) {
			CardholderType mCardholderType = new CardholderType();
			// getJSONObject sits outside the try, so an element that is not an object aborts the
			// whole parse.
			JSONObject jCardholderType = jCardholderTypes.getJSONObject(i);

			try {
				// optString returns an empty string for a missing key and turns non-string values
				// into text, so a CashEquivalent of 12.5 becomes "12.5". The catch is therefore
				// rarely reached.
				mCardholderType.setCardholderId(jCardholderType.optString(OUTPUT_CARDHOLDER_TYPE_ID));
				mCardholderType.setCardTypeName(jCardholderType.optString(OUTPUT_CARDHOLDER_TYPE_NAME));
				mCardholderType.setCashEquivalent(jCardholderType.optString(OUTPUT_CARDHOLDER_CashEquivalent));
				mCardholderType.setIsGiftCard(jCardholderType.optString(OUTPUT_CARDHOLDER_IsGiftCard));
                mCardholderType.setCardTypeLogo(jCardholderType.optString(OUTPUT_CARDHOLDER_CardTypeLogo));
			} catch (Exception e) {

			}
		
			cardholderTypes.add(mCardholderType);
		}
		
		// The same list object is returned by getCardholderTypes and set as the result.
		tr.setResultObject(cardholderTypes);
		
		return tr;
	}

}
