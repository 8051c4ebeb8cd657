/*
 * Sends a registration request built from a Profile plus the card's clone id, country id and
 * token, and keeps the result parsed from the reply's metadata. The constructor does all of the
 * mapping from profile fields to request keys, and parse reads nothing beyond the metadata.
 * getTaskResult returns null until parse has completed.
 */
package com.drasato.epoints.controller.tasks;

import com.drasato.epoints.model.server_models.Card;
import com.drasato.epoints.model.server_models.Profile;
import com.drasato.epoints.other.interfaces.Task;
import com.drasato.epoints.other.interfaces.TaskResult;

import org.json.JSONObject;

public class MobileRegisterTask extends Task {

    public static final String API_NAME = "MobileRegister";

    /**
     * These strings are used as-is as keys in postData, so changing one changes the field name in
     * the request sent.
     */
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

    private TaskResult tr = null;

    public MobileRegisterTask(Card card, Profile profile) {
        setApiName(API_NAME);
        setStatusMessage("Reading data from server...");
        setBlookable(false);
        setCashable(false);

        postData.put(INPUT_ADDRESS, profile.getAddress());
        postData.put(INPUT_CELL_PHONE_NUMBER, profile.getCellPhoneNumber());
        postData.put(INPUT_CITY, profile.getCity());
        // Clone and country ids are turned into text by string concatenation, while the profile
        // values go in exactly as their getters return them.
        postData.put("CloneID", card.getCloneId() + "");
        postData.put("CountryID", card.getCountryId() + "");
        // The profile supplies the date already converted by getDateOfBirthInServerFormat, not its
        // raw stored date.
        postData.put(INPUT_DATE_OF_BIRTH, profile.getDateOfBirthInServerFormat());
        postData.put(INPUT_EMAIL_ADDRESS, profile.getEmailAddress());
        postData.put(INPUT_FIRST_NAME, profile.getFirstName());
        postData.put(INPUT_GENDER, profile.getGender());
        postData.put(INPUT_LAST_NAME, profile.getLastName());
        postData.put(INPUT_PASSWORD, profile.getPassword());
        // Unlike NewCardholderTask and RegisterCardholderTask, the state id is put without string
        // concatenation.
        postData.put(INPUT_STATE, profile.getStateId());
        postData.put("Token", card.getToken());
        postData.put(INPUT_ZIP, profile.getZip());
    }

    @Override
    public TaskResult getTaskResult() {
        return tr;
    }


    @Override
    protected TaskResult parse(String data) throws Exception {

        JSONObject jObj = new JSONObject(data);
        TaskResult tr = parseMetaData(jObj);
        // Stored after parseMetaData returns, so a failed parse leaves getTaskResult returning
        // null.
        this.tr = tr;
        return tr;
    }
}
