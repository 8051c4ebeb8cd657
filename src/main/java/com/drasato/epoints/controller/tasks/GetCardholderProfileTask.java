/*
 * Fetches the signed-in cardholder's profile and maps the flat JSON reply onto the Profile field.
 * The constructor posts the card's cardholder ID, clone ID, country ID, token and user name. parse
 * reads metadata through parseMetaData before copying each profile key. The same Profile object is
 * set as the TaskResult's result object and returned by getCardholderProfile.
 */
package com.drasato.epoints.controller.tasks;

import android.util.Log;

import com.drasato.epoints.model.server_models.Card;
import com.drasato.epoints.model.server_models.Profile;
import com.drasato.epoints.other.interfaces.Task;
import com.drasato.epoints.other.interfaces.TaskResult;

import org.json.JSONObject;

public class GetCardholderProfileTask extends Task {

    public static final String API_NAME = "GetCardholderProfile";

    /**
     * OUT *
     */
    public static final String OUTPUT_PROFILE_ADDRESS = "Address";
    public static final String OUTPUT_PROFILE_CELL_PHONE_NUMBER = "CellPhoneNumber";
    public static final String OUTPUT_PROFILE_CITY = "City";
    public static final String OUTPUT_PROFILE_COLLEGE = "College";
    public static final String OUTPUT_PROFILE_DATE_OF_BIRTH = "Dateofbirth";
    public static final String OUTPUT_PROFILE_EMAIL_ADDRESS = "EmailAddress";
    public static final String OUTPUT_PROFILE_FIRTS_NAME = "FirstName";
    public static final String OUTPUT_PROFILE_GENDER = "Gender";
    public static final String OUTPUT_PROFILE_LAST_NAME = "Lastname";
    public static final String OUTPUT_PROFILE_PASSWORD = "Password";
    public static final String OUTPUT_PROFILE_STATE = "State";
    public static final String OUTPUT_PROFILE_ZIP = "Zip";

    /**
     * DATA *
     */
    private Profile profile = new Profile();

    public GetCardholderProfileTask(Card card) {

        this.setApiName(API_NAME);
        this.setStatusMessage("Reading your profile data...");

        this.setBlookable(false);
        this.setCashable(false);

        postData.put("CardholderID", card.getCardHolderId());
        postData.put("CloneID", "" + card.getCloneId());
        postData.put("CountryID", "" + card.getCountryId());
        postData.put("Token", card.getToken());
        postData.put("Username", card.getUsername());
    }

    public Profile getCardholderProfile(){
        return this.profile;
    }

    @Override
    protected TaskResult parse(String data) throws Exception {

        JSONObject jObj = new JSONObject(data);


        TaskResult tr = this.parseMetaData(jObj);

        // All keys are read with getString inside one try, so the first missing key stops the
        // rest. For example, if City is absent, Address and CellPhoneNumber are set but nothing
        // after them is, and the profile is still returned.
        try{
            this.profile.setAddress(jObj.getString(OUTPUT_PROFILE_ADDRESS));
            this.profile.setCellPhoneNumber(jObj.getString(OUTPUT_PROFILE_CELL_PHONE_NUMBER));
            this.profile.setCity(jObj.getString(OUTPUT_PROFILE_CITY));
            this.profile.setStringCollege(jObj.getString(OUTPUT_PROFILE_COLLEGE));
            this.profile.setDateOfBirthInServerFormat(jObj.getString(OUTPUT_PROFILE_DATE_OF_BIRTH));
            this.profile.setEmailAddress(jObj.getString(OUTPUT_PROFILE_EMAIL_ADDRESS));
            this.profile.setFirstName(jObj.getString(OUTPUT_PROFILE_FIRTS_NAME));
            this.profile.setGender(jObj.getString(OUTPUT_PROFILE_GENDER));
            this.profile.setLastName(jObj.getString(OUTPUT_PROFILE_LAST_NAME));
            this.profile.setPassword(jObj.getString(OUTPUT_PROFILE_PASSWORD));
            this.profile.setState(jObj.getString(OUTPUT_PROFILE_STATE));
            // The zip code has surrounding whitespace trimmed before it is stored. No other field
            // is trimmed.
            this.profile.setZip(jObj.getString(OUTPUT_PROFILE_ZIP).trim());

            Log.d("PROFILE OBJECT", this.profile.getFirstName());
            Log.d("PROFILE OBJECT", this.profile.getLastName());
            Log.d("PROFILE OBJECT", this.profile.getEmailAddress());
        } catch (Exception ex) {
            // Only the exception message is logged. parse still returns the result with the partly
            // filled profile.
            Log.d("Profile", "Exception : " + ex.getMessage());
        }

        tr.setResultObject(this.profile);

        return tr;
    }
}
