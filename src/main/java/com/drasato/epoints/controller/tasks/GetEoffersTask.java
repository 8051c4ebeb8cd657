/*
 * Requests the cardholder's e-offer list. Each element of the reply's Offers array becomes an
 * Offer with an ID, image, name, type ID, type text, new flag and locations. The offers are
 * collected in a list that is returned in the TaskResult and by getEoffers. Fields are read with
 * opt methods, so missing keys give defaults rather than exceptions.
 */
package com.drasato.epoints.controller.tasks;

import android.util.Log;

import com.drasato.epoints.model.server_models.Card;
import com.drasato.epoints.model.server_models.Location;
import com.drasato.epoints.model.server_models.Offer;
import com.drasato.epoints.other.interfaces.Task;
import com.drasato.epoints.other.interfaces.TaskResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Use {@link #getEoffers()} to get list of offers as result
 */
public class GetEoffersTask extends Task {

	public static final String API_NAME = "GetEoffers";

	public static final String OUTPUT_OFFERS = "Offers";
	public static final String OUTPUT_OFFER_ID = "OfferID";
	public static final String OUTPUT_OFFER_LOCATIONS = "Locations";
	public static final String OUTPUT_OFFER_IMAGE = "OfferImage";
	public static final String OUTPUT_OFFER_NAME = "OfferName";
	public static final String OUTPUT_OFFERTYPEID = "OfferTypeId";
	public static final String OUTPUT_OFFERTYPETEXT = "OfferTypeText";
	public static final String OUTPUT_OFFERISNEW = "OfferIsNew";

	/**
	 * Never cleared, so repeated parse calls append to earlier results.
	 */
	private List<Offer> mOffers = new ArrayList<Offer>();

	/**
	 * Gets the cardholder's list of offers.
	 */
	public GetEoffersTask(final Card card) {

		setApiName(API_NAME);
		setStatusMessage("Reading data from server...");
		setBlookable(false);
		setCashable(false);

		postData.put("CardholderID", card.getCardHolderId());
		postData.put("CloneID", card.getCloneId() + "");
		postData.put("CountryID", card.getCountryId() + "");
		postData.put("Token", card.getToken());
		postData.put("Username", card.getUsername());

		Log.d("EMP_APP", "CardholderID: " + card.getCardHolderId());
		Log.d("EMP_APP", "CloneID: " + card.getCloneId());
		Log.d("EMP_APP", "CountryID: " + card.getCountryId());

		Log.d("EMP_APP", "Getting eOffers!");

	}

	public List<Offer> getEoffers() {
		return mOffers;
	}

	@Override
	protected TaskResult parse(final String jsonString) throws Exception {
		JSONObject jObj = new JSONObject(jsonString);
		TaskResult tr = parseMetaData(jObj);
		JSONArray jOffers = jObj.optJSONArray(OUTPUT_OFFERS);
		// A reply without the Offers array gives an empty list.
		for (int i = 0; jOffers != null && i < jOffers.length(); i++) {
			Offer mOffer = new Offer();
			// optJSONObject returns null for an element that is not an object. The calls below
			// then throw NullPointerException, both catches absorb it, and an Offer with no fields
			// set and an empty location list is still added.
			JSONObject jOffer = jOffers.optJSONObject(i);
			try {
				mOffer.setOfferId(jOffer.optString(OUTPUT_OFFER_ID));
				mOffer.setOfferImage(jOffer.optString(OUTPUT_OFFER_IMAGE));
				mOffer.setOfferName(jOffer.optString(OUTPUT_OFFER_NAME));
				mOffer.setOfferTypeId(jOffer.optString(OUTPUT_OFFERTYPEID));
				mOffer.setOfferTypeText(jOffer.optString(OUTPUT_OFFERTYPETEXT));
				// A missing OfferIsNew is stored as "0", while the other missing fields get
				// optString's empty string.
				mOffer.setOfferIsNew(jOffer.optString(OUTPUT_OFFERISNEW, "0"));
			} catch (Exception e) {
				// Do nothing
			}
			ArrayList<Location> locations = new ArrayList<Location>();
			try {
				// optJSONArray gives null rather than throwing when Locations is absent or is not
				// an array, and that null is passed to parseLocations. If that call throws, the
				// empty list above is kept.
				JSONArray jLocations = jOffer.optJSONArray(OUTPUT_OFFER_LOCATIONS);
				locations = parseLocations(jLocations);
			} catch (Exception e) {
				// Do nothing
			}
			mOffer.setLocations(locations);
			mOffers.add(mOffer);
		}
		tr.setResultObject(mOffers);
		return tr;
	}

}
