/*
 * Requests the cardholder's e-deal list. Each element of the reply's Edeals array becomes a Deal
 * with an ID, logo, name and locations. The deals are collected in a list that is returned in the
 * TaskResult and by getDeals. The Edeals array is required, and parse throws without it.
 */
package com.drasato.epoints.controller.tasks;

import com.drasato.epoints.model.server_models.Card;
import com.drasato.epoints.model.server_models.Deal;
import com.drasato.epoints.model.server_models.Location;
import com.drasato.epoints.other.interfaces.Task;
import com.drasato.epoints.other.interfaces.TaskResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Use {@link #getDeals()} to get list of deals as result
 */
public class GetEdealsTask extends Task {
	
	public static final String API_NAME = "GetEdeals";
	
	public static final String OUTPUT_DEALS = "Edeals";
	public static final String OUTPUT_DEAL_ID = "DealID";
	public static final String OUTPUT_DEAL_LOCATIONS = "Locations";
	public static final String OUTPUT_DEAL_LOGO = "DealLogo";
	public static final String OUTPUT_DEAL_NAME = "DealName";
	
	/**
	 * Never cleared, so each parse call appends to the deals already held.
	 */
	private List<Deal> mDeals = new ArrayList<Deal>();
	
	/**
	 * Gets the cardholder's list of deals.
	 */	
	public GetEdealsTask(final Card card) {	
		
		// No DB name is set here, unlike the detail tasks, which append an ID to the API name.
		setApiName(API_NAME);
		setStatusMessage("Reading data from server...");
		setBlookable(false);
		setCashable(true);
		
		postData.put("CardholderID", card.getCardHolderId());
		postData.put("CloneID",card.getCloneId()+"");
		postData.put("CountryID",card.getCountryId()+"");
		postData.put("Token", card.getToken());
		postData.put("Username", card.getUsername());	
		
	}
	
	public List<Deal> getDeals() {
		return mDeals;
	}
	
	@Override
	protected TaskResult parse(final String jsonString) throws Exception {
		JSONObject jObj = new JSONObject(jsonString);
		TaskResult tr = parseMetaData(jObj);
		// This call is outside any try, so a reply lacking Edeals makes parse throw instead of
		// yielding an empty list.
		JSONArray jDeals = jObj.getJSONArray(OUTPUT_DEALS);
		for (int i = 0;i < jDeals.length();i++) {
			Deal mDeal = new Deal();
			JSONObject jDeal = jDeals.getJSONObject(i);			
			try {
				// getInt and getString throw on a missing key, and the throw skips the rest of
				// this block. If DealLogo is absent, the ID is set but the logo and name are not.
				// The deal is still added below.
				mDeal.setDealId(jDeal.getInt(OUTPUT_DEAL_ID));
				mDeal.setDealLogo(jDeal.getString(OUTPUT_DEAL_LOGO));
				mDeal.setDealName(jDeal.getString(OUTPUT_DEAL_NAME));
			} catch (Exception e) {
				// Do nothing
			}			
			ArrayList<Location> locations = new ArrayList<Location>();
			try {
				JSONArray jLocations = jDeal.getJSONArray(OUTPUT_DEAL_LOCATIONS);
				locations = parseLocations(jLocations);				
			} catch (Exception e) {
				// Do nothing
			}
			mDeal.setLocations(locations);
			mDeals.add(mDeal);
		}
		tr.setResultObject(mDeals);
		return tr;
	}

}
