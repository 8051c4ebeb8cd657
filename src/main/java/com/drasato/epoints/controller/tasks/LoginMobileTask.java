/*
 * Logs in with a user name and password and reads the cardholder id and token from the reply.
 * parse writes both values into this task's own Card and into the card held by the DataManager
 * singleton, so later tasks built from that card can send the token. The metadata result carries
 * this task's Card as its result object.
 */
package com.drasato.epoints.controller.tasks;

import android.util.Log;

import com.drasato.epoints.controller.managers.DataManager;
import com.drasato.epoints.model.server_models.Card;
import com.drasato.epoints.other.interfaces.Task;
import com.drasato.epoints.other.interfaces.TaskResult;

import org.json.JSONObject;

public class LoginMobileTask extends Task {

    public final static String API_NAME = "LoginMobile";
    public final static String INPUT_PASSWORD = "Password";
    public final static String OUTPUT_CARDHOLDER_ID = "CardholderID";
    public final static String OUTPUT_TOKEN = "Token";
    /**
     * A separate Card from the constructor argument; only the two reply fields are ever set on it.
     */
    private Card card = new Card();

    public LoginMobileTask(Card card){
        setApiName(API_NAME);
        setStatusMessage("Please wait...");
        setBlookable(false);
        setCashable(false);

        postData.put("CloneID", card.getCloneId()+"");
        postData.put("CountryID", card.getCountryId()+"");
        postData.put(INPUT_PASSWORD, card.getPassword());
        postData.put("Username", card.getUsername());

    }

    public Card getCard() {
        return card;
    }

    @Override
    protected TaskResult parse(String data) throws Exception {

        JSONObject jObj = new JSONObject(data);
        TaskResult tr = parseMetaData(jObj);

        try {
            // optString falls back to the given default when the id is absent, whereas getString
            // below throws when the token is absent; that throw comes before any setter, so
            // neither card is changed in that case.
            String cardholderId = jObj.optString(OUTPUT_CARDHOLDER_ID,"");
            String token = jObj.getString(OUTPUT_TOKEN);
            card.setCardHolderId(cardholderId);
            card.setToken(token);

            // assign it card data manager singleton
            DataManager.getInstance().getCard().setCardHolderId(cardholderId);
            DataManager.getInstance().getCard().setToken(token);

        } catch (Exception ex) { Log.d("stc", "Exception " + ex.getMessage());}

        // The card is returned even when the token was missing, and then it holds no values from
        // this reply.
        tr.setResultObject(card);
        return tr;
    }
}
