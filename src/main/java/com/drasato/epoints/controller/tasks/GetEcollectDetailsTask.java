/*
 * Fetches the details of one collect item and attaches them to the Collect passed in. The
 * constructor keeps that Collect and posts its ID along with the card's cardholder ID, clone ID,
 * country ID, token and user name. parse reads metadata through parseMetaData and copies the flat
 * text fields into the CollectDetails field. It then builds the location list with the inherited
 * parseLocations and stores the details both on the Collect and as the TaskResult's result object.
 */
package com.drasato.epoints.controller.tasks;

import com.drasato.epoints.model.server_models.Card;
import com.drasato.epoints.model.server_models.Collect;
import com.drasato.epoints.model.server_models.CollectDetails;
import com.drasato.epoints.model.server_models.Location;
import com.drasato.epoints.other.interfaces.Task;
import com.drasato.epoints.other.interfaces.TaskResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetEcollectDetailsTask extends Task {
    public static final String API_NAME = "GetEcollectDetails";

    /**
     * INPUT *
     */
    public static final String INPUT_COLLECT_ID = "CollectID";

    /**
     * OUTPUT *
     */
    public static final String OUTPUT_COLLECT_BALANCE = "Balance";
    public static final String OUTPUT_COLLECT_CASH_EQUIVALENT = "CashEquivalent";
    public static final String OUTPUT_COLLECT_COLLECT_DETAILS = "CollectDetails";
    public static final String OUTPUT_COLLECT_COLLECT_IMAGE = "CollectImage";
    public static final String OUTPUT_COLLECT_MERCHANT_LOGO = "MerchantLogo";
    public static final String OUTPUT_COLLECT_MERCHANT_NAME = "MerchantName";
    public static final String OUTPUT_COLLECT_POINTS_UNDER_PROCESS = "PointsUnderProcess";
    /**
     * Unlike the other keys, hyperlink is lower-case in the reply.
     */
    public static final String OUTPUT_COLLECT_HYPERLINK = "hyperlink";
    public static final String OUTPUT_COLLECT_LOCATIONS = "Locations";

    /**
     * DATA *
     */
    private CollectDetails mCollectDetails = new CollectDetails();
    private Collect collect;

    public GetEcollectDetailsTask(Card card, Collect collect) {

        this.collect = collect;

        this.setApiName(API_NAME);
        // The collect ID in the name makes it differ per item, e.g. collect ID 5 gives
        // GetEcollectDetails_5.
        this.setApiDBName(API_NAME + "_" + collect.getCollectId());
        this.setStatusMessage("Reading data from server...");

        this.setBlookable(false);
        this.setCashable(true);

        postData.put("CardholderID", card.getCardHolderId());
        postData.put("CloneID", "" + card.getCloneId());
        postData.put("CountryID", "" + card.getCountryId());
        postData.put(INPUT_COLLECT_ID, "" + collect.getCollectId());
        postData.put("Token", card.getToken());
        postData.put("Username", card.getUsername());

    }

    public CollectDetails getCollectDetails() {
        return this.mCollectDetails;
    }

    public Collect getCollect () {
        return this.collect;
    }

    @Override
    protected TaskResult parse(String data) throws Exception {

        JSONObject jObj = new JSONObject(data);


        TaskResult tr = this.parseMetaData(jObj);
        try {
            // Every text field uses optString with an empty-string default, so a missing key
            // yields an empty value instead of an exception. All values, including Balance, stay
            // strings.
            mCollectDetails.setBalance(jObj.optString(OUTPUT_COLLECT_BALANCE, ""));
            mCollectDetails.setCashEquivalent(jObj.optString(OUTPUT_COLLECT_CASH_EQUIVALENT, ""));
            mCollectDetails.setCollectDetails(jObj.optString(OUTPUT_COLLECT_COLLECT_DETAILS, ""));
            mCollectDetails.setCollectImage(jObj.optString(OUTPUT_COLLECT_COLLECT_IMAGE, ""));
            mCollectDetails.setMerchantLogo(jObj.optString(OUTPUT_COLLECT_MERCHANT_LOGO, ""));
            mCollectDetails.setMerchantName(jObj.optString(OUTPUT_COLLECT_MERCHANT_NAME, ""));
            mCollectDetails.setPointsUnderProcess(jObj.optString(OUTPUT_COLLECT_POINTS_UNDER_PROCESS, ""));
            mCollectDetails.setHyperlink(jObj.optString(OUTPUT_COLLECT_HYPERLINK, ""));
        } catch (Exception e) {
            // Do nothing...
        }

        // Locations are optional. The list starts empty and keeps that value if the Locations key
        // is absent or parseLocations throws, so a reply without locations still yields details
        // with an empty list.
        ArrayList<Location> locations = new ArrayList<Location>();

        try {
            JSONArray jLocations = jObj.getJSONArray(OUTPUT_COLLECT_LOCATIONS);
            locations = this.parseLocations(jLocations);
        } catch (Exception e) {
            // Do nothing...
        }

        this.mCollectDetails.setLocations(locations);

        // Storing the details on the constructor's Collect lets callers reach them through
        // getCollect as well as through the result.
        this.collect.setCollectDetails(mCollectDetails);

        tr.setResultObject(this.mCollectDetails);

        return tr;
    }
}
