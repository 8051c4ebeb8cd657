/*
 * Fetches the state list for the card's clone and country from the GetStates service and returns
 * it with a placeholder entry in front.
 */
package com.drasato.epoints.controller.tasks;

import com.drasato.epoints.model.server_models.Card;
import com.drasato.epoints.model.server_models.State;
import com.drasato.epoints.other.interfaces.Constants;
import com.drasato.epoints.other.interfaces.Task;
import com.drasato.epoints.other.interfaces.TaskResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetStatesTask extends Task {

    public static final String API_NAME = "GetStates";
    public static final String OUTPUT_STATES = "States";
    public static final String OUTPUT_STATE_ID = "StateID";
    public static final String OUTPUT_STATE_NAME = "StateName";

    private List<State> states = new ArrayList<State>();

    public GetStatesTask(Card card) {
        setApiName(API_NAME);
        setStatusMessage("Reading states from server...");
        // Passes Constants.CASH_DURATION_LONG to setCashDuration; this is the only task among
        // these that calls it.
        setCashDuration(Constants.CASH_DURATION_LONG);
        setBlookable(false);
        setCashable(true);
        postData.put("CloneID", "" + card.getCloneId());
        postData.put("CountryID", "" + card.getCountryId());
    }

    public List<State> getStates() {
        return states;
    }

    @Override
    protected TaskResult parse(String data) throws Exception {
        JSONObject jObj = new JSONObject(data);
        TaskResult tr = parseMetaData(jObj);
        // Read before the placeholder is added, so a missing States array throws and the list
        // stays without the placeholder.
        JSONArray jStates = jObj.getJSONArray(OUTPUT_STATES);

        // empty first entry
        State mDefaultState = new State();
        mDefaultState.setStateId(0);
        mDefaultState.setStateName("");
        // With id 0 and an empty name at index 0, server state i sits at list index i + 1.
        states.add(mDefaultState);

        State mState;
        JSONObject jState;
        for (int i = 0; i < jStates.length(); i++) {
            mState = new State();
            jState = jStates.getJSONObject(i);
            try {
                // getInt and getString throw on a missing key, but the state is still added. An id
                // read before a failed name read is kept.
                mState.setStateId(jState.getInt(OUTPUT_STATE_ID));
                mState.setStateName(jState.getString(OUTPUT_STATE_NAME));
            } catch (Exception ex) {
            }
            states.add(mState);
        }

        tr.setResultObject(states);
        return tr;
    }
}
