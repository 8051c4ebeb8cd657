/*
 * This task asks the CheckIcons API for the card's icon list. It turns each entry into an Icon
 * carrying the id, status, badge count, hidden flag and the response-wide AddCardFlag. The
 * finished list is stored in DataManager and also set as the task result.
 */
package com.drasato.epoints.controller.tasks;

import android.util.Log;

import com.drasato.epoints.controller.managers.DataManager;
import com.drasato.epoints.model.server_models.Card;
import com.drasato.epoints.model.server_models.Icon;
import com.drasato.epoints.other.interfaces.Task;
import com.drasato.epoints.other.interfaces.TaskResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckIconsTask extends Task {
		
	public final static String API_NAME = "CheckIcons";
	
	public final static String OUTPUT_ICONS = "Icons";
	
	public final static String OUTPUT_ICON_ID = "IconID";
	public final static String OUTPUT_ICON_STATUS = "Status";
    public final static String OUTPUT_ICON_BADGE = "Count";
	
	public final static String OUTPUT_ADD_CARD_FLAG = "AddCardFlag";

    /**
     * Status is compared ignoring case, so "Hide" and "HIDE" also hide an icon.
     */
    private final static String ICON_HIDDEN = "hide";

	/**
	 * parse appends to this list without clearing it first.
	 */
	private List<Icon> icons = new ArrayList<Icon>();

	public CheckIconsTask(Card card) {
		super();
		setApiName(API_NAME);
		setStatusMessage("Reading data from server...");
		setBlookable(false);
		setCashable(false);

		postData.put("CardholderID", card.getCardHolderId());
		postData.put("CloneID", "" + card.getCloneId());
		postData.put("CountryID", "" + card.getCountryId());
		postData.put("Token", card.getToken());
		postData.put("Username", card.getUsername());
	}
	
	
	public List<Icon> getIcons() {
		return icons;
	}

	@Override
	protected TaskResult parse(String data) throws Exception {
		JSONObject jObj = new JSONObject(data);
		
		TaskResult tr = parseMetaData(jObj);
		
		// A missing Icons array or AddCardFlag makes getJSONArray or getInt throw, which aborts
		// parse before any icon is built.
		JSONArray jIcons = jObj.getJSONArray(OUTPUT_ICONS);
		Log.d("EMP_APP", "" + jIcons.toString());
		int addCardFlag = jObj.getInt(OUTPUT_ADD_CARD_FLAG);
		
		for (int i = 0; i < jIcons.length(); i++) {
			Icon mIcon = new Icon();
			JSONObject jIcon = jIcons.getJSONObject(i);

			// If a field fails here, the icon keeps whatever was set before the failure and is
			// still added. For example, a missing Status leaves the id set but no status, badge or
			// hidden flag.
			try {

				mIcon.setIconId(jIcon.getString(OUTPUT_ICON_ID));
				mIcon.setStatus(jIcon.getString(OUTPUT_ICON_STATUS));
				mIcon.setAddCardFlag(addCardFlag);

                try {
                    // A missing or non-numeric Count gives a badge of 0.
                    mIcon.setIconBadge(jIcon.getInt(OUTPUT_ICON_BADGE));
                }
                catch (Exception e) {
                    mIcon.setIconBadge(0);
                }

                if (jIcon.getString(OUTPUT_ICON_STATUS).equalsIgnoreCase(ICON_HIDDEN)) {
                    mIcon.setHidden(true);
                }
                else {
                    mIcon.setHidden(false);
                }

			} catch (Exception e) {

			}
		
			icons.add(mIcon);
		}
		
		// set the icons
		DataManager.getInstance().setIcons(icons);
        Log.d("EMP_APP", "Add Card Flag: " + addCardFlag);
		tr.setResultObject(icons);
		
		return tr;
	}

}
