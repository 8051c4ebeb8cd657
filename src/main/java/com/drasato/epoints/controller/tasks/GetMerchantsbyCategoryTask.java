/*
 * Fetches the merchants of one category from the GetMerchantsbyCategory service and builds a
 * Merchant for each array entry. Each Merchant carries its parsed locations and the category id
 * given to the constructor. The resulting list is both set on the TaskResult and kept for
 * getMerchants.
 */
package com.drasato.epoints.controller.tasks;

import com.drasato.epoints.model.server_models.Card;
import com.drasato.epoints.model.server_models.Location;
import com.drasato.epoints.model.server_models.Merchant;
import com.drasato.epoints.other.interfaces.Task;
import com.drasato.epoints.other.interfaces.TaskResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetMerchantsbyCategoryTask extends Task {

    public static final String API_NAME = "GetMerchantsbyCategory";
    public static final String INPUT_CATEGORY_ID = "CategoryID";
    public static final String OUTPUT_MERCHANTS = "Merchants";
    public static final String OUTPUT_MERCHANTS_ID = "MerchantID";
    public static final String OUTPUT_MERCHANTS_LOGO = "MerchantLogo";
    public static final String OUTPUT_MERCHANTS_NAME = "MerchantName";
    public static final String OUTPUT_MERCHANTS_LOCATIONS = "Locations";

    /**
     * Appended to by parse and never cleared, so a second parse on the same task adds the
     * merchants again.
     */
    private List<Merchant> merchants = new ArrayList<Merchant>();
    private int category = 0;

    public GetMerchantsbyCategoryTask(Card card, int categoryId) {
        this.category = categoryId;
        setApiName(API_NAME);
        // A per-category name, e.g. category 5 gives "GetMerchantsbyCategory_5".
        setApiDBName(API_NAME + "_" + categoryId);
        setStatusMessage("Reading data from server...");
        setBlookable(false);
        setCashable(true);
        postData.put(INPUT_CATEGORY_ID, "" + categoryId);
        postData.put("CloneID", "" + card.getCloneId());
        postData.put("CountryID", "" + card.getCountryId());
        postData.put("Token", "" + card.getToken());
    }

    public List<Merchant> getMerchants() {
        return merchants;
    }

    @Override
    protected TaskResult parse(String data) throws Exception {
        JSONObject jObj = new JSONObject(data);
        TaskResult tr = parseMetaData(jObj);

        // Required: a missing Merchants array, or an element that is not an object, makes parse
        // throw.
        JSONArray jMerchants = jObj.getJSONArray(OUTPUT_MERCHANTS);
        Merchant mMerchant;
        JSONObject jMerchant;
        for (int i = 0; i < jMerchants.length(); i++) {
            mMerchant = new Merchant();
            jMerchant = jMerchants.getJSONObject(i);
            try {
                mMerchant.setMerchantId(jMerchant.optString(OUTPUT_MERCHANTS_ID, ""));
                mMerchant.setMerchantLogo(jMerchant.optString(OUTPUT_MERCHANTS_LOGO, ""));
                mMerchant.setMerchantName(jMerchant.optString(OUTPUT_MERCHANTS_NAME, ""));
            } catch (Exception ex) {
            }

            ArrayList<Location> locations = new ArrayList<Location>();

            try {
                // optJSONArray gives null when Locations is missing or is not an array, and that
                // null is passed to the inherited parseLocations. If that call throws, the
                // merchant keeps the empty list made just above.
                JSONArray jLocations = jMerchant.optJSONArray(OUTPUT_MERCHANTS_LOCATIONS);
                locations = parseLocations(jLocations);
            } catch (Exception ex) {
            }

            mMerchant.setLocations(locations);
            // Every merchant is tagged with the constructor's category; no category is read from
            // the reply entries.
            mMerchant.setCategoryId(category);

            merchants.add(mMerchant);
        }

        tr.setResultObject(merchants);
        return tr;
    }
}
