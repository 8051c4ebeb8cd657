/*
 * This task posts the card's clone, country, token and username, together with the given virtual
 * card-holder id, to the AddCard API. parse keeps only the response metadata, and getTaskResult
 * returns null until parse has run.
 */
package com.drasato.epoints.controller.tasks;

import com.drasato.epoints.model.server_models.Card;
import com.drasato.epoints.other.interfaces.Task;
import com.drasato.epoints.other.interfaces.TaskResult;

import org.json.JSONObject;

public class AddCardTask extends Task {

	public final static String API_NAME = "AddCard";
	
	TaskResult tr = null;

    public AddCardTask(Card card, String virtualCardholderId) {
        super();
        setApiName(API_NAME);
        setStatusMessage("Adding new card...");
        setBlookable(false);
        setCashable(false);

        // Concatenating with an empty string turns the ids into text.
        postData.put("CloneID", "" + card.getCloneId());
        postData.put("CountryID", "" + card.getCountryId());
        // The card-holder id comes from the parameter, not from the card.
        postData.put("CardholderID", virtualCardholderId);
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
		
		// This local variable shadows the field and is copied into it so that getTaskResult can
		// return it.
		TaskResult tr = parseMetaData(jObj);
		
		this.tr = tr;
		return tr;
	}

}
