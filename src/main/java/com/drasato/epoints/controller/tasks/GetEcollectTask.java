/*
 * Fetches the collect items for a card, each with its own locations. The constructor posts the
 * cardholder ID, clone ID, country ID, token and user name. parse reads metadata through
 * parseMetaData and walks the Collects array. For each entry it builds a Collect with an ID, name,
 * image and a location list from the inherited parseLocations. The accumulated list is the
 * TaskResult's result object and is what getCollects returns.
 */
package com.drasato.epoints.controller.tasks;

import com.drasato.epoints.model.server_models.Card;
import com.drasato.epoints.model.server_models.Collect;
import com.drasato.epoints.model.server_models.Location;
import com.drasato.epoints.other.interfaces.Task;
import com.drasato.epoints.other.interfaces.TaskResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetEcollectTask extends Task {
    public static final String API_NAME = "GetEcollect";

    /**
     * OUT *
     */
    public static final String OUTPUT_COLLECTS = "Collects";
    public static final String OUTPUT_COLLECT_ID = "CollectID";
    public static final String OUTPUT_COLLECT_IMAGE = "CollectImage";
    public static final String OUTPUT_COLLECT_NAME = "CollectName";
    public static final String OUTPUT_COLLECT_LOCATIONS = "Locations";
    public static final String OUTPUT_LOCATION_AREA_ID = "AreaID";
    public static final String OUTPUT_LOCATION_BRANCH_ADDRESS = "BranchAddress";
    public static final String OUTPUT_LOCATION_CITY_ID = "CityID";
    public static final String OUTPUT_LOCATION_LATITIDE = "Latitude";
    public static final String OUTPUT_LOCATION_LONGITUDE = "Longitude";

    /**
     * DATA *
     */
    private List<Collect> mCollects = new ArrayList<Collect>();

    public GetEcollectTask(Card card) {

        this.setApiName(API_NAME);

        this.setStatusMessage("Reading data from server...");

        this.setBlookable(false);
        this.setCashable(true);

        postData.put("CardholderID", card.getCardHolderId());
        postData.put("CloneID", "" + card.getCloneId());
        postData.put("CountryID", "" + card.getCountryId());
        postData.put("Token", card.getToken());
        postData.put("Username", card.getUsername());

    }

    public List<Collect> getCollects() {
        return this.mCollects;
    }

    @Override
    protected TaskResult parse(String data) throws Exception {

        JSONObject jObj = new JSONObject(data);


        TaskResult tr = this.parseMetaData(jObj);

        // The Collects array is required: getJSONArray throws when it is missing, which ends
        // parse. A non-object element likewise throws from getJSONObject below.
        JSONArray jCollects = jObj.getJSONArray(OUTPUT_COLLECTS);

        for (int i = 0; i < jCollects.length(); i ++){

            Collect mCollect = new Collect();
            JSONObject jCollect = jCollects.getJSONObject(i);

            try{
                // The ID and name are read in order and are required, while the image is optional.
                // A missing CollectName leaves the ID set but no name or image, and the Collect is
                // added regardless.
                mCollect.setCollectId(jCollect.getString(OUTPUT_COLLECT_ID));
                mCollect.setCollectName(jCollect.getString(OUTPUT_COLLECT_NAME));
                mCollect.setCollectImage(jCollect.optString(OUTPUT_COLLECT_IMAGE));
            } catch (Exception e) {
                // Do nothing...
            }

            // Each Collect gets its own list, which stays empty when the entry has no Locations
            // array or parseLocations throws.
            ArrayList<Location> locations = new ArrayList<Location>();

            try {
                JSONArray jLocations = jCollect.getJSONArray(OUTPUT_COLLECT_LOCATIONS);
                locations = this.parseLocations(jLocations);
            } catch (Exception e) {
                // Do nothing...
            }

            mCollect.setLocations(locations);

            this.mCollects.add(mCollect);

        }

        tr.setResultObject(this.mCollects);

        return tr;
    }
}
