/*
 * This task requests the areas of one city for the card's clone and country and marks the request
 * cashable with the long duration. parse turns each entry of the Areas array into an Area and sets
 * the list as the result.
 */
package com.drasato.epoints.controller.tasks;

import com.drasato.epoints.model.server_models.Area;
import com.drasato.epoints.model.server_models.Card;
import com.drasato.epoints.other.interfaces.Constants;
import com.drasato.epoints.other.interfaces.Task;
import com.drasato.epoints.other.interfaces.TaskResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetAreasTask extends Task {
		
	public final static String API_NAME = "GetAreas";
	
	public final static String INPUT_CITY_ID = "CityId";
	
	public final static String OUTPUT_AREAS = "Areas";
	
	public final static String OUTPUT_AREA_ID = "AreaID";
	public final static String OUTPUT_AREA_NAME = "AreaName";
	/**
	 * The response uses the same "CityId" key as the request input.
	 */
	public final static String OUTPUT_AREA_CITY_ID = "CityId";
	
	/**
	 * parse appends to this list without clearing it first.
	 */
	private List<Area> areas = new ArrayList<Area>();
	
	public GetAreasTask(Card card, int cityId) {
		super();
		setApiName(API_NAME);
		setStatusMessage("Reading areas from server...");
		setCashDuration(Constants.CASH_DURATION_LONG);
		setBlookable(false);
		setCashable(true);
		
		// The city id is sent as text.
		postData.put(INPUT_CITY_ID, "" + cityId);
		postData.put("CloneID", "" + card.getCloneId());
                postData.put("CountryID", "" + card.getCountryId());
	}
	
	
	public List<Area> getAreas() {
		return areas;
	}

	@Override
	protected TaskResult parse(String data) throws Exception {
		JSONObject jObj = new JSONObject(data);
		
		TaskResult tr = parseMetaData(jObj);
		
		JSONArray jAreas = jObj.getJSONArray(OUTPUT_AREAS);
		
		for (int i = 0; i < jAreas.length(); i++) {
			Area mArea = new Area();
			JSONObject jArea = jAreas.getJSONObject(i);

			// If a field fails, the Area keeps whatever was set before the failure and is still
			// added. For example, a bad AreaID leaves both name and city unset.
			try {
				mArea.setAreaId(jArea.getInt(OUTPUT_AREA_ID));
				mArea.setAreaName(jArea.getString(OUTPUT_AREA_NAME));
				mArea.setCityId(jArea.getString(OUTPUT_AREA_CITY_ID));

			} catch (Exception e) {

			}

			areas.add(mArea);
		}

		tr.setResultObject(areas);
		
		return tr;
	}

}
