/*
 * Requests the e-offers of one merchant. Each element of the reply's Offers array becomes an Offer
 * with an ID, image, name, type ID, type text and locations. The offers are collected in a list
 * that is returned in the TaskResult and by getEoffers. It posts to the same API name as
 * GetEoffersTask, adding MerchantID and leaving out Username. A missing Offers array gives an
 * empty list, and no offer-is-new flag is read.
 */
package com.drasato.epoints.controller.tasks;

import android.util.Log;

import com.drasato.epoints.model.server_models.Card;
import com.drasato.epoints.model.server_models.Location;
import com.drasato.epoints.model.server_models.Merchant;
import com.drasato.epoints.model.server_models.Offer;
import com.drasato.epoints.other.interfaces.Task;
import com.drasato.epoints.other.interfaces.TaskResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Use {@link #getEoffers()} to get list of offers as result
 * 
 */
public class GetMerchantEoffersTask extends Task {

	/**
	 * This API name is shared with GetEoffersTask, and no DB name is set, so the two tasks differ
	 * only in the fields they post.
	 */
	public static final String API_NAME = "GetEoffers";

	public static final String INPUT_MERCHANT_ID = "MerchantID";
	public static final String OUTPUT_OFFERS = "Offers";
	public static final String OUTPUT_OFFER_ID = "OfferID";
	public static final String OUTPUT_OFFER_LOCATIONS = "Locations";
	public static final String OUTPUT_OFFER_IMAGE = "OfferImage";
	public static final String OUTPUT_OFFER_NAME = "OfferName";
	public static final String OUTPUT_OFFERTYPEID = "OfferTypeId";
	public static final String OUTPUT_OFFERTYPETEXT = "OfferTypeText";

	/**
	 * Never cleared, so repeated parse calls append to earlier results.
	 */
	private List<Offer> mOffers = new ArrayList<Offer>();

	/**
	 * Gets the list of offers of the given merchant.
	 */
	public GetMerchantEoffersTask(final Card card, Merchant merchant) {

		setApiName(API_NAME);
		setStatusMessage("Reading data from server...");
		setBlookable(false);
		setCashable(false);

		postData.put("CardholderID", card.getCardHolderId());
		postData.put("CloneID", card.getCloneId() + "");
		postData.put("CountryID", card.getCountryId() + "");
		postData.put("Token", card.getToken());
		// The merchant ID is posted as getMerchantId returns it, without the "" concatenation used
		// for the numeric card fields.
		postData.put(INPUT_MERCHANT_ID, merchant.getMerchantId());

		Log.d("EMP_APP", "CardholderID: " + card.getCardHolderId());
		Log.d("EMP_APP", "CloneID: " + card.getCloneId());
		Log.d("EMP_APP", "CountryID: " + card.getCountryId());
		Log.d("EMP_APP", "MerchantID: " + merchant.getMerchantId());

		Log.d("EMP_APP", "Getting Merchant's eOffers!");

	}

	public List<Offer> getEoffers() {
		return mOffers;
	}

	@Override
	protected TaskResult parse(final String jsonString) throws Exception {
		JSONObject jObj = new JSONObject(jsonString);
		TaskResult tr = parseMetaData(jObj);
		JSONArray jOffers = jObj.optJSONArray(OUTPUT_OFFERS);
		Log.d("EMP_APP", "Offers: " + jOffers);
		// A reply without the Offers array gives an empty list.
		for (int i = 0; jOffers != null && i < jOffers.length(); i++) {
			Offer mOffer = new Offer();
			// A non-object element gives null here. The calls below then throw
			// NullPointerException, the catches absorb it, and an Offer with no fields set is
			// still added.
			JSONObject jOffer = jOffers.optJSONObject(i);
			try {
				mOffer.setOfferId(jOffer.optString(OUTPUT_OFFER_ID));
				mOffer.setOfferImage(jOffer.optString(OUTPUT_OFFER_IMAGE));
				mOffer.setOfferName(jOffer.optString(OUTPUT_OFFER_NAME));
				mOffer.setOfferTypeId(jOffer.optString(OUTPUT_OFFERTYPEID));
				// This is the only getString in the block. A missing OfferTypeText throws after
				// the four fields above are set, so only the type text stays unset.
				mOffer.setOfferTypeText(jOffer.getString(OUTPUT_OFFERTYPETEXT));
			} catch (Exception e) {
				// Do nothing
			}
			ArrayList<Location> locations = new ArrayList<Location>();
			try {
				// optJSONArray yields null for a missing Locations, and that null is passed on to
				// parseLocations. If that call throws, the empty list stays.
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
