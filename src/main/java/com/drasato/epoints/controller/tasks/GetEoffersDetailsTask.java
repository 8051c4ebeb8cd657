/*
 * Requests one e-offer's details for a given Offer and parses the reply into a fresh OfferDetails.
 * The result is attached to that Offer and also returned in the TaskResult. The constructor posts
 * the card fields and offer ID and logs them, and parse logs the raw reply and the updated offer.
 * Every detail field is read with optString and a "" default, so a reply that is not a JSON object
 * makes parse throw, while missing keys do not.
 */
package com.drasato.epoints.controller.tasks;

import android.util.Log;

import com.drasato.epoints.model.server_models.Card;
import com.drasato.epoints.model.server_models.Location;
import com.drasato.epoints.model.server_models.Offer;
import com.drasato.epoints.model.server_models.OfferDetails;
import com.drasato.epoints.other.interfaces.Task;
import com.drasato.epoints.other.interfaces.TaskResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Use {@link #getOfferDetails()} to get details as result
 * 
 */
public class GetEoffersDetailsTask extends Task {

	public static final String API_NAME = "GetEoffersDetails";
	public static final String INPUT_OFFER_ID = "OfferID";

	public static final String OUTPUT_OFFER_BALANCE = "Balance";
	public static final String OUTPUT_OFFER_CASH_EQUIVALENT = "CashEquivalent";
	public static final String OUTPUT_OFFER_HYPERLINK = "OfferLink";
	public static final String OUTPUT_OFFER_LOCATIONS = "Locations";
	public static final String OUTPUT_OFFER_MERCHANT_LOGO = "MerchantLogo";
	public static final String OUTPUT_OFFER_MERCHANT_NAME = "MerchantName";
	public static final String OUTPUT_OFFER_OFFER_DETAILS = "OfferDetails";
	public static final String OUTPUT_OFFER_OFFER_IMAGE = "OfferImage";
	public static final String OUTPUT_OFFER_POINTS_UNDER_PROCESS = "PointsUnderProcess";

	private Offer mOffer = null;
	/**
	 * Stays null until parse runs, so getOfferDetails returns null before a reply has been parsed.
	 */
	private OfferDetails mOfferDetails = null;

	/**
	 * Gets Eoffer details and attaches them to <code>offer</code>. The DB name
	 * includes the offer ID, so requests for different offers are kept apart.
	 */
	public GetEoffersDetailsTask(final Card card, Offer offer) {

		mOffer = offer;
		setApiName(API_NAME);
		// The DB name uses getOfferIdAsInteger, while the posted OfferID uses getOfferId. If
		// getOfferIdAsInteger returns 15, the DB name is "GetEoffersDetails_15".
		setApiDBName(API_NAME + "_" + offer.getOfferIdAsInteger());
		setStatusMessage("Reading data from server...");
		setBlookable(false);
		setCashable(false);

		postData.put("CardholderID", card.getCardHolderId());
		postData.put("CloneID", card.getCloneId() + "");
		postData.put("CountryID", card.getCountryId() + "");
		postData.put(INPUT_OFFER_ID, offer.getOfferId() + "");
		postData.put("Token", card.getToken());
		postData.put("Username", card.getUsername());

		Log.d("EMP_APP", "GetEofferDetails");
		Log.d("EMP_APP", "CardholderID: " + card.getCardHolderId());
		Log.d("EMP_APP", "CloneID: " + card.getCloneId());
		Log.d("EMP_APP", "CountryID: " + card.getCountryId());
		Log.d("EMP_APP", "OfferID: " + offer.getOfferId());
	}

	public OfferDetails getOfferDetails() {
		return mOfferDetails;
	}

	public Offer getOffer() {
		return mOffer;
	}

	@Override
	protected TaskResult parse(final String jsonString) throws Exception {
		JSONObject jObj = new JSONObject(jsonString);
		TaskResult tr = parseMetaData(jObj);

		// Parse details
		try {
			// A new object is made on each parse call, so details from an earlier reply are not
			// mixed into this one.
			mOfferDetails = new OfferDetails();

			mOfferDetails.setBalance(jObj.optString(OUTPUT_OFFER_BALANCE, ""));
			Log.d("EMP_APP", "Offer DEtails: " + jObj.toString());
			mOfferDetails.setCashEquivalent(jObj.optString(OUTPUT_OFFER_CASH_EQUIVALENT, ""));
			mOfferDetails.setMerchantLogo(jObj.optString(OUTPUT_OFFER_MERCHANT_LOGO, ""));
			mOfferDetails.setMerchantName(jObj.optString(OUTPUT_OFFER_MERCHANT_NAME, ""));
			mOfferDetails.setOfferDetails(jObj.optString(OUTPUT_OFFER_OFFER_DETAILS, ""));
			mOfferDetails.setOfferImage(jObj.optString(OUTPUT_OFFER_OFFER_IMAGE, ""));
			mOfferDetails.setPointsUnderProcess(jObj.optString(OUTPUT_OFFER_POINTS_UNDER_PROCESS, ""));
			// The link is read from the key "OfferLink", not "hyperlink" as in
			// GetEofferDetailsForCardholderTask.
			mOfferDetails.setHyperlink(jObj.optString(OUTPUT_OFFER_HYPERLINK, ""));
		} catch (Exception e) {
			// Do nothing
		}

		// Parse locations
		ArrayList<Location> locations = new ArrayList<Location>();
		try {
			// A missing or non-array Locations throws here, which keeps the empty list.
			JSONArray jLocations = jObj.getJSONArray(OUTPUT_OFFER_LOCATIONS);
			locations = parseLocations(jLocations);
		} catch (Exception e) {
			// Do nothing
		}
		mOfferDetails.setLocations(locations);

		/* Add the details to the offer. */
		Log.d("EMP_APP", "Updated Offer: " + mOffer.getOfferId() + " " + mOffer.getOfferTypeId() + " " + mOffer.getOfferName());
		// Attaching the details to the constructor's offer lets callers holding that Offer see
		// them directly.
		mOffer.setOfferDetails(mOfferDetails);

		tr.setResultObject(mOfferDetails);
		return tr;
	}

}
