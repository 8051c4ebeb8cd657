/*
 * Sends a log-out request for the given card's session with its cardholder id, clone and country
 * ids, token and user name, and keeps the result parsed from the reply's metadata. getTaskResult
 * returns null until parse has completed.
 */
package com.drasato.epoints.controller.tasks;

import com.drasato.epoints.model.server_models.Card;
import com.drasato.epoints.other.interfaces.Task;
import com.drasato.epoints.other.interfaces.TaskResult;

import org.json.JSONObject;

public class LogOutTask extends Task {

    public final static String API_NAME = "LogOut";
    private TaskResult tr = null;

    public LogOutTask(Card card){
        setApiName(API_NAME);
        setStatusMessage("Reading data from server...");
        setBlookable(false);
        setCashable(false);

        postData.put("CardholderID", card.getCardHolderId());
        postData.put("CloneID", card.getCloneId() + "");
        postData.put("CountryID", card.getCountryId() + "");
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
        // Stored only after parseMetaData returns, so a reply that fails to parse leaves the field
        // null.
        this.tr = tr;
        return tr;
    }
}
