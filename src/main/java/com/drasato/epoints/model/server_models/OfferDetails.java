/*
 * Serializable details of an offer: balance and points figures as strings, the offer text and
 * image, merchant logo and name, a hyperlink and a list of locations. Offer's copy constructor
 * calls its copy constructor to duplicate the details. That copy rebuilds the location list, so
 * the copy owns its own list.
 */
package com.drasato.epoints.model.server_models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OfferDetails implements Serializable {

    public OfferDetails(){
    }

    /**
     * A null argument leaves every field null, including locations. Otherwise the strings are
     * shared by reference, which is enough because strings cannot change. Each Location is rebuilt
     * through its copy constructor. The source's locations list must not be null, because its size
     * is read.
     */
    public OfferDetails(OfferDetails offerDetails){
        if(offerDetails != null){
            this.balance = offerDetails.getBalance();
            this.cashEquivalent = offerDetails.getCashEquivalent();
            this.offerDetails = offerDetails.getOfferDetails();
            this.offerImage = offerDetails.getOfferImage();
            this.merchantLogo = offerDetails.getMerchantLogo();
            this.merchantName = offerDetails.getMerchantName();
            this.pointsUnderProcess = offerDetails.getPointsUnderProcess();
            this.hyperlink = offerDetails.getHyperlink();
            this.locations = new ArrayList<Location>();
            for(int i=0; i<offerDetails.getLocations().size(); i++){
                this.locations.add(new Location(offerDetails.getLocations().get(i)));
            }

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

    /**
     * Returns the String field offerDetails, not another OfferDetails object.
     */
    public String getOfferDetails() {
        return offerDetails;
    }

    public void setOfferDetails(String offerDetails) {
        this.offerDetails = offerDetails;
    }

    public String getOfferImage() {
        return offerImage;
    }

    public void setOfferImage(String offerImage) {
        this.offerImage = offerImage;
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

    public List<Location> getLocations() {
        return locations;
    }

    public void setLocations(List<Location> locations) {
        this.locations = locations;
    }

    /**
     * All start null, and the default constructor sets nothing, so getLocations returns null until
     * setLocations is called.
     */
    private String balance, cashEquivalent, offerDetails, offerImage, merchantLogo, merchantName, pointsUnderProcess, hyperlink;

    private List<Location> locations;
}
