/*
 * Holds the session's cardholder id, token, user name and password, together with two constant ids
 * that are the same for every instance. A new Card, as DataManager starts with, is the guest
 * session, and a login fills it through the setters.
 */
package com.drasato.epoints.model.server_models;

/**
 * Session of the logged-in or guest user, posted by every task. String fields start as "" because
 * the tasks put them into a Hashtable, which refuses null.
 */
public class Card {
    /**
     * The app's fixed clone and country ids. No task sets them; every task posts them.
     */
    private static final int CLONE_ID = 1;
    private static final int COUNTRY_ID = 1;

    /**
     * Each of these stays empty until a login sets it.
     */
    private String cardHolderId = "";
    private String token = "";
    private String username = "";
    private String password = "";

    public Card() {
    }

    /**
     * Instance getters over the static constants, so callers read them like the other session
     * fields.
     */
    public int getCloneId() {
        return CLONE_ID;
    }

    public int getCountryId() {
        return COUNTRY_ID;
    }

    public String getCardHolderId() {
        return cardHolderId;
    }

    public void setCardHolderId(String cardHolderId) {
        this.cardHolderId = cardHolderId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
