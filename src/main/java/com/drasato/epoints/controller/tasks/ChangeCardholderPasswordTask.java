/*
 * This task sends a password change to the ChangeCardholderPassword API. It uses the card's stored
 * password as the old one and the argument as the new one, along with the card id, clone, country
 * and token. parse keeps only the metadata, and getTaskResult returns null until parse has run.
 */
package com.drasato.epoints.controller.tasks;

import com.drasato.epoints.model.server_models.Card;
import com.drasato.epoints.other.interfaces.Task;
import com.drasato.epoints.other.interfaces.TaskResult;

import org.json.JSONObject;

public class ChangeCardholderPasswordTask extends Task {
		
	public final static String API_NAME = "ChangeCardholderPassword";
	
	public final static String INPUT_OLD_PASSWORD = "OldPassword";
	public final static String INPUT_NEW_PASSWORD = "NewPassword";
	
	TaskResult tr = null;
	
	public ChangeCardholderPasswordTask(Card card, String newPassword) {
		super();
		setApiName(API_NAME);
		setStatusMessage("Updating your password...");
		setBlookable(false);
		setCashable(false);
		
		postData.put("CardholderID", card.getCardHolderId());
		postData.put("CloneID", "" + card.getCloneId());
		postData.put("CountryID", "" + card.getCountryId());
		postData.put(INPUT_NEW_PASSWORD, newPassword);
		// The old password is read from the card, so the card must hold the current password
		// before this task is constructed.
		postData.put(INPUT_OLD_PASSWORD, card.getPassword());
		postData.put("Token", card.getToken());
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
