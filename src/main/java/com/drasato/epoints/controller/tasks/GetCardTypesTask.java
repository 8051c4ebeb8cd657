/*
 * Loads the card types the server allows for the card's web user and passes them to the rest of
 * the app. The constructor posts the clone ID, country ID, user name and token. parse reads
 * metadata through parseMetaData and converts each Cardtypes entry into a CardType. It then hands
 * the list to the DataManager singleton and to the TaskResult.
 */
package com.drasato.epoints.controller.tasks;

import android.util.Log;

import com.drasato.epoints.controller.managers.DataManager;
import com.drasato.epoints.model.server_models.Card;
import com.drasato.epoints.model.server_models.CardType;
import com.drasato.epoints.other.interfaces.Task;
import com.drasato.epoints.other.interfaces.TaskResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetCardTypesTask extends Task {

    public static final String API_NAME = "GetAllowCardType";

    /**
     * INPUT *
     */
    public static final String INPUT_WEB_USER_NAME = "WebUserName";

    /**
     * OUTPUT *
     */
    public static final String OUTPUT_CARD_TYPES = "Cardtypes";
    public static final String OUTPUT_CARD_TYPE_ID = "CardtypeID";
    public static final String OUTPUT_CARD_TYPE_NAME = "CardtypeName";

    /**
     * DATA *
     */
    private List<CardType> cardTypes = new ArrayList<CardType>();

    public GetCardTypesTask(Card card) {
        this.setApiName(API_NAME);

        this.setStatusMessage("Reading data from server...");

        this.setBlookable(false);
        this.setCashable(false);

        postData.put("CloneID", "" + card.getCloneId());
        postData.put("CountryID", "" + card.getCountryId());
        postData.put(INPUT_WEB_USER_NAME, card.getUsername());
        postData.put("Token", card.getToken());
    }

    public List<CardType> getCardTypes(){
        return this.cardTypes;
    }

    @Override
    protected TaskResult parse(String data) throws Exception {

        JSONObject jObj = new JSONObject(data);


        TaskResult tr = this.parseMetaData(jObj);

        JSONArray jCardTypes = jObj.getJSONArray(OUTPUT_CARD_TYPES);

        for (int i = 0; i < jCardTypes.length(); i ++){

            CardType mCardType = new CardType();

            JSONObject jCardType = jCardTypes.getJSONObject(i);

            // This log line calls getString outside the try, so an entry missing CardtypeID or
            // CardtypeName throws here and ends the whole parse instead of producing a blank
            // CardType.
            Log.d("EMP_APP", "Card Type: " + jCardType.getString(OUTPUT_CARD_TYPE_ID) + " - " + jCardType.getString(OUTPUT_CARD_TYPE_NAME));

            try{
                // getInt also accepts a numeric string such as "3". If it fails, the name is not
                // set either, yet the partly filled CardType is still added below.
                mCardType.setCardTypeID(jCardType.getInt(OUTPUT_CARD_TYPE_ID));
                mCardType.setCardTypeName(jCardType.getString(OUTPUT_CARD_TYPE_NAME));

            } catch (Exception e) {
                // Do Nothing...
            }

            this.cardTypes.add(mCardType);

        }

        Log.d("EMP_APP", "Card Types: " + this.cardTypes);

        // DataManager receives the list before the result is set, so it is updated even when the
        // caller ignores the TaskResult.
        DataManager.getInstance().setCardTypes(this.cardTypes);

        tr.setResultObject(this.cardTypes);

        return tr;
    }
}
