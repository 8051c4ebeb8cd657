/*
 * Asks the server to move a lost card over to a new one. The old card supplies the clone and
 * country ids, token and user name, while the two cardholder ids come from the constructor
 * arguments rather than from the card. parse keeps only the metadata result for getTaskResult,
 * which is null until then.
 */
package com.drasato.epoints.controller.tasks;

import com.drasato.epoints.model.server_models.Card;
import com.drasato.epoints.other.interfaces.Task;
import com.drasato.epoints.other.interfaces.TaskResult;

import org.json.JSONObject;

public class ReplaceLostCardTask extends Task {

    public final static String API_NAME = "ReplaceLostCard";
    public final static String INPUT_OLD_CARDHOLDER_ID = "OldCardholderID";
    public final static String INPUT_NEW_CARDHOLDER_ID = "NewCardholderID";
    private TaskResult tr = null;

    public ReplaceLostCardTask(Card oldCard, String oldCardID, String newCardID){
        setApiName(API_NAME);
        setStatusMessage("Reading data from server...");
        setBlookable(false);
        setCashable(false);

        postData.put("CloneID", oldCard.getCloneId()+"");
        postData.put("CountryID", oldCard.getCountryId()+"");
        // oldCardID is sent as given and is not compared with oldCard's own cardholder id.
        postData.put(INPUT_OLD_CARDHOLDER_ID,oldCardID);
        postData.put(INPUT_NEW_CARDHOLDER_ID, newCardID);
        postData.put("Token", oldCard.getToken());
        postData.put("Username", oldCard.getUsername());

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
