/*
 * Sends a cardholder registration for an existing card: Profile fields plus the card's cardholder
 * id, clone id, country id and token. It carries the same profile fields as NewCardholderTask,
 * with the cardholder id and token added. parse keeps only the metadata result, which
 * getTaskResult returns and which is null before parse completes.
 */
package com.drasato.epoints.controller.tasks;

import com.drasato.epoints.model.server_models.Card;
import com.drasato.epoints.model.server_models.Profile;
import com.drasato.epoints.other.interfaces.Task;
import com.drasato.epoints.other.interfaces.TaskResult;

import org.json.JSONObject;

public class RegisterCardholderTask extends Task {

    public final static String API_NAME = "RegisterCardholder";

    public final static String INPUT_ADDRESS = "Address";
    public final static String INPUT_CELL_PHONE_NUMBER = "CellPhoneNumber";
    public final static String INPUT_CITY = "City";
    public final static String INPUT_COLLEGE = "College";
    public final static String INPUT_DATE_OF_BIRTH = "Dateofbirth";
    public final static String INPUT_EMAIL_ADDRESS = "EmailAddress";
    public final static String INPUT_FIRST_NAME = "FirstName";
    public final static String INPUT_GENDER = "Gender";
    public final static String INPUT_LAST_NAME = "Lastname";
    public final static String INPUT_PASSWORD = "Password";
    public final static String INPUT_STATE = "State";
    public final static String INPUT_ZIP = "Zip";

    private TaskResult tr = null;

    public RegisterCardholderTask(Card card, Profile profile){
        setApiName(API_NAME);
        setStatusMessage("Reading data from server...");
        setBlookable(false);
        setCashable(false);

        postData.put(INPUT_ADDRESS, profile.getAddress());
        // The cardholder id comes from the card itself, not from the profile.
        postData.put("CardholderID", card.getCardHolderId());
        postData.put(INPUT_CELL_PHONE_NUMBER, profile.getCellPhoneNumber());
        postData.put(INPUT_CITY, profile.getCity());
        postData.put("CloneID", card.getCloneId()+"");
        // The numeric college and state ids are sent as text via concatenation.
        postData.put(INPUT_COLLEGE, profile.getIntCollege()+"");
        postData.put("CountryID", card.getCountryId()+"");
        // Server-format date from the profile, as in the other registration tasks.
        postData.put(INPUT_DATE_OF_BIRTH, profile.getDateOfBirthInServerFormat());
        postData.put(INPUT_EMAIL_ADDRESS, profile.getEmailAddress());
        postData.put(INPUT_FIRST_NAME, profile.getFirstName());
        postData.put(INPUT_GENDER, profile.getGender());
        postData.put(INPUT_LAST_NAME, profile.getLastName());
        postData.put(INPUT_PASSWORD, profile.getPassword());
        postData.put(INPUT_STATE, profile.getStateId()+"" );
        // The token sent is whatever the passed card holds; LoginMobileTask's parse is where the
        // token on the DataManager card gets set.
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
        // Stored after parseMetaData returns; a reply that fails to parse leaves it null.
        this.tr = tr;
        return tr;
    }
}
