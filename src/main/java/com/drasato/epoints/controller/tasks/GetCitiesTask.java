/*
 * Fetches the cities of one state and returns them behind a blank first entry. The constructor
 * posts the clone ID, country ID and state ID and passes Constants.CASH_DURATION_LONG to
 * setCashDuration. parse reads metadata through parseMetaData and then builds the City list.
 */
package com.drasato.epoints.controller.tasks;

import com.drasato.epoints.model.server_models.Card;
import com.drasato.epoints.model.server_models.City;
import com.drasato.epoints.other.interfaces.Constants;
import com.drasato.epoints.other.interfaces.Task;
import com.drasato.epoints.other.interfaces.TaskResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetCitiesTask extends Task {

    public static final String API_NAME = "GetCities";

    /**
     * INPUT *
     */
    public static final String INPUT_STATE_ID = "StateID";

    /**
     * OUTPUT *
     */
    public static final String OUTPUT_CITIES = "Cities";
    public static final String OUTPUT_CITY_ID = "CityID";
    public static final String OUTPUT_CITY_NAME = "CityName";

    /**
     * DATA *
     */
    private List<City> cities = new ArrayList<City>();

    public GetCitiesTask(Card card, int stateId) {

        this.setApiName(API_NAME);

        // Including the state ID makes the name differ per state, e.g. state 12 gives
        // GetCities_12.
        this.setApiDBName(API_NAME + "_" + stateId);

        this.setCashDuration(Constants.CASH_DURATION_LONG);
        this.setStatusMessage("Reading cities from server...");

        this.setBlookable(false);
        this.setCashable(true);

        postData.put("CloneID", "" + card.getCloneId());
        postData.put("CountryID", "" + card.getCountryId());
        postData.put(INPUT_STATE_ID, "" + stateId);
    }

    public List<City> getCities(){
        return this.cities;
    }

    @Override
    protected TaskResult parse(String data) throws Exception {

        JSONObject jObj = new JSONObject(data);


        TaskResult tr = this.parseMetaData(jObj);

        JSONArray jCities = jObj.getJSONArray(OUTPUT_CITIES);

        // A City with ID 0 and an empty name is always placed first, so the list has one more item
        // than the Cities array. For example, three cities from the server give four items, with
        // the blank one at index 0.
        City mDefaultCity = new City();

        mDefaultCity.setCityId(0);
        mDefaultCity.setCityName("");

        this.cities.add(mDefaultCity);

        for (int i = 0; i < jCities.length(); i ++){

            City mCity = new City();
            JSONObject jCity = jCities.getJSONObject(i);

            try{
                // If CityID is missing or not numeric, the name is skipped as well, yet the City
                // is still added.
                mCity.setCityId(jCity.getInt(OUTPUT_CITY_ID));
                mCity.setCityName(jCity.getString(OUTPUT_CITY_NAME));
            } catch (Exception e) {
                // Do nothing...
            }

            this.cities.add(mCity);

        }

        tr.setResultObject(this.cities);

        return tr;
    }
}
