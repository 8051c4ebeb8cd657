/*
 * Sends a cardholder's edited profile to the server as an update request and keeps the parsed
 * result. The constructor fills the inherited postData map with the profile's fields plus identity
 * values from the card (holder id, clone id, country id, token, username). It also marks the task
 * as not blockable and not cached. Later, parse turns the server's reply into a TaskResult that
 * getTaskResult hands back.
 */
package com.drasato.epoints.controller.tasks;

import com.drasato.epoints.model.server_models.Card;
import com.drasato.epoints.model.server_models.Profile;
import com.drasato.epoints.other.interfaces.Task;
import com.drasato.epoints.other.interfaces.TaskResult;

import org.json.JSONObject;

public class UpdateCardholderProfileTask extends Task {
	public static final String API_NAME = "UpdateCardholderProfile";
	
	/**
	 * Holds the result from the last parse call, so getTaskResult returns null until a reply has
	 * been parsed.
	 */
	private TaskResult tr = null;
	
	public static final String INPUT_ADDRESS = "Address";
	public static final String INPUT_CELL_PHONE_NUMBER = "CellPhoneNumber";
	public static final String INPUT_CITY = "City";
	public static final String INPUT_COLLEGE = "College";
	public static final String INPUT_DATE_OF_BIRTH = "Dateofbirth";
	public static final String INPUT_EMAIL_ADDRESS = "EmailAddress";
	public static final String INPUT_FIRST_NAME = "FirstName";
	public static final String INPUT_GENDER = "Gender";
	public static final String INPUT_LAST_NAME = "Lastname";
	public static final String INPUT_PASSWORD = "Password";
	public static final String INPUT_STATE = "State";
	public static final String INPUT_ZIP = "Zip";
	
	public UpdateCardholderProfileTask(Card card, Profile _profile) {
		this.setApiName(API_NAME);
		this.setStatusMessage("Reading data from server...");		
		this.setBlookable(false);
		this.setCashable(false);
		
		postData.put(INPUT_ADDRESS, _profile.getAddress());
		postData.put("CardholderID", card.getCardHolderId());
		postData.put(INPUT_CELL_PHONE_NUMBER, _profile.getCellPhoneNumber());
		postData.put(INPUT_CITY, _profile.getCity());
		// Concatenating with an empty string turns the card value into its string form before it
		// is posted, as is also done for CountryID.
		postData.put("CloneID", "" + card.getCloneId());
		
		postData.put("CountryID", "" + card.getCountryId());
		
		postData.put(INPUT_DATE_OF_BIRTH, _profile.getDateOfBirthInServerFormat());
		
		postData.put(INPUT_EMAIL_ADDRESS, _profile.getEmailAddress());
		postData.put(INPUT_FIRST_NAME, _profile.getFirstName());
		postData.put(INPUT_GENDER, _profile.getGender());
		postData.put(INPUT_LAST_NAME, _profile.getLastName());
		
		// Only send the password when one was entered
		if (!"".equals(_profile.getPassword())) {
			postData.put(INPUT_PASSWORD, _profile.getPassword());
		}
		
		postData.put(INPUT_STATE, _profile.getState());
		postData.put("Token", card.getToken());
		postData.put(INPUT_ZIP, _profile.getZip());
		
		postData.put("Username", card.getUsername());
	}

	@Override
	public TaskResult getTaskResult() {
		return tr;
	}

	@Override
	protected TaskResult parse(String data) throws Exception {
		JSONObject jObj = new JSONObject(data);
		// Only the metadata is read from the reply JSON; nothing else in the response body is
		// used.
		TaskResult tr = parseMetaData(jObj);
		
		// The local variable shadows the field, so this assignment is what makes the result
		// visible to getTaskResult.
		this.tr = tr;
		
		return tr;
	}
}
