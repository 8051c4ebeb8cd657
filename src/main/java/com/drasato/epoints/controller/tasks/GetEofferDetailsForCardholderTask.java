/*
 * Requests one e-offer's details for a cardholder by offer ID and parses the reply into an
 * OfferDetails, which is returned in the TaskResult and by getOfferDetails. The detail fields are
 * read with getString in a fixed order inside one try, so a missing key stops the reading at that
 * point. A missing Locations array gives an empty list. Unlike the deal details task, the result
 * is not attached to any other object.
 */
package com.drasato.epoints.controller.tasks;

import com.drasato.epoints.model.server_models.Card;
import com.drasato.epoints.model.server_models.Location;
import com.drasato.epoints.model.server_models.OfferDetails;
import com.drasato.epoints.other.interfaces.Task;
import com.drasato.epoints.other.interfaces.TaskResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Use {@link #getOfferDetails()} to get details as result
 */
public class GetEofferDetailsForCardholderTask extends Task {
	
	public static final String API_NAME = "GetEofferDetailsForCardholder";
	public static final String INPUT_OFFER_ID = "OfferID";
	
	public static final String OUTPUT_OFFER_BALANCE = "Balance";
	public static final String OUTPUT_OFFER_CASH_EQUIVALENT = "CashEquivalent";
	public static final String OUTPUT_OFFER_HYPERLINK = "hyperlink";
	public static final String OUTPUT_OFFER_LOCATIONS = "Locations";
	public static final String OUTPUT_OFFER_MERCHANT_LOGO = "MerchantLogo";
	public static final String OUTPUT_OFFER_MERCHANT_NAME = "MerchantName";
	public static final String OUTPUT_OFFER_OFFER_DETAILS = "OfferDetails";
	public static final String OUTPUT_OFFER_OFFER_IMAGE = "OfferImage";
	public static final String OUTPUT_OFFER_POINTS_UNDER_PROCESS = "PointsUnderProcess";
	
	/**
	 * One instance per task, filled in place by parse.
	 */
	private OfferDetails mOfferDetails = new OfferDetails();
	
	/**
	 * Gets Eoffer details. The DB name includes <code>offerId</code>, so requests
	 * for different offers are kept apart.
	 */
	public GetEofferDetailsForCardholderTask(final Card card, final int offerId) {
		
		setApiName(API_NAME);
		// For offer ID 7 the DB name is "GetEofferDetailsForCardholder_7".
		setApiDBName(API_NAME + "_" + offerId);
		setStatusMessage("Reading data from server...");
		setBlookable(false);
		setCashable(true);
		
		postData.put("CardholderID", card.getCardHolderId());
		postData.put("CloneID",card.getCloneId()+"");
		postData.put("CountryID",card.getCountryId()+"");
		postData.put(INPUT_OFFER_ID, offerId + "");
		postData.put("Token", card.getToken());
		postData.put("Username", card.getUsername());
	}
	
	public OfferDetails getOfferDetails() {
		return mOfferDetails;
	}
		
	@Override
	protected TaskResult parse(final String jsonString) throws Exception {
		JSONObject jObj = new JSONObject(jsonString);
		TaskResult tr = parseMetaData(jObj);
				
		// Parse details
		try {
			// Order matters here, because getString throws on the first absent key and the catch
			// skips every later setter. With MerchantLogo missing, Balance and CashEquivalent are
			// set, while MerchantName, OfferDetails, OfferImage, PointsUnderProcess and Hyperlink
			// keep their earlier values.
			mOfferDetails.setBalance(jObj.getString(OUTPUT_OFFER_BALANCE));
			mOfferDetails.setCashEquivalent(jObj.getString(OUTPUT_OFFER_CASH_EQUIVALENT));
			mOfferDetails.setMerchantLogo(jObj.getString(OUTPUT_OFFER_MERCHANT_LOGO));
			mOfferDetails.setMerchantName(jObj.getString(OUTPUT_OFFER_MERCHANT_NAME));
			mOfferDetails.setOfferDetails(jObj.getString(OUTPUT_OFFER_OFFER_DETAILS));
			mOfferDetails.setOfferImage(jObj.getString(OUTPUT_OFFER_OFFER_IMAGE));
			mOfferDetails.setPointsUnderProcess(jObj.getString(OUTPUT_OFFER_POINTS_UNDER_PROCESS));
			// The link is read from the lowercase key "hyperlink".
			mOfferDetails.setHyperlink(jObj.getString(OUTPUT_OFFER_HYPERLINK));
		} catch (Exception e) {
			// Do nothing
		}
		
		// Parse locations
		ArrayList<Location> locations = new ArrayList<Location>();
		try {
			// getJSONArray throws if Locations is absent or is not an array, which keeps the empty
			// list.
			JSONArray jLocations = jObj.getJSONArray(OUTPUT_OFFER_LOCATIONS);
			locations = parseLocations(jLocations);
		} catch (Exception e) {
			// Do nothing
		}
		mOfferDetails.setLocations(locations);		

		tr.setResultObject(mOfferDetails);
		return tr;
	}

}
