/*
 * This task fetches HTML content for the card's clone and country and marks the request cashable
 * with the long cash duration. parse stores the ContentHTML string both in a field and as the task
 * result.
 */
package com.drasato.epoints.controller.tasks;

import com.drasato.epoints.model.server_models.Card;
import com.drasato.epoints.other.interfaces.Constants;
import com.drasato.epoints.other.interfaces.Task;
import com.drasato.epoints.other.interfaces.TaskResult;

import org.json.JSONObject;

public class GetAboutTask extends Task {
		
	public final static String API_NAME = "GetAboutForMobile";
	
	public final static String OUTPUT_CONTENT_HTML = "ContentHTML";
	
	/**
	 * This field stays empty until parse runs. A missing ContentHTML key makes getString throw,
	 * leaving the field unchanged.
	 */
	private String contentHTML = "";
	
	public GetAboutTask(Card card) {
		super();
		setApiName(API_NAME);
		setStatusMessage("Reading data from server...");
		setCashDuration(Constants.CASH_DURATION_LONG);
		setBlookable(false);
		setCashable(true);
		
		postData.put("CloneID", "" + card.getCloneId());
                postData.put("CountryID", "" + card.getCountryId());
	}
	
	
	public String getContent() {
		return contentHTML;
	}

	@Override
	protected TaskResult parse(String data) throws Exception {
		JSONObject jObj = new JSONObject(data);
		
		TaskResult tr = parseMetaData(jObj);
		
		contentHTML = jObj.getString(OUTPUT_CONTENT_HTML);
		
		tr.setResultObject(contentHTML);
		
		return tr;
	}

}
