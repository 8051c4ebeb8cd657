/*
 * Builds a request for one e-deal's details from a card and a deal, then parses the JSON reply
 * into a DealDetails. That object is returned in the TaskResult and also attached to the deal. The
 * constructor fills the inherited postData and API settings, and parse later receives the reply
 * text. Missing detail fields become empty strings, and a missing or unreadable Locations array
 * becomes an empty list. A reply that is not a JSON object makes parse throw.
 */
package com.drasato.epoints.controller.tasks;

import com.drasato.epoints.model.server_models.Card;
import com.drasato.epoints.model.server_models.Deal;
import com.drasato.epoints.model.server_models.DealDetails;
import com.drasato.epoints.model.server_models.Location;
import com.drasato.epoints.other.interfaces.Task;
import com.drasato.epoints.other.interfaces.TaskResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetEdealDetailsTask extends Task {

	public static final String API_NAME = "GetEdealDetails";
	public static final String INPUT_DEAL_ID = "DealID";
	
	public static final String OUTPUT_DEAL_BALANCE = "Balance";
	public static final String OUTPUT_DEAL_CASH_EQUIVALENT = "CashEquivalent";
	public static final String OUTPUT_DEAL_DEAL_DETAILS = "DealDetails";
	public static final String OUTPUT_DEAL_DEAL_LOGO = "DealLogo";
	public static final String OUTPUT_DEAL_DEAL_NAME = "DealName";
	public static final String OUTPUT_DEAL_DEAL_URL = "DealUrl";
	public static final String OUTPUT_DEAL_MERCHANT_LOGO = "MerchantLogo";
	public static final String OUTPUT_DEAL_MERCHANT_NAME = "MerchantName";
	public static final String OUTPUT_DEAL_LOCATIONS = "Locations";
	public static final String OUTPUT_DEAL_POINTS_UNDER_PROCESS = "PointsUnderProcess";
	
	/**
	 * Created once per task and filled in place by parse, so getDealDetails always returns the
	 * same object, whose fields are set only after parse has run.
	 */
	private DealDetails mDealDetails = new DealDetails();
	private Deal mDeal;
	
	/**
	 * Gets edeal details. The DB name includes the deal ID, so requests for
	 * different deals are kept apart.
	 */
	public GetEdealDetailsTask(final Card card, final Deal deal) {
		
		mDeal = deal;
		setApiName(API_NAME);
		// For deal ID 42 the DB name is "GetEdealDetails_42", so replies for different deals get
		// different names.
		setApiDBName(API_NAME + "_" + deal.getDealId());
		setStatusMessage("Reading data from server...");		
		setBlookable(false);
		setCashable(true);
		
		postData.put("CardholderID", card.getCardHolderId());
		// Numeric card fields are posted as strings by appending "", so a clone ID of 3 is posted
		// as "3".
		postData.put("CloneID",card.getCloneId()+"");
		postData.put("CountryID",card.getCountryId()+"");
		postData.put(INPUT_DEAL_ID, deal.getDealId() + "");
		postData.put("Token", card.getToken());
		postData.put("Username", card.getUsername());
	}
	
	public DealDetails getDealDetails() {
		return mDealDetails;
	}
	
	public Deal getDeal() {
		return mDeal;
	}
		
	@Override
	protected TaskResult parse(final String jsonString) throws Exception {
		JSONObject jObj = new JSONObject(jsonString);
		TaskResult tr = parseMetaData(jObj);
				
		// Parse details
		try {
			// optString with a "" default stores an empty string for an absent key instead of
			// throwing.
			mDealDetails.setBalance(jObj.optString(OUTPUT_DEAL_BALANCE,""));
			mDealDetails.setCashEquivalent(jObj.optString(OUTPUT_DEAL_CASH_EQUIVALENT, ""));
			mDealDetails.setDealDetails(jObj.optString(OUTPUT_DEAL_DEAL_DETAILS, ""));
			mDealDetails.setDealLogo(jObj.optString(OUTPUT_DEAL_DEAL_LOGO, ""));
			mDealDetails.setDealName(jObj.optString(OUTPUT_DEAL_DEAL_NAME, ""));
			mDealDetails.setDealUrl(jObj.optString(OUTPUT_DEAL_DEAL_URL, ""));
			mDealDetails.setMerchantLogo(jObj.optString(OUTPUT_DEAL_MERCHANT_LOGO, ""));
			mDealDetails.setMerchantName(jObj.optString(OUTPUT_DEAL_MERCHANT_NAME, ""));
			mDealDetails.setPointsUnderProcess(jObj.optString(OUTPUT_DEAL_POINTS_UNDER_PROCESS, ""));
		} catch (Exception e) {
			// Do nothing
		}
		
		// Parse locations
		ArrayList<Location> locations = new ArrayList<Location>();
		try {
			// getJSONArray throws when Locations is missing or is not an array, and the catch
			// keeps the empty list created above.
			JSONArray jLocations = jObj.getJSONArray(OUTPUT_DEAL_LOCATIONS);
			locations = parseLocations(jLocations);
		} catch (Exception e) {
			// Do nothing
		}
		mDealDetails.setLocations(locations);
		
		// Links the parsed details to the deal given to the constructor, so callers holding that
		// Deal see the result without reading the task.
		mDeal.setDealDetails(mDealDetails);

		tr.setResultObject(mDealDetails);
		return tr;
	}

}
