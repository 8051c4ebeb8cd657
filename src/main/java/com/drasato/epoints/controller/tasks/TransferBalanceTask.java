/*
 * Asks the server to move a balance from one cardholder id to another, sending both ids with the
 * card's clone and country ids, user name and token. parse keeps only the metadata result, which
 * getTaskResult returns and which is null until parse completes.
 */
package com.drasato.epoints.controller.tasks;

import com.drasato.epoints.model.server_models.Card;
import com.drasato.epoints.other.interfaces.Task;
import com.drasato.epoints.other.interfaces.TaskResult;

import org.json.JSONObject;

public class TransferBalanceTask extends Task {

    public final static String API_NAME = "TransferBalance";
    public final static String INPUT_WebUserName = "WebUserName";
    public final static String INPUT_CardHolderID1 = "CardHolderID1";
    public final static String INPUT_CardHolderID2 = "CardHolderID2";
    private TaskResult tr = null;

    public TransferBalanceTask(Card card, String sourceCardId, String targetCardId){
        setApiName(API_NAME);
        setStatusMessage("Reading data from server...");
        setBlookable(false);
        setCashable(false);

        // The order holds meaning: the source goes under CardHolderID1 and the target under
        // CardHolderID2, so swapping the arguments swaps the ids sent.
        postData.put(INPUT_CardHolderID1, sourceCardId);
        postData.put(INPUT_CardHolderID2, targetCardId);
        postData.put("CloneID", card.getCloneId()+"");
        postData.put("CountryID", card.getCountryId()+"");
        // The user name goes under WebUserName, as in GetTransactionsTask, rather than under
        // Username.
        postData.put(INPUT_WebUserName, card.getUsername());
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
