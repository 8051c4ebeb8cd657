/*
 * Holds one stored server response: an id, the API name, the JSON body as text, and a timestamp.
 */
package com.drasato.epoints.model.server_models;

import java.util.Date;

public class ServerResponse {
    public ServerResponse(){

    }

    public int getResponseId() {
        return responseId;
    }

    public void setResponseId(int responseId) {
        this.responseId = responseId;
    }

    public String getResponseApiName() {
        return responseApiName;
    }

    public void setResponseApiName(String responseApiName) {
        this.responseApiName = responseApiName;
    }

    public String getResponseJsonValue() {
        return responseJsonValue;
    }

    public void setResponseJsonValue(String responseJsonValue) {
        this.responseJsonValue = responseJsonValue;
    }

    public Date getResponseDate() {
        return responseDate;
    }

    /**
     * Treats the value as milliseconds since the epoch, as Date.setTime does, so 0 gives the epoch
     * itself.
     */
    public void setResponseDate(long responseDate) {
        this.responseDate = new Date();
        this.responseDate.setTime(responseDate);
    }
    public void setResponseDate(Date responseDate) {
        this.responseDate = responseDate;
    }

    private int responseId;
    private String responseApiName = "";
    private String responseJsonValue = "";
    /**
     * Null until one of the setters runs, unlike the two strings, which start empty.
     */
    private Date responseDate;
}
