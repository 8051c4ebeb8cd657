/*
 * Holds a deal's detail figures as strings (balance, cash equivalent, description text, logo,
 * name, URL, merchant logo and name, points under process) together with a list of branch
 * locations. An instance is either filled through setters after the no-argument constructor, or
 * built as a copy of another one, and Deal's copy constructor uses that copy form. A copy shares
 * the immutable strings but gets new Location objects in a new list, so changing one object's
 * locations does not touch the other's. The accessors return and store the live list reference.
 */
package com.drasato.epoints.model.server_models;

import java.util.ArrayList;
import java.util.List;

/**
 * class stores the details of Deal
 **/

public class DealDetails {
    private String balance;
    private String cashEquivalent;
    /**
     * This is a String with the deal's description text, even though it has the same name as the
     * class.
     */
    private String dealDetails;
    private String dealLogo;
    private String dealName;
    private String dealUrl;
    private String merchantLogo;
    private String merchantName;
    private String pointsUnderProcess;
    /**
     * No default is set, so this is null until it is assigned.
     */
    private List<Location> locations;

    public DealDetails() {
    }

    /**
     * A null source is allowed and gives an object whose fields are all null, including locations.
     * With a non-null source, its locations list must not be null, because size() is called on it.
     */
    public DealDetails(DealDetails dealDetails) {
        if (dealDetails != null) {

            this.balance = dealDetails.getBalance();
            this.cashEquivalent = dealDetails.getCashEquivalent();
            this.dealDetails = dealDetails.getDealDetails();
            this.dealLogo = dealDetails.getDealLogo();
            this.dealName = dealDetails.getDealName();
            this.dealUrl = dealDetails.getDealUrl();
            this.merchantLogo = dealDetails.getMerchantLogo();
            this.merchantName = dealDetails.getMerchantName();
            this.pointsUnderProcess = dealDetails.getPointsUnderProcess();

            // Each Location goes through its own copy constructor, so the copied entries are
            // separate objects, and adding to or removing from either list does not affect the
            // other.
            this.locations = new ArrayList<>();
            for (int i = 0; i < dealDetails.getLocations().size(); i++)
                this.locations.add(new Location(dealDetails.getLocations().get(i)));
        }
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getCashEquivalent() {
        return cashEquivalent;
    }

    public void setCashEquivalent(String cashEquivalent) {
        this.cashEquivalent = cashEquivalent;
    }

    public String getDealDetails() {
        return dealDetails;
    }

    public void setDealDetails(String dealDetails) {
        this.dealDetails = dealDetails;
    }

    public String getDealLogo() {
        return dealLogo;
    }

    public void setDealLogo(String dealLogo) {
        this.dealLogo = dealLogo;
    }

    public String getDealName() {
        return dealName;
    }

    public void setDealName(String dealName) {
        this.dealName = dealName;
    }

    public String getDealUrl() {
        return dealUrl;
    }

    public void setDealUrl(String dealUrl) {
        this.dealUrl = dealUrl;
    }

    public String getMerchantLogo() {
        return merchantLogo;
    }

    public void setMerchantLogo(String merchantLogo) {
        this.merchantLogo = merchantLogo;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public String getPointsUnderProcess() {
        return pointsUnderProcess;
    }

    public void setPointsUnderProcess(String pointsUnderProcess) {
        this.pointsUnderProcess = pointsUnderProcess;
    }

    /**
     * The live list is returned, so a caller that adds or removes entries changes this object's
     * locations.
     */
    public List<Location> getLocations() {
        return locations;
    }

    /**
     * The list is stored by reference and is not copied; passing null makes getLocations return
     * null.
     */
    public void setLocations(List<Location> locations) {
        this.locations = locations;
    }
}
