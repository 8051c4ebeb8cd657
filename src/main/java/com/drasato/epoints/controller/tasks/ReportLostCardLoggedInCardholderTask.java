/*
 * Reports a card lost on behalf of a logged-in user, sending the given card id and password
 * together with the card's clone and country ids, token and user name. The result comes only from
 * the reply's metadata and is null in getTaskResult until parse completes.
 */
package com.drasato.epoints.controller.tasks;

import com.drasato.epoints.model.server_models.Card;
import com.drasato.epoints.other.interfaces.Task;
import com.drasato.epoints.other.interfaces.TaskResult;

import org.json.JSONObject;

public class ReportLostCardLoggedInCardholderTask extends Task {

    public final static String API_NAME = "ReportLostCardLoggedInCardholder";

    public final static String INPUT_PASSWORD = "Password";

    private TaskResult tr = null;

    public ReportLostCardLoggedInCardholderTask(Card card, String cardId, String password){
        setApiName(API_NAME);
        setStatusMessage("Reading data from server...");
        setBlookable(false);
        setCashable(false);

        // The reported id is the cardId argument, not the passed card's own cardholder id.
        postData.put("CardholderID", cardId);
        postData.put("CloneID", card.getCloneId()+"");
        postData.put("CountryID", card.getCountryId()+"");
        postData.put(INPUT_PASSWORD, password);
        postData.put("Token", card.getToken());
        postData.put("Username", card.getUsername());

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
