/*
 * Reports a card lost without a login: the given card id and mobile number are sent with the
 * card's clone and country ids and token, but, unlike the logged-in variant, with no user name or
 * password. parse keeps only the metadata result, which is null in getTaskResult until then.
 */
package com.drasato.epoints.controller.tasks;

import com.drasato.epoints.model.server_models.Card;
import com.drasato.epoints.other.interfaces.Task;
import com.drasato.epoints.other.interfaces.TaskResult;

import org.json.JSONObject;

public class ReportLostCardLoggedOutCardholderTask extends Task {

    public final static String API_NAME = "ReportLostCardLoggedOutCardholder";
    public final static String INPUT_MOBILE_NUMBER = "MobileNumber";

    private TaskResult tr = null;

    public ReportLostCardLoggedOutCardholderTask(Card card, String cardId, String mobileNumber){
        setApiName(API_NAME);
        setStatusMessage("Reading data from server...");
        setBlookable(false);
        setCashable(false);

        postData.put("CardholderID", cardId);
        postData.put("CloneID", card.getCloneId()+"");
        postData.put("CountryID", card.getCountryId()+"");
        postData.put(INPUT_MOBILE_NUMBER, mobileNumber);
        // The token still comes from the card, so whatever token the card holds is sent.
        postData.put("Token", card.getToken());

    }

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
