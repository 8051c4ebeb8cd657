/*
 * Holds a collect's detail figures as strings (balance, cash equivalent, description text, image,
 * merchant logo and name, points under process, hyperlink) together with a list of branch
 * locations. An instance is either empty and filled through setters, or built as a copy of another
 * one; Collect's copy constructor uses the copy form. The copy shares the immutable strings and
 * rebuilds each Location, so the two objects' location lists can change separately.
 */
package com.drasato.epoints.model.server_models;

import java.util.ArrayList;
import java.util.List;

public class CollectDetails {
    private String balance;
    private String cashEquivalent;
    /**
     * This is a String with the description text, even though it has the same name as the class.
     */
    private String collectDetails;
    private String collectImage;
    private String merchantLogo;
    private String merchantName;
    private String pointsUnderProcess;
    private String hyperlink;
    /**
     * No default is set: this stays null after the no-argument constructor until setLocations is
     * called.
     */
    private List<Location> locations;

    public CollectDetails() {
    }

    /**
     * A null source is allowed and leaves every field null, including locations, so getLocations()
     * on that copy returns null. With a non-null source, its locations list must not be null,
     * because size() is called on it.
     */
    public CollectDetails(CollectDetails collectDetails) {
        if (collectDetails != null) {
            this.balance = collectDetails.getBalance();
            this.cashEquivalent = collectDetails.getCashEquivalent();
            this.collectDetails = collectDetails.getCollectDetails();
            this.collectImage = collectDetails.getCollectImage();
            this.merchantLogo = collectDetails.getMerchantLogo();
            this.merchantName = collectDetails.getMerchantName();
            this.pointsUnderProcess = collectDetails.getPointsUnderProcess();
            this.hyperlink = collectDetails.getHyperlink();

            // A new list holding copied Location objects means that adding, removing or editing
            // entries in the copy does not change the source, and the reverse is also true.
            this.locations = new ArrayList<>();
            for (int i = 0; i < collectDetails.getLocations().size(); i++)
                this.locations.add(new Location(collectDetails.getLocations().get(i)));

        }
    }

    public List<Location> getLocations() {
        return locations;
    }

    /**
     * The given list is stored by reference, so later changes the caller makes to that list show
     * up here.
     */
    public void setLocations(List<Location> locations) {
        this.locations = locations;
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

    public String getCollectDetails() {
        return collectDetails;
    }

    public void setCollectDetails(String collectDetails) {
        this.collectDetails = collectDetails;
    }

    public String getCollectImage() {
        return collectImage;
    }

    public void setCollectImage(String collectImage) {
        this.collectImage = collectImage;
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

    public String getHyperlink() {
        return hyperlink;
    }

    public void setHyperlink(String hyperlink) {
        this.hyperlink = hyperlink;
    }
}
