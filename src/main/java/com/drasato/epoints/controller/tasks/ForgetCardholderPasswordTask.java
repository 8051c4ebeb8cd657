/*
 * This task sends a username with the card's clone and country to the ForgetCardholderPassword
 * API. parse keeps only the metadata, and getTaskResult returns null until parse has run.
 */
package com.drasato.epoints.controller.tasks;

import com.drasato.epoints.model.server_models.Card;
import com.drasato.epoints.other.interfaces.Task;
import com.drasato.epoints.other.interfaces.TaskResult;

import org.json.JSONObject;

public class ForgetCardholderPasswordTask extends Task {
		
	public final static String API_NAME = "ForgetCardholderPassword";
	
	TaskResult tr = null;
	
	public ForgetCardholderPasswordTask(Card card, String username) {
		super();
		setApiName(API_NAME);
		setStatusMessage("Reading data from server...");
		setBlookable(false);
		setCashable(false);
		
		postData.put("CloneID", "" + card.getCloneId());
		postData.put("CountryID", "" + card.getCountryId());
		// The username comes from the parameter, not from the card.
		postData.put("Username", username);
		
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
