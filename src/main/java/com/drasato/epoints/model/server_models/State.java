/*
 * Holds a state's numeric id and name, both written through setters and never read back through
 * this class.
 */
package com.drasato.epoints.model.server_models;

public class State {
    private int stateId;
    private String stateName;

    public State() {
    }

    public void setStateId(int stateId) {
        this.stateId = stateId;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }
}
