/*
 * Requests a new card of a given card type from a merchant, sending both ids with the card's clone
 * and country ids, token and user name. The constructor also writes the merchant and card type ids
 * to the debug log. parse keeps only the metadata result for getTaskResult.
 */
package com.drasato.epoints.controller.tasks;

import android.util.Log;

import com.drasato.epoints.model.server_models.Card;
import com.drasato.epoints.other.interfaces.Task;
import com.drasato.epoints.other.interfaces.TaskResult;

import org.json.JSONObject;

public class RequestNewCardTask extends Task {

    public final static String API_NAME = "RequestNewCard";
    public final static String INPUT_MerchantID = "MerchantID";
    public final static String INPUT_CardTypeID = "CardTypeID";

    public RequestNewCardTask(Card card, String merchantID, String cardTypeID){
        setApiName(API_NAME);
        setStatusMessage("Requesting new card...");
        setBlookable(false);
        setCashable(false);

        postData.put("CloneID", card.getCloneId() + "");
        postData.put("CountryID", card.getCountryId() + "");
        postData.put(INPUT_MerchantID, merchantID);
        postData.put("Token", card.getToken());
        postData.put("Username", card.getUsername());
        postData.put(INPUT_CardTypeID, cardTypeID);


        // Debug log lines under the tag EMP_APP, so both ids appear in the device log each time a
        // task is built.
        Log.d("EMP_APP", "RequestNewCard");
        Log.d("EMP_APP", "MerchantID: " + merchantID);
        Log.d("EMP_APP", "CardTypeID: " + cardTypeID);

    }

    /**
     * Package-private, unlike the private result fields of the other tasks; its null initializer
     * runs before the constructor body even though it is written after it.
     */
    TaskResult tr = null;

    @Override
    public TaskResult getTaskResult() {
        return tr;
    }

    @Override
    protected TaskResult parse(String data) throws Exception {

        JSONObject jObj = new JSONObject(data);
        TaskResult tr = parseMetaData(jObj);

        this.tr = tr;
        return tr;
    }
}
